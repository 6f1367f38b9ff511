/*
 * Stand-in for the payslip server, which can't be had here: a small HTTPS server (JDK only) that
 * answers the app's three calls, epidinfo, checkepayslip and epayslipdownload, from payslips.txt
 * beside this file, and serves the photos and PDFs in files/ under /epayslip/uploads/.
 * Run from the project's root, after the build has made the key (target/stub.p12):
 *   java stubs/server/PayslipServer.java target/stub.p12 [port, 443 by default]
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PayslipServer {

    static final String API_KEY = "epayslips-api-key", API_PASS = "epayslips-api-pass";
    static final String UPLOADS = "https://epayslip.example/epayslip/uploads/";
    static final Path DIR = Paths.get("stubs", "server");
    static final List<String[]> employees = new ArrayList<>(), payslips = new ArrayList<>();

    public static void main(String[] args) throws Exception {
        for (String line : Files.readAllLines(DIR.resolve("payslips.txt"))) {
            String[] f = line.split("\\|", -1);
            if (f[0].equals("employee")) employees.add(f);
            if (f[0].equals("payslip")) payslips.add(f);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(new FileInputStream(args[0]), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(args.length > 1 ? Integer.parseInt(args[1]) : 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/epayslip/uploads/", PayslipServer::serveFile);
        server.createContext("/epayslip/", PayslipServer::answer);
        server.start();
        System.out.println("payslip server stand-in ready");
    }

    static void serveFile(HttpExchange exchange) throws java.io.IOException {
        Path file = DIR.resolve("files").resolve(Paths.get(exchange.getRequestURI().getPath()).getFileName());
        if (Files.isRegularFile(file)) {
            send(exchange, 200, Files.readAllBytes(file));
        } else {
            send(exchange, 404, "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    static void answer(HttpExchange exchange) throws java.io.IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
        }
        String json;
        if (!API_KEY.equals(form.get("api_key")) || !API_PASS.equals(form.get("api_pass"))) {
            json = refusal("Invalid API credentials");
        } else if ("epidinfo".equals(form.get("act"))) {
            json = epidinfo(form);
        } else if ("checkepayslip".equals(form.get("act"))) {
            json = checkepayslip(form);
        } else if ("epayslipdownload".equals(form.get("act"))) {
            json = epayslipdownload(form);
        } else {
            json = refusal("Unknown act");
        }
        send(exchange, 200, json.getBytes(StandardCharsets.UTF_8));
    }

    static String epidinfo(Map<String, String> form) {
        String pin = "";
        for (int i = 1; i <= 6; i++) pin += form.getOrDefault("pin" + i, "");
        for (String[] e : employees) {
            if (e[2].equals(form.get("epid_phone")) && e[3].equals(form.get("org_code")) && e[4].equals(pin)) {
                return "{\"Status\":true,\"employee_id\":" + quote(e[5]) + ",\"employee_epid\":" + quote(e[1])
                        + ",\"employee_name\":" + quote(e[6]) + ",\"employee_org_id\":" + quote(e[7])
                        + ",\"employee_org_code\":" + quote(e[3]) + ",\"employee_org_name\":" + quote(e[8])
                        + ",\"employee_start_date\":" + quote(e[9]) + ",\"employee_dob\":" + quote(e[10])
                        + ",\"epid_image\":" + quote(e[11].isEmpty() ? "" : UPLOADS + e[11]) + "}";
            }
        }
        return refusal("Phone, organisation code or PIN is wrong");
    }

    static String checkepayslip(Map<String, String> form) {
        StringBuilder records = new StringBuilder();
        for (String[] p : payslips) {
            if (p[2].equals(form.get("employee_epid")) && p[3].equals(form.get("employee_org_id")) && p[5].equals(form.get("employee_year"))) {
                records.append(records.length() == 0 ? "" : ",").append("{\"epayslip_id\":").append(quote(p[1]))
                        .append(",\"employee_pay_month\":").append(quote(p[4]))
                        .append(",\"employee_pay_year\":").append(quote(p[5])).append("}");
            }
        }
        if (records.length() == 0) {
            return refusal("No payslips for " + form.get("employee_year"));
        }
        return "{\"Status\":true,\"Records\":[" + records + "]}";
    }

    static String epayslipdownload(Map<String, String> form) {
        for (String[] p : payslips) {
            if (p[1].equals(form.get("epayslip_id"))) {
                return "{\"Status\":true,\"pdf_path\":" + quote(UPLOADS + p[6]) + "}";
            }
        }
        return refusal("Unknown payslip");
    }

    static String refusal(String msg) {
        return "{\"Status\":false,\"msg\":" + quote(msg) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static void send(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
