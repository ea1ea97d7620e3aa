/*
 * Stand-in for the SMS gateway's REST service, which can't be had here: a small HTTPS server on
 * 127.0.0.1 serving the calls the app makes under /Rest/Messaging.svc/ in the XML its callers parse.
 * Its accounts, sender ids, templates, groups and do-not-disturb list come from gateway-data.txt;
 * every answer is computed from the request and from what earlier requests left (balances debited,
 * messages recorded). A campaign is one accepted mtsms request, named by its sender id and its number.
 * Run alone: java stubs/gateway/Gateway.java <port> [data file]
 * The app reaches it through the JVM's proxy setting: -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=<port>,
 * whose CONNECT it tunnels to the TLS server. Its certificate, for the gateway's host, is made at the first
 * start with the JDK's keytool; the app's JVM trusts it through tls() or the key store that main prints.
 */
package stubs.gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Gateway {
    static final String HOST = "login.sms-gateway.example";
    static final String STORE_PASSWORD = "gateway";
    static Path store;
    private static SSLContext tls;
    static final String SUCCESS = "000", BAD_ACCOUNT = "101", NO_RECIPIENT = "102", SHORT_BALANCE = "103";
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter SCHEDULE = DateTimeFormatter.ofPattern("yyyy/M/d H:m");
    static final DateTimeFormatter REPORT_DATE = DateTimeFormatter.ofPattern("d/M/yyyy");

    static class Account {
        String password;
        int promotional, transactional;
        final Map<String, List<String>> senderIds = new HashMap<>();
        final List<String> templates = new ArrayList<>();
        final Map<String, Group> groups = new LinkedHashMap<>();
        final Map<String, Group> optinGroups = new LinkedHashMap<>();
    }

    static class Group {
        String id, name;
        final List<String> members = new ArrayList<>();
    }

    static class Sent {
        String user, number, text, campaign;
        int messageId;
        LocalDateTime time;
        boolean dnd;

        String status(LocalDateTime now) {
            return dnd ? "DND" : time.isAfter(now) ? "Submitted" : "Delivered";
        }
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Set<String> dnd = new HashSet<>();
    private final List<Sent> sent = new ArrayList<>();
    private final List<String> calls = new ArrayList<>();
    private final HttpsServer server;
    private final ServerSocket proxy;
    private int campaigns;

    public Gateway(Path data, int port) throws Exception {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+", 5);
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            }
            Account a = accounts.get(f[1]);
            switch (f[0]) {
                case "account":
                    a = new Account();
                    a.password = f[2];
                    a.promotional = Integer.parseInt(f[3]);
                    a.transactional = Integer.parseInt(f[4]);
                    accounts.put(f[1], a);
                    break;
                case "senderid":
                    a.senderIds.computeIfAbsent(f[2], k -> new ArrayList<>()).add(f[3]);
                    break;
                case "template":
                    a.templates.add(line.trim().split("\\s+", 3)[2]);
                    break;
                case "group":
                case "optingroup":
                    Group g = new Group();
                    g.id = f[2];
                    g.name = f[3];
                    if (f.length > 4) {
                        g.members.addAll(List.of(f[4].split(",")));
                    }
                    (f[0].equals("group") ? a.groups : a.optinGroups).put(g.id, g);
                    break;
                case "dnd":
                    dnd.add(f[1]);
                    break;
                default:
                    throw new IOException("unknown line in " + data + ": " + line);
            }
        }
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls()));
        server.createContext("/Rest/Messaging.svc/", this::handle);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread tunnels = new Thread(this::tunnel);
        tunnels.setDaemon(true);
        tunnels.start();
    }

    // the TLS of the gateway's host: its key and certificate, and trust in that certificate
    public static synchronized SSLContext tls() throws Exception {
        if (tls == null) {
            store = Files.createTempDirectory("gateway").resolve("gateway.p12");
            Process keytool = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
                    "-genkeypair", "-keystore", store.toString(), "-storetype", "PKCS12", "-storepass", STORE_PASSWORD,
                    "-alias", "gateway", "-keyalg", "EC", "-dname", "CN=" + HOST, "-ext", "SAN=dns:" + HOST,
                    "-validity", "30").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make the gateway's certificate");
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(store)) {
                keys.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keyManagers.init(keys, STORE_PASSWORD.toCharArray());
            TrustManagerFactory trustManagers = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trustManagers.init(keys);
            tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        }
        return tls;
    }

    // each CONNECT that the proxy setting sends: answered, then its bytes go both ways to the TLS server
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                StringBuilder head = new StringBuilder();
                while (!head.toString().endsWith("\r\n\r\n")) {
                    int c = in.read();
                    if (c < 0) {
                        break;
                    }
                    head.append((char) c);
                }
                if (!head.toString().startsWith("CONNECT ")) {
                    client.close();
                    continue;
                }
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Socket gateway = new Socket("127.0.0.1", server.getAddress().getPort());
                pipe(in, gateway);
                pipe(gateway.getInputStream(), client);
            } catch (IOException e) {
                // the proxy was closed, or one connection failed
            }
        }
    }

    private static void pipe(InputStream from, Socket to) {
        Thread pipe = new Thread(() -> {
            try (Socket out = to) {
                from.transferTo(out.getOutputStream());
            } catch (IOException e) {
                // one side closed
            }
        });
        pipe.setDaemon(true);
        pipe.start();
    }

    public int port() {
        return proxy.getLocalPort();
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    // the recorded messages, each as "number text", in the order they were taken
    public synchronized List<String> sent() {
        List<String> list = new ArrayList<>();
        sent.forEach(s -> list.add(s.number + " " + s.text));
        return list;
    }

    // each call taken, as its method and address ("GET /Rest/Messaging.svc/balance?user=...")
    public synchronized List<String> calls() {
        return new ArrayList<>(calls);
    }

    public static void main(String[] args) throws Exception {
        Gateway gateway = new Gateway(Paths.get(args.length > 1 ? args[1] : "stubs/gateway/gateway-data.txt"),
                Integer.parseInt(args[0]));
        System.out.println("Gateway stand-in listening on 127.0.0.1:" + gateway.port() + "; its certificate is in "
                + store + " (password " + STORE_PASSWORD + "), for -Djavax.net.ssl.trustStore");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String answer;
        try {
            String call = exchange.getRequestURI().getPath().replaceFirst(".*/Rest/Messaging.svc/", "");
            Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            synchronized (this) {
                calls.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
                answer = call.equals("mtsms") ? mtsms(body) : get(call, q);
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    // the GET calls: each checks the account first
    private String get(String call, Map<String, String> q) {
        Account a = accounts.get(q.get("user"));
        String root = call.substring(0, 1).toUpperCase() + call.substring(1) + "Response";
        if (a == null || !a.password.equals(q.get("password"))) {
            return response(root, "1", "Invalid user name or password", "");
        }
        StringBuilder body = new StringBuilder();
        LocalDateTime now = LocalDateTime.now();
        switch (call) {
            case "balance":
                return response("BalanceResponse", "0", "Success", "<PromotionalBalance>" + a.promotional
                        + "</PromotionalBalance><TransactionalBalance>" + a.transactional + "</TransactionalBalance>");
            case "template":
                a.templates.forEach(t -> body.append("<Template><TemplateString>").append(xml(t))
                        .append("</TemplateString></Template>"));
                return response(root, "0", "Success", "<Templates>" + body + "</Templates>");
            case "senderids":
                a.senderIds.getOrDefault(q.get("type"), List.of()).forEach(id -> body.append("<SenderIds><SenderId>")
                        .append(xml(id)).append("</SenderId></SenderIds>"));
                return response(root, "0", "Success", "<SenderIdList>" + body + "</SenderIdList>");
            case "groups":
            case "optingroups":
                String tag = call.equals("groups") ? "Group" : "OptinGroup";
                (call.equals("groups") ? a.groups : a.optinGroups).values().forEach(g -> body.append("<" + tag + ">")
                        .append("<GroupId>").append(g.id).append("</GroupId><GroupName>").append(xml(g.name))
                        .append("</GroupName><ContactsCount>").append(g.members.size())
                        .append("</ContactsCount></" + tag + ">"));
                return response(root, "0", "Success", body.toString());
            case "sentreport":
                LocalDate from, to;
                try {
                    from = LocalDate.parse(q.get("fromdate"), REPORT_DATE);
                    to = LocalDate.parse(q.get("todate"), REPORT_DATE);
                } catch (Exception e) {
                    return response(root, "2", "Invalid date", "");
                }
                for (Sent s : sent) {
                    LocalDate day = s.time.toLocalDate();
                    if (s.user.equals(q.get("user")) && !day.isBefore(from) && !day.isAfter(to)) {
                        body.append("<Report><Number>").append(s.number).append("</Number><Status>")
                                .append(s.status(now)).append("</Status><DateTime>").append(s.time.format(DATE_TIME))
                                .append("</DateTime><Message>").append(xml(s.text)).append("</Message><Messageid>")
                                .append(s.messageId).append("</Messageid></Report>");
                    }
                }
                return response(root, "0", "Success", "<Reports>" + body + "</Reports>");
            case "chart":
                // counts a campaign: delivered, dnd, submitted, undelivered, rejected, other
                Map<String, int[]> counts = new LinkedHashMap<>();
                for (Sent s : sent) {
                    if (s.user.equals(q.get("user")) && !s.time.toLocalDate().isBefore(now.toLocalDate().minusDays(2))) {
                        int[] c = counts.computeIfAbsent(s.campaign, k -> new int[6]);
                        c[List.of("Delivered", "DND", "Submitted").indexOf(s.status(now))]++;
                    }
                }
                counts.forEach((campaign, c) -> body.append(body.length() == 0 ? "" : ",")
                        .append("{\"Campaign\":\"").append(campaign).append("\",\"Status\":\"").append(c[0])
                        .append(',').append(c[1]).append(',').append(c[2]).append(',').append(c[3]).append(',')
                        .append(c[4]).append(',').append(c[5]).append("\"}"));
                return response(root, "0", "Success", "<Response>" + xml("[" + body + "]") + "</Response>");
            default:
                return null;
        }
    }

    // one SmsQueue: checks the account, expands the group ids, counts the parts, debits and records
    private String mtsms(String smsQueue) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(smsQueue.getBytes(StandardCharsets.UTF_8)));
        String user = text(doc, "User");
        Account a = accounts.get(user);
        if (a == null || !a.password.equals(text(doc, "Password"))) {
            return response("SmsResponse", BAD_ACCOUNT, "Invalid user name or password", "");
        }
        int gwid = Integer.parseInt(text(doc, "Gwid"));
        boolean unicode = "8".equals(text(doc, "DataCoding"));
        String schedule = text(doc, "SchedTime");
        LocalDateTime time = schedule.isEmpty() ? LocalDateTime.now() : LocalDateTime.parse(schedule.trim(), SCHEDULE);

        List<String[]> recipients = new ArrayList<>(); // number and text
        NodeList messages = doc.getElementsByTagName("Message");
        for (int i = 0; i < messages.getLength(); i++) {
            Element m = (Element) messages.item(i);
            String number = text(m, "Number");
            String messageText = URLDecoder.decode(text(m, "Text"), StandardCharsets.UTF_8);
            if (!number.isEmpty()) {
                recipients.add(new String[]{number, messageText});
            } else if (!text(doc, "GroupId").isEmpty()) {
                for (String id : text(doc, "GroupId").split(",")) {
                    Group g = (gwid == 3 ? a.optinGroups : a.groups).get(id.trim());
                    for (String member : g == null ? List.<String>of() : g.members) {
                        recipients.add(new String[]{member, messageText});
                    }
                }
            }
        }
        if (recipients.isEmpty()) {
            return response("SmsResponse", NO_RECIPIENT, "No recipient found", "");
        }
        int parts = 0;
        for (String[] r : recipients) {
            parts += parts(r[1], unicode);
        }
        int balance = gwid == 1 ? a.promotional : a.transactional;
        if (parts > balance) {
            return response("SmsResponse", SHORT_BALANCE, "Insufficient balance: " + parts + " SMS needed, "
                    + balance + " left", "");
        }
        if (gwid == 1) {
            a.promotional -= parts;
        } else {
            a.transactional -= parts;
        }
        String campaign = text(doc, "SenderId") + " #" + (++campaigns);
        for (String[] r : recipients) {
            Sent s = new Sent();
            s.user = user;
            s.number = r[0];
            s.text = r[1];
            s.campaign = campaign;
            s.time = time;
            s.dnd = gwid == 1 && dnd.contains(r[0]);
            s.messageId = sent.size() + 1;
            sent.add(s);
        }
        return response("SmsResponse", SUCCESS, "Success", "<MessageCount>" + recipients.size() + "</MessageCount>");
    }

    // SMS parts of one message: 160 characters in one, 153 a part when longer; Unicode 70 and 67
    static int parts(String message, boolean unicode) {
        int single = unicode ? 70 : 160, part = unicode ? 67 : 153;
        return message.length() <= single ? 1 : (message.length() + part - 1) / part;
    }

    private static String text(Document doc, String tag) {
        return text(doc.getDocumentElement(), tag);
    }

    private static String text(Element e, String tag) {
        NodeList nodes = e.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent();
    }

    private static String response(String root, String code, String message, String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><" + root + "><ErrorCode>" + code + "</ErrorCode><ErrorMessage>"
                + xml(message) + "</ErrorMessage>" + body + "</" + root + ">";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
