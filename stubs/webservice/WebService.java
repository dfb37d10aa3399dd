package webservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stand-in for the shop ERP's SOAP 1.1 web service (webservice.asmx, namespace
 * http://tempuri.org/), which can't be had here. It listens on 127.0.0.1 only and answers the
 * seven methods the app calls from the data file beside it; table results come back shaped like
 * .NET DataSets (a schema element, then a diffgram holding NewDataSet with one Table per row).
 * Rows uploaded through Add_Wpdt are kept in {@link #uploads} and printed.
 *
 * <p>Run from the project's root: {@code java stubs/webservice/WebService.java [port] [data file]}.
 */
public class WebService {

    static final String TEMPURI = "http://tempuri.org/";

    /** The rows received through Add_Wpdt, in order of arrival. */
    public static final List<Map<String, String>> uploads = Collections.synchronizedList(new ArrayList<>());

    /** Each section of the data file: its rows, column name to value. */
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        HttpServer server = start(port, Paths.get(args.length > 1 ? args[1] : "stubs/webservice/data.txt"));
        System.out.println("Web service stand-in at http://127.0.0.1:" + server.getAddress().getPort() + "/webservice.asmx");
    }

    /** Starts the service on 127.0.0.1 (port 0 takes a free one) with the tables of the data file. */
    public static HttpServer start(int port, Path data) throws IOException {
        WebService service = new WebService();
        List<Map<String, String>> rows = null;
        String[] columns = null;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            if (line.startsWith("[")) {
                rows = new ArrayList<>();
                service.tables.put(line.substring(1, line.indexOf(']')), rows);
                columns = line.substring(line.indexOf(']') + 1).trim().split("\\|");
            } else {
                String[] values = line.split("\\|", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < columns.length; i++) {
                    row.put(columns[i], i < values.length ? values[i] : "");
                }
                rows.add(row);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", service::handle);
        server.start();
        return server;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            Element method = firstChild(firstChild(parse(in.readAllBytes()).getDocumentElement(), "Body"), null);
            Map<String, String> params = values(method);
            String name = method.getLocalName();
            body = "<" + name + "Response xmlns=\"" + TEMPURI + "\"><" + name + "Result>"
                    + answer(name, params) + "</" + name + "Result></" + name + "Response>";
        } catch (Exception e) {
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + escape(String.valueOf(e.getMessage()))
                    + "</faultstring></soap:Fault>";
        }
        byte[] reply = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /** The content of the method's result element. */
    private String answer(String method, Map<String, String> p) throws Exception {
        switch (method) {
            case "fsGetCs": {
                List<Map<String, String>> account = select("account", "Username", p.get("Username"), "Pwd", p.get("Pwd"));
                return account.isEmpty() ? "" : escape(String.join("|", account.get(0).values()));
            }
            case "fvGetMasUser": {
                List<Map<String, String>> user = select("master", "sName", p.get("sName"), "sPwd", p.get("sPwd"));
                Map<String, String> row = new LinkedHashMap<>();
                row.put("OK", user.isEmpty() ? "N" : "Y");
                row.put("MU_COD", user.isEmpty() ? "" : user.get(0).get("MU_COD"));
                return dataSet(Collections.singletonList(row));
            }
            case "fvGetUnitDet":
                return dataSet(select("firm", "MU_COD", p.get("code")));
            case "fvGetYear":
                return dataSet(select("year", "FM_CODE", p.get("Unit")));
            case "fvGetUser":
                return dataSet(select("user", "I_DATA", catalog(p.get("sConnStr")), "sName", p.get("sName"), "sPwd", p.get("sPwd")));
            case "GetPmdownload":
                return dataSet(select("product", "Brcod", p.get("Brcod")));
            case "Add_Wpdt":
                return Integer.toString(upload(p.get("Xs")));
            default:
                throw new IllegalArgumentException("Unknown method " + method);
        }
    }

    /** The rows of a table whose key columns hold the given values, without those key columns. */
    private List<Map<String, String>> select(String table, String... keysAndValues) {
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> row : tables.getOrDefault(table, Collections.emptyList())) {
            Map<String, String> result = new LinkedHashMap<>(row);
            boolean match = true;
            for (int i = 0; i < keysAndValues.length; i += 2) {
                match &= row.get(keysAndValues[i]).equals(keysAndValues[i + 1]);
                result.remove(keysAndValues[i]);
            }
            if (match) {
                found.add(result);
            }
        }
        return found;
    }

    /** The database that a connection string names. */
    private static String catalog(String connection) {
        Matcher m = Pattern.compile("Initial Catalog='([^']*)'").matcher(String.valueOf(connection));
        return m.find() ? m.group(1) : "";
    }

    private static String dataSet(List<Map<String, String>> rows) {
        StringBuilder xml = new StringBuilder("<xs:schema id=\"NewDataSet\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\"/>"
                + "<diffgr:diffgram xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\">");
        if (!rows.isEmpty()) {
            xml.append("<NewDataSet xmlns=\"\">");
            for (Map<String, String> row : rows) {
                xml.append("<Table>");
                row.forEach((column, value) -> xml.append('<').append(column).append('>').append(escape(value))
                        .append("</").append(column).append('>'));
                xml.append("</Table>");
            }
            xml.append("</NewDataSet>");
        }
        return xml.append("</diffgr:diffgram>").toString();
    }

    /** Keeps and prints the DocumentElement/Table rows of Xs; answers how many were kept. */
    private static int upload(String xs) {
        int kept = 0;
        try {
            Element document = parse(xs.getBytes(StandardCharsets.UTF_8)).getDocumentElement();
            for (Node n = document.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && n.getLocalName().equals("Table")) {
                    Map<String, String> row = values(n);
                    uploads.add(row);
                    System.out.println("Add_Wpdt row: " + row);
                    kept++;
                }
            }
        } catch (Exception e) {
            System.out.println("Add_Wpdt: no rows could be read: " + e);
        }
        return kept;
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    /** The text of each child element of parent, by its local name, in document order. */
    private static Map<String, String> values(Node parent) {
        Map<String, String> values = new LinkedHashMap<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                values.put(n.getLocalName(), n.getTextContent());
            }
        }
        return values;
    }

    /** The first child element with that local name, or the first child element when name is null. */
    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("No " + (name == null ? "method" : name) + " element in the request");
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
