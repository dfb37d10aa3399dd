/*
 * Defines preference key strings in three groups, each key formed from a group prefix plus a
 * suffix, with no methods or state.
 */
package com.projects.kluster.cncqatarscan.util;

public class AppPreferences {

    public static final String TYPE_MENU = "menu_item";
    public static final String TYPE_ITEM_LIST = "item_list";
    public static final String TYPE_ORDER_ENTRY = "order_entry";

    /**
     * Each ITEM_ key starts with TYPE_ITEM_LIST, each MENU_ key with TYPE_MENU and each ORDER_ key
     * with TYPE_ORDER_ENTRY; for example ITEM_TAX is "item_list" followed by "tax", so a key can
     * be rebuilt from its group prefix and suffix.
     */
    public static final String ITEM_STOCK_AVAIL = "item_liststock_availability";
    public static final String ITEM_STOCK_IN_HAND = "item_liststock_in_hand";
    public static final String ITEM_SCHEMES = "item_listschemes";
    public static final String ITEM_COMPNM = "item_listcompnm";
    public static final String ITEM_TAX = "item_listtax";
    public static final String ITEM_MRP = "item_listmrp";
    public static final String ITEM_SELLING_PRICE = "item_listselling_price";

    public static final String MENU_BILLING = "menu_itembilling";
    public static final String MENU_GST = "menu_itemgst";
    public static final String MENU_ORDER = "menu_itemorder";

    public static final String ORDER_RATE = "order_entryrate";
    public static final String ORDER_COMPNM = "order_entrycompnm";
    public static final String ORDER_STOCK_AVAIL = "order_entrystock_availability";
    public static final String ORDER_STOCK_IN_HAND = "order_entrystock_in_hand";
    public static final String ORDER_SCHEMES = "order_entryschemes";
    public static final String ORDER_FREE_ITEMS = "order_entryfree_items";
    public static final String ORDER_REPLACEMENT = "order_entryreplacement";


}
