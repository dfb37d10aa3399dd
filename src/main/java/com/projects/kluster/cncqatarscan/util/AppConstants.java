/*
 * Gathers shared string keys, request property names and a few numeric codes in static fields,
 * with no methods. Most values are final; searchType alone is a writable static, so it is one
 * process-wide value that any class can change and read.
 */
package com.projects.kluster.cncqatarscan.util;

public class AppConstants {

    public static final String CLUSTER_PREFERENCES = "kluster_app_preference_cnc";
    public static final String KLUSTER_APPSTOCK = "kluster_app_preference_appstock";
    /**
     * PREFERENCES_USER_NAME and PREFERENCES_EXE_NAME are the same string, as are
     * PREFERENCES_CUSTOMER_IDGST and PREFERENCES_USER_ID, so within one store each pair names a
     * single entry rather than two.
     */
    public static final String PREFERENCES_USER_NAME    = "name";
    public static final String PREFERENCES_USER_ADDRESS = "cust_address";
    public static final String PREFERENCES_USER_LOCATION= "cust_location";
    public static final String PREFERENCES_USER_PHONE   = "cust_phone";
    public static final String PREFERENCES_USER_TYPE    = "cust_type_id";
    public static final String PREFERENCES_CUSTOMER_IDGST = "cust_id";
    public static final String PREFERENCES_CUSTOMER_IDGST_NAME = "cust_name";
    public static final String PREFERENCES_CUSTOMER_PRICE_TYPE = "preference_customer_price_type";
    public static final String PREFERENCES_EXE_NAME    = "name";
    public static final String PREFERENCES_EXE_ADDRESS = "exe_address";
    public static final String PREFERENCES_EXE_LOCATION= "exe_location";
    public static final String PREFERENCES_EXE_EMAIL  = "exe_email";
    public static final String PREFERENCES_EXE_ID   = "exe_id";
    public static final String PREFERENCES_USER_EMAIL  = "cust_email";
    public static final String PREFERENCES_USER_ID   = "cust_id";
    /**
     * The SIGNUP_ values double as JSON keys and SOAP property names:
     * CustomSoapRequest.sendSignupRequest reads each from a JSONObject and sends it under the same
     * name, except SIGNUP_RMCOD, which it does not send.
     */
    public static final String SIGNUP_EXECUTIVES  = "Executive";
    public static final String SIGNUP_ADMIN  = "Admin";
    public static final String SIGNUP_PWD  = "Pwd";
    public static final String SIGNUP_COMCOD  = "Comcod";
    public static final String SIGNUP_IMENO  = "imeno";
    public static final String SIGNUP_RMCOD  = "rmcod";
    /**
     * SIGNUP_KTSUSER and SIGNUP_KTSPASS equal the Wusr and Wpwd property names that
     * CustomSoapRequest writes as literals in its stock and custom requests.
     */
    public static final String SIGNUP_KTSUSER  = "Wusr";
    public static final String SIGNUP_KTSPASS  = "Wpwd";
    public static final String LoginUser = "appstock_login_user";
    public static final String LoginPass = "appstock_login_pass";
    public static final String LoginReg = "appstock_login_billing";
    public static final String LoginConnection = "appstock_con_string";
    public static final String SELYEAR = "appstock_yearselection";
    public static final String USERTYPE = "app_stockusertype";
    public static final String REGISTER ="register_bizweb";
    public static final String REG_EXECUTIVE = "registerd_executive";
    public static final String REG_CONNSTR = "REGCONNSTR";
    public static final String REG_DETAIL = "regdetails";
    public static final String REG_DT ="DT";
    public static final String REG_URL ="URL";
    public static final String REG_FM_ADD ="FM_ADD";
    public static final String REG_FM_COD ="FM_COD";
    public static final String REG_FM_NAME ="FM_NAME";
    public static final String REG_ADMIN_PASSWORD ="admin_password";
    public static final String REG_EMAIL ="executive_email";
    public static final String PREFERENCES_USER_MODE = "user_mode";
    public static final String CONN_STR = "CONN_STR_";
    public static final String MONTH_CONN_STR = "MONTH_CONN_STR_";
    public static final String RE_USER = "regusr_";
    public static final String RE_PWD = "redpwd_";
    public static final String KTS_USER = "usernamekts_";
    public static final String KTS_PASS = "passwordkts_";
    public static final String FIRMNAME = "appstock_firmname_";
    public static final String FIRMURL = "appstock_firmurl_";
    public static final String REGURL = "register_url_";

    public static final int TYPE_CUSTOMER_LOGIN = 1;
    public static final int TYPE_USER_LOGIN= 2;
    /**
     * Not final: it starts at 0 and then holds whatever value was last assigned anywhere in the
     * process, so code that reads it depends on the order of earlier writes.
     */
    public static int searchType = 0;
    public static final String STORE_ID = "exe_store";

    public static final String inventoryConnection = "app_stock_con_stringinventory";

}
