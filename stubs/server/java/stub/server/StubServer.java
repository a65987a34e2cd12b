package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the app's server, run on loopback (127.0.0.1) for tests and the start command.
 * It speaks the app's XML protocol: POST of a {@code <Request>} to {@link #baseUrl()}, answered
 * with HTTP 200 and a {@code <ResponseContainer>} (payload, OK or the exception envelope). It keeps
 * its own state in memory (accounts seeded from {@code stub/server/seed.properties}, sessions,
 * captchas, codes, balances, tickets, parking, plates, cards, orders ...) and computes every answer
 * from the request and that state.
 * <p>
 * Codes that the real service would send by SMS or e-mail (password reset, two-factor login,
 * registration activation, carrier-billing PIN) are kept for tests: {@link #lastCode(String)}. The
 * activation link of an e-mail registration is {@code baseUrl() + "activate?login=L&code=C"}, and
 * {@link #captchaAnswer(String)} gives the text a captcha picture shows.
 * External payments (bank transfer, BLIK, card 3-D Secure, PayU, Sofort, PayPal, carrier billing)
 * stay pending until a test calls {@link #markPaid(String)}; paying from the account balance is
 * done here for real.
 */
public final class StubServer {

    /** One operation: reads the request, returns the whole response XML or throws Fail. */
    interface Op {
        String run(Req r);
    }

    /** An error answer: the exception envelope with the app's code. */
    static final class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A parsed request. */
    static final class Req {
        String name;
        String tId;
        String dId;
        final Map<String, String> p = new LinkedHashMap<>();
        Account acc;

        /** A required parameter; the text "null" counts as missing. */
        String s(String key) {
            String v = opt(key);
            if (v == null) {
                throw new Fail(21, "MISSING_PARAM " + key);
            }
            return v;
        }

        String opt(String key) {
            String v = p.get(key);
            return v == null || v.trim().isEmpty() || v.equals("null") ? null : v.trim();
        }

        long n(String key) {
            try {
                return Long.parseLong(s(key));
            } catch (NumberFormatException e) {
                throw new Fail(21, "BAD_PARAM " + key);
            }
        }

        double d(String key) {
            try {
                return Double.parseDouble(s(key));
            } catch (NumberFormatException e) {
                throw new Fail(21, "BAD_PARAM " + key);
            }
        }

        long n(String key, long fallback) {
            return opt(key) == null ? fallback : n(key);
        }

        Account acc() {
            if (acc == null) {
                throw new Fail(6, "INVALID_TOKEN");
            }
            return acc;
        }
    }

    /** Common part of every ticket-like thing the app confirms with ConcludeTicket. */
    static class Item {
        long id;
        boolean concluded;
    }

    /** A user account and everything the server keeps for it. */
    static final class Account {
        String login, password, mobile, first, last, email, street, city, postal, country = "PL";
        String chkId, company1, company2, taxId, internalId, lang = "pl", method = "MELSAVO";
        boolean male = true, corporate, active = true, twoFa;
        Long methodCard, rodo;
        long balance, termsAccepted;
        String mobiltekStatus = "NOT_EXISTS", mobiltekMobile;
        final List<String> plates = new ArrayList<>(), cityCards = new ArrayList<>(), usedPromos = new ArrayList<>();
        final List<String[]> messages = new ArrayList<>();      // id, title, text, time, provider id
        final List<String[]> notices = new ArrayList<>();       // id, title, text
        final List<AccountOps.Invitation> invitations = new ArrayList<>();
        final List<PaymentOps.Card> cards = new ArrayList<>();
        final List<PaymentOps.Card> aliases = new ArrayList<>();
        final List<PaymentOps.PayUCard> payuCards = new ArrayList<>();
        final List<TransportOps.Ticket> tickets = new ArrayList<>();
        final List<ParkingOps.Ticket> parking = new ArrayList<>();
        final List<ExtraOps.Booking> bookings = new ArrayList<>();
        final List<ExtraOps.SpaTicket> spaTickets = new ArrayList<>();
        ExtraOps.Charge charge;
        boolean fleetMember;
    }

    static final String PROTOCOL_VERSION = "28";
    /** Operations callable without a session; all others need a known tId. */
    private static final Set<String> PUBLIC = Set.of("Login", "AuthorizeByCode", "Register", "RegisterByMail",
            "RegisterStepTwo", "ForgottenPassword", "GetServerInfo", "fetchPaymentProviders");

    final SecureRandom random = new SecureRandom();
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> sessions = new HashMap<>();
    final Map<String, String> codes = new HashMap<>();          // login -> last code sent by SMS/e-mail
    final Set<String> seenDids = new HashSet<>();
    final Map<Long, Item> items = new HashMap<>();
    final Properties seed = loadSeed();
    private final Map<String, Op> ops = new HashMap<>();
    private long seq = 100000;
    private HttpServer http;
    private String baseUrl;
    boolean log;

    final AccountOps accountOps = new AccountOps(this);
    final PaymentOps payments = new PaymentOps(this);
    final TransportOps transport = new TransportOps(this);
    final ParkingOps parkingOps = new ParkingOps(this);
    final ExtraOps extra = new ExtraOps(this);

    private StubServer() {
        accountOps.register(ops);
        payments.register(ops);
        transport.register(ops);
        parkingOps.register(ops);
        extra.register(ops);
    }

    private static Properties loadSeed() {
        Properties seed = new Properties();
        try (InputStream in = StubServer.class.getResourceAsStream("/stub/server/seed.properties")) {
            seed.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        } catch (IOException | NullPointerException e) {
            throw new IllegalStateException("stub/server/seed.properties not readable", e);
        }
        return seed;
    }

    /** Starts the stand-in on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer();
        server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.http.createContext("/sgtw/", server::exchange);
        server.http.start();
        server.baseUrl = "http://127.0.0.1:" + server.http.getAddress().getPort() + "/sgtw/";
        return server;
    }

    /** Starts the stand-in by hand: {@code StubServer [port]} (default 8080), logging each call. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.log = true;
        System.out.println("Server stand-in at " + server.baseUrl());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test hooks ----

    /** The last code sent to this login by SMS or e-mail, or null. */
    public synchronized String lastCode(String login) {
        return codes.get(login);
    }

    /** The text shown in a captcha image, as a person would read it. */
    public synchronized String captchaAnswer(String captchaId) {
        return accountOps.captchaAnswer(captchaId);
    }

    /** Marks an order or payment session paid, as the payment operator would; false if unknown. */
    public synchronized boolean markPaid(String orderOrSessionId) {
        return payments.markPaid(orderOrSessionId);
    }

    /** PENDING, PAID or CANCELLED for an order (by number or the reference it was made for), or null if unknown. */
    public synchronized String orderStatus(String orderOrReference) {
        PaymentOps.Pay p = payments.find(orderOrReference);
        return p == null ? null : p.status;
    }

    /** Account balance in grosze, or -1 for an unknown login. */
    public synchronized long balance(String login) {
        Account a = accounts.get(login);
        return a == null ? -1 : a.balance;
    }

    /** A vehicle passed the entry barrier of a Parkfield or VillaPro lot (as its camera reports). */
    public synchronized void vehicleEntered(String lotId, String plate, int minutesAgo) {
        parkingOps.enter(lotId, plate, minutesAgo);
    }

    /** The driver plugs the cable in at the charging point this login started (as the charger reports). */
    public synchronized void plugIn(String login) {
        extra.plugIn(accounts.get(login));
    }

    // ---- shared helpers ----

    synchronized long next() {
        return ++seq;
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    String token() {
        return Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
    }

    void register(Item item) {
        item.id = item.id == 0 ? next() : item.id;
        items.put(item.id, item);
    }

    /** Keeps a code that the real service would send by SMS or e-mail (see lastCode). */
    void sendCode(String login, String code) {
        codes.put(login, code);
        if (log) {
            System.out.println("code for " + login + ": " + code);
        }
    }

    /**
     * Adds a message for the drawer list (FetchMessages); provider: the parking area or transport provider it is
     * about, null for a message to the account as a whole.
     */
    void message(Account a, Integer provider, String title, String text) {
        a.messages.add(new String[] {String.valueOf(next()), title, text, String.valueOf(System.currentTimeMillis()),
                provider == null ? null : String.valueOf(provider)});
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            String type = "text/html; charset=UTF-8";
            String out;
            byte[] image = null;
            if ("POST".equals(ex.getRequestMethod())) {
                out = handle(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                type = "text/xml; charset=UTF-8";
            } else if (path.endsWith("/time.jsp")) {
                out = System.currentTimeMillis() + "\n";
                type = "text/plain";
            } else if (path.contains("/pay/logo/")) {
                out = null;
                image = payments.logo(path.substring(path.lastIndexOf('/') + 1));
                type = "image/png";
            } else {
                out = page(path, query(ex.getRequestURI().getRawQuery()));
            }
            if (out == null && image == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] bytes = image != null ? image : out.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return q;
    }

    /** Web pages: the activation link from the registration e-mail, the messages and the payment pages. */
    private synchronized String page(String path, Map<String, String> q) {
        if (path.endsWith("/activate")) {
            return "<html><body>" + accountOps.activate(q.get("login"), q.get("code")) + "</body></html>";
        }
        if (path.contains("/message/")) {
            return accountOps.messagePage(path.substring(path.lastIndexOf('/') + 1));
        }
        int at = path.indexOf("/pay/");
        return at < 0 ? null : payments.page(path.substring(at + 5));
    }

    /** Parses one request, runs its operation and returns the response XML. */
    synchronized String handle(String body) {
        Req r = new Req();
        String answer;
        try {
            parse(body, r);
            if (!PROTOCOL_VERSION.equals(r.p.get("PROTOCOL_VERSION"))) {
                throw new Fail(5, "PROTOCOL_ERROR");
            }
            if (r.tId != null) {
                r.acc = sessions.get(r.tId);
                if (r.acc == null) {
                    throw new Fail(6, "INVALID_TOKEN");
                }
                if (r.dId != null && !seenDids.add(r.dId)) {
                    throw new Fail(6, "INVALID_DYNAMIC_TOKEN");
                }
            } else if (!PUBLIC.contains(r.name)) {
                throw new Fail(6, "INVALID_TOKEN");
            }
            Op op = ops.get(r.name);
            if (op == null) {
                throw new Fail(1, "UNKNOWN_OPERATION " + r.name);
            }
            answer = op.run(r);
        } catch (Fail f) {
            answer = Xml.error(f.code, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer = Xml.error(1, "UNKNOWN_ERROR");
        }
        if (log) {
            System.out.println(r.name + " " + r.p + "\n  -> " + (answer.length() > 300 ? answer.substring(0, 300) + "..." : answer));
        }
        return answer;
    }

    private static void parse(String body, Req r) {
        Element root;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setCoalescing(true);
            root = f.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)))
                    .getDocumentElement();
        } catch (Exception e) {
            throw new Fail(21, "MALFORMED_REQUEST");
        }
        for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (!(n instanceof Element)) {
                continue;
            }
            switch (n.getNodeName()) {
                case "name": r.name = n.getTextContent().trim(); break;
                case "tId": r.tId = n.getTextContent().trim(); break;
                case "dId": r.dId = n.getTextContent().trim(); break;
                case "requestParams":
                    for (Node s = n.getFirstChild(); s != null; s = s.getNextSibling()) {
                        if (s instanceof Element) {
                            Element e = (Element) s;
                            r.p.put(child(e, "name"), child(e, "value"));
                        }
                    }
                    break;
                default:
            }
        }
        if (r.name == null) {
            throw new Fail(21, "MALFORMED_REQUEST");
        }
    }

    private static String child(Element e, String tag) {
        Node n = e.getElementsByTagName(tag).item(0);
        return n == null ? null : n.getTextContent();
    }
}
