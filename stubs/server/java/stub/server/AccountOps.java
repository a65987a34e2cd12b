package stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer.Account;
import stub.server.StubServer.Fail;
import stub.server.StubServer.Op;
import stub.server.StubServer.Req;

/**
 * Accounts and the main menu: login (with two-factor codes), registration, password reset,
 * account data, language, terms, fleet invitations, messages, promotions, notifications and
 * server info.
 */
final class AccountOps {
    private static final long CAPTCHA_TTL = TimeUnit.MINUTES.toMillis(10);
    private static final long TERMS_ID = 3;
    private static final long TERMS_FROM = 1704067200000L; // 2024-01-01
    private static final Set<String> LANGUAGES = Set.of("pl", "en", "de", "uk");

    /** A pending fleet (group account) invitation. */
    static final class Invitation {
        String id, managerFirst, managerLast, managerEmail;
        long sent, updated;
        boolean accepted, rejected;
    }

    private final StubServer s;
    private final Map<String, String[]> captchas = new HashMap<>();   // id -> answer, created
    private final Map<String, String[]> authCodes = new HashMap<>();  // token -> login, code, attempts

    AccountOps(StubServer s) {
        this.s = s;
        for (String key : s.seed.stringPropertyNames()) {
            if (key.startsWith("account.")) {
                seed(key.substring(8), s.seed.getProperty(key).split("\\|", -1));
            }
        }
    }

    /** account.LOGIN = password | mobile | first name | last name | e-mail | balance | options */
    private void seed(String login, String[] f) {
        Account a = new Account();
        a.login = login;
        a.password = f[0].trim();
        a.mobile = f[1].trim();
        a.first = f[2].trim();
        a.last = f[3].trim();
        a.email = f[4].trim();
        a.balance = Long.parseLong(f[5].trim());
        List<String> options = List.of(f.length > 6 ? f[6].trim().split("\\s*,\\s*") : new String[0]);
        a.twoFa = options.contains("2fa");
        a.active = !options.contains("inactive");
        a.rodo = options.contains("norodo") ? null : TERMS_FROM / 1000;
        a.termsAccepted = options.contains("noterms") ? 0 : TERMS_ID;
        a.method = options.contains("blikgone") ? "BLIK" : a.method;
        if (options.contains("fleet")) {
            Invitation inv = new Invitation();
            inv.id = String.valueOf(s.next());
            inv.sent = inv.updated = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1);
            inv.managerFirst = "Maria";
            inv.managerLast = "Flotowa";
            inv.managerEmail = "flota@example.com";
            a.invitations.add(inv);
        }
        a.internalId = String.valueOf(s.next());
        s.accounts.put(login, a);
    }

    void register(Map<String, Op> ops) {
        ops.put("Login", this::login);
        ops.put("AuthorizeByCode", this::authorizeByCode);
        ops.put("Register", r -> captcha());
        ops.put("RegisterByMail", r -> registerByMail(r));
        ops.put("RegisterStepTwo", this::registerStepTwo);
        ops.put("ForgottenPassword", this::forgottenPassword);
        ops.put("getAccountData", r -> accountData(r.acc()));
        ops.put("UpdateAccountData", this::updateAccountData);
        ops.put("ChangeLanguage", this::changeLanguage);
        ops.put("AccountClearAppData", this::clearAppData);
        ops.put("AmountCheck", r -> Xml.of("Amount").v("amount", r.acc().balance).end());
        ops.put("FetchCurrentTerms", this::terms);
        ops.put("ConfirmTerms", this::confirmTerms);
        ops.put("FleetInvitationsFetch", this::invitations);
        ops.put("FleetInvitationAccept", r -> answerInvitation(r, true));
        ops.put("FleetInvitationReject", r -> answerInvitation(r, false));
        ops.put("FetchMessages", this::messages);
        ops.put("PromotionListActivePromotion", this::promotions);
        ops.put("PromotionUseCode", this::useCode);
        ops.put("FetchNotification", this::notifications);
        ops.put("SendNotificationResponse", this::notificationResponse);
        ops.put("GetServerInfo", this::serverInfo);
    }

    // ---- login ----

    private Account find(String username) {
        String u = username.trim().toLowerCase(Locale.ROOT);
        for (Account a : s.accounts.values()) {
            if (u.equals(a.login.toLowerCase(Locale.ROOT)) || u.equalsIgnoreCase(a.email)
                    || digitsOf(u).length() >= 9 && digitsOf(a.mobile).endsWith(digitsOf(u))) {
                return a;
            }
        }
        return null;
    }

    private static String digitsOf(String text) {
        return text == null ? "" : text.replaceAll("\\D", "");
    }

    private String session(Account a) {
        String tId = s.token();
        s.sessions.put(tId, a);
        return Xml.of("InitToken").v("tId", tId).end();
    }

    private String login(Req r) {
        Account a = find(r.s("USERNAME"));
        if (a == null) {
            throw new Fail(13, "INVALID_LOGIN");
        }
        if (!a.password.equals(r.p.get("PASSWD"))) {
            throw new Fail(9, "INVALID_AUTH");
        }
        if (!a.active) {
            throw new Fail(8, "Konto nie jest aktywne. Kliknij link aktywacyjny z wiadomości e-mail.");
        }
        if (!a.twoFa) {
            return session(a);
        }
        String token = s.token();
        String code = s.digits(6);
        authCodes.put(token, new String[] {a.login, code, "0"});
        s.sendCode(a.login, code);
        return Xml.of("InitToken").v("authCodeToken", token).end();
    }

    private String authorizeByCode(Req r) {
        String[] pending = authCodes.get(r.s("AUTH_CODE_TOKEN"));
        if (pending == null) {
            throw new Fail(9, "INVALID_AUTH");
        }
        if (!pending[1].equals(r.s("AUTH_CODE"))) {
            if (Integer.parseInt(pending[2]) >= 3) {
                authCodes.remove(r.s("AUTH_CODE_TOKEN"));
            }
            pending[2] = String.valueOf(Integer.parseInt(pending[2]) + 1);
            throw new Fail(9, "INVALID_AUTH");
        }
        authCodes.remove(r.s("AUTH_CODE_TOKEN"));
        return session(s.accounts.get(pending[0]));
    }

    // ---- captcha, registration, password reset ----

    private String captcha() {
        String id = String.valueOf(s.next());
        String answer = s.digits(5);
        captchas.put(id, new String[] {answer, String.valueOf(System.currentTimeMillis())});
        return Xml.of("CaptchaCode").v("id", id).v("value", Xml.captcha(answer)).end();
    }

    String captchaAnswer(String id) {
        String[] c = captchas.get(id);
        return c == null ? null : c[0];
    }

    /** A captcha answers once; 14 when expired, 11 when wrong. */
    private void checkCaptcha(String id, String value) {
        String[] c = captchas.remove(id);
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > CAPTCHA_TTL) {
            throw new Fail(14, "CAPTCHA_EXPIRED");
        }
        if (!c[0].equals(value)) {
            throw new Fail(11, "BAD_CAPTCHA");
        }
    }

    private Account newAccount(Req r, String login, String email, String mobile) {
        checkCaptcha(r.s("CAPTCHA_ID"), r.s("CAPTCHA_VALUE"));
        if (find(login) != null || mobile != null && find(mobile) != null) {
            throw new Fail(10, "ACCOUNT_EXISTS");
        }
        if (r.s("PASSWD").length() < 6) {
            throw new Fail(21, "PASSWORD_TOO_SHORT");
        }
        Account a = new Account();
        a.login = login;
        a.email = email;
        a.mobile = mobile;
        a.password = r.s("PASSWD");
        a.rodo = r.n("RODO_AGREE", 0) > 0 ? r.n("RODO_AGREE") : null;
        a.internalId = String.valueOf(s.next());
        s.accounts.put(login, a);
        return a;
    }

    private String registerByMail(Req r) {
        String email = r.s("LOGIN");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Fail(21, "BAD_EMAIL");
        }
        Account a = newAccount(r, email, email, null);
        a.active = false;
        String code = s.token();
        s.sendCode(a.login, code);
        return Xml.ok();
    }

    /** The activation link from the registration e-mail. */
    String activate(String login, String code) {
        Account a = login == null ? null : s.accounts.get(login);
        if (a == null || code == null || !code.equals(s.codes.get(login))) {
            return "Link aktywacyjny jest nieprawidłowy.";
        }
        a.active = true;
        s.codes.remove(login);
        return "Konto zostało aktywowane.";
    }

    private String registerStepTwo(Req r) {
        String mobile = digitsOf(r.s("MOBILE"));
        if (mobile.length() < 9) {
            throw new Fail(12, "BAD_MOBILE");
        }
        String login = r.s("LOGIN");
        return session(newAccount(r, login, login.contains("@") ? login : null, mobile));
    }

    private String forgottenPassword(Req r) {
        if (r.opt("MOBILE") == null) {
            return captcha();
        }
        String id = r.s("MOBILE");
        if (r.opt("CAPTCHA_ID") != null) {
            checkCaptcha(r.s("CAPTCHA_ID"), r.s("CAPTCHA_CODE"));
            Account a = find(id);
            if (a == null) {
                throw id.contains("@") ? new Fail(13, "INVALID_LOGIN") : new Fail(12, "BAD_MOBILE");
            }
            s.sendCode(a.login, s.digits(6));
            boolean byMail = id.contains("@");
            return Xml.of("pl.melsavo.smartgtw.operation.model.response.ForgottenPasswordContainer")
                    .v("byMail", byMail).v("identifier", byMail ? a.email : a.mobile).end();
        }
        Account a = find(id);
        if (a == null || !r.s("CODE").equals(s.codes.get(a.login))) {
            throw new Fail(800, "Nieprawidłowy kod jednorazowy.");
        }
        if (r.s("PASSWORD").length() < 6) {
            throw new Fail(21, "PASSWORD_TOO_SHORT");
        }
        a.password = r.s("PASSWORD");
        s.codes.remove(a.login);
        return Xml.ok();
    }

    // ---- account data ----

    private String accountData(Account a) {
        return Xml.of("AccountData").v("firstname", a.first).v("lastname", a.last).v("email", a.email)
                .v("street", a.street).v("city", a.city).v("postalcode", a.postal).v("country", a.country)
                .v("additionalChkId", a.chkId == null ? "" : a.chkId).v("internalId", a.internalId).v("mobile", a.mobile)
                .v("sex", a.male).v("isCorporate", a.corporate).v("companyName", a.company1)
                .v("companyName2", a.company2).v("taxId", a.taxId).end();
    }

    private String updateAccountData(Req r) {
        Account a = r.acc();
        if (r.p.containsKey("FIRST_NAME")) {
            String email = r.opt("E-MAIL");
            if (email != null && !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                throw new Fail(21, "BAD_EMAIL");
            }
            a.first = r.opt("FIRST_NAME");
            a.last = r.opt("LAST_NAME");
            a.street = r.opt("STREET");
            a.city = r.opt("CITY");
            a.postal = r.opt("POSTAL_CODE");
            a.chkId = r.opt("ADDITIONAL_CHK_ID");
            a.email = email == null ? a.email : email;
            a.male = !"female".equals(r.opt("GENDER"));
            a.corporate = "true".equals(r.opt("IS_CORPORATE"));
            a.company1 = r.opt("COMPANY_NAME_1");
            a.company2 = r.opt("COMPANY_NAME_2");
            a.taxId = r.opt("TAX_ID");
        } else if (r.p.containsKey("ADDITIONAL_CHK_ID")) {
            a.chkId = r.s("ADDITIONAL_CHK_ID");
        } else {
            // The consent time in epoch seconds; anything else still records consent now.
            String v = r.s("RODO_AGREE");
            a.rodo = v.matches("\\d{1,12}") ? Long.parseLong(v) : System.currentTimeMillis() / 1000;
        }
        return Xml.ok();
    }

    private String changeLanguage(Req r) {
        String lang = r.s("LOCALE").toLowerCase(Locale.ROOT).split("[-_]")[0];
        if (!LANGUAGES.contains(lang)) {
            throw new Fail(22, "BAD_LANGUAGE");
        }
        r.acc().lang = lang;
        return Xml.ok();
    }

    /** Drops what the app keeps server-side for the user: plates, cards used, history, messages. */
    private String clearAppData(Req r) {
        Account a = r.acc();
        a.plates.clear();
        a.cityCards.clear();
        a.messages.clear();
        a.notices.clear();
        long now = System.currentTimeMillis();
        a.tickets.removeIf(t -> t.cancelled || t.validTo > 0 && t.validTo < now);
        a.parking.removeIf(t -> t.finished || t.end < now);
        return Xml.ok();
    }

    // ---- terms, fleet, messages, promotions, notifications ----

    private String terms(Req r) {
        boolean accepted = r.acc().termsAccepted == TERMS_ID;
        return Xml.of("TermsResponse").v("id", TERMS_ID).v("validFrom", TERMS_FROM)
                .v("content", accepted ? null : "<h2>Regulamin usługi</h2><p>Wersja " + TERMS_ID
                        + " obowiązuje od " + Xml.local("yyyy-MM-dd", TERMS_FROM) + ".</p>"
                        + "<p>Opłaty za bilety i parkowanie pobierane są z konta użytkownika lub wybranej metody płatności.</p>")
                .end();
    }

    private String confirmTerms(Req r) {
        if (r.n("TERMS_ID") != TERMS_ID) {
            throw new Fail(21, "BAD_TERMS_ID");
        }
        r.acc().termsAccepted = TERMS_ID;
        return Xml.ok();
    }

    private String invitations(Req r) {
        List<Invitation> pending = new ArrayList<>();
        for (Invitation i : r.acc().invitations) {
            if (!i.accepted && !i.rejected) {
                pending.add(i);
            }
        }
        return Xml.of("FleetInvitationsContainer").list("fleetInvitations", "FleetInvitation", pending, (x, i) -> x
                .v("id", i.id).v("sendDate", Xml.ts(i.sent)).v("lastUpdateDate", Xml.ts(i.updated))
                .v("accepted", i.accepted).v("rejected", i.rejected)
                .obj("accountManagerData", m -> m.v("firstname", i.managerFirst).v("lastname", i.managerLast)
                        .v("email", i.managerEmail).v("sex", true).v("isCorporate", true)))
                .end();
    }

    private String answerInvitation(Req r, boolean accept) {
        Account a = r.acc();
        String id = r.s("INVITATION_ID");
        for (Invitation i : a.invitations) {
            if (i.id.equals(id) && !i.accepted && !i.rejected) {
                i.accepted = accept;
                i.rejected = !accept;
                i.updated = System.currentTimeMillis();
                if (accept) {
                    a.fleetMember = true;
                    a.method = "FLEET";
                    a.methodCard = null;
                }
                return Xml.ok();
            }
        }
        throw new Fail(21, "UNKNOWN_INVITATION");
    }

    private String messages(Req r) {
        return Xml.of("ServerMessages").list("serverMessages", "ServerMessage", r.acc().messages, (x, m) -> x
                .v("id", m[0]).v("title", m[1]).v("message", m[2]).v("timestamp", m[3])
                .v("url", s.baseUrl() + "message/" + m[0]).v("serviceProviderId", m[4])).end();
    }

    /** The page a message's URL opens: its title and text. */
    String messagePage(String id) {
        for (Account a : s.accounts.values()) {
            for (String[] m : a.messages) {
                if (m[0].equals(id)) {
                    return "<html><body><h3>" + Xml.esc(m[1]) + "</h3><p>" + Xml.esc(m[2]) + "</p></body></html>";
                }
            }
        }
        return null;
    }

    // One promotion: a code is the prefix and four digits, each code once per account.
    private static final String PROMO_PREFIX = "WIOSNA";
    private static final long PROMO_VALUE = 500;

    private long[] promoPeriod() {
        long now = System.currentTimeMillis();
        return new long[] {now - TimeUnit.DAYS.toMillis(7), now + TimeUnit.DAYS.toMillis(30)};
    }

    private String promotions(Req r) {
        long[] period = promoPeriod();
        return Xml.of("PromotionContainer").list("promotionList", "Promotion", List.of(PROMO_PREFIX), (x, p) -> x
                .v("id", 1).v("name", "Wiosenny bonus").v("base64Logo", Xml.pattern(p))
                .v("infoMessage", "Wpisz kod " + p + " i cztery cyfry z ulotki, a do konta dopiszemy "
                        + PROMO_VALUE / 100 + " zł.")
                .v("smallInfoMessage", "Bonus " + PROMO_VALUE / 100 + " zł").v("from", Xml.ts(period[0]))
                .v("to", Xml.ts(period[1])).v("prefix", p).v("usePrefix", true).v("value", PROMO_VALUE)).end();
    }

    private String useCode(Req r) {
        Account a = r.acc();
        String code = r.s("CODE").toUpperCase(Locale.ROOT).replace(" ", "");
        if (!code.matches(PROMO_PREFIX + "\\d{4}")) {
            throw new Fail(801, "Nieprawidłowy kod promocyjny.");
        }
        if (a.usedPromos.contains(code)) {
            throw new Fail(801, "Ten kod został już wykorzystany.");
        }
        a.usedPromos.add(code);
        a.balance += PROMO_VALUE;
        s.message(a, null, "Kod promocyjny", "Do konta dopisano " + PROMO_VALUE / 100 + " zł (kod " + code + ").");
        return Xml.ok();
    }

    private String notifications(Req r) {
        return Xml.of("NotificationContainer").list("notifications", "Notification", r.acc().notices, (x, n) -> x
                .v("id", n[0]).v("title", n[1]).v("message", n[2])).end();
    }

    private String notificationResponse(Req r) {
        String id = r.s("NOTIFICATION_ID");
        if (!r.acc().notices.removeIf(n -> n[0].equals(id))) {
            throw new Fail(21, "UNKNOWN_NOTIFICATION");
        }
        return Xml.ok();
    }

    // ---- server info ----

    private String serverInfo(Req r) {
        List<long[]> parking = new ArrayList<>();
        List<long[]> transport = new ArrayList<>();
        for (String key : r.p.keySet()) {
            boolean isParking = key.startsWith("PARKING_PROVIDER_ID");
            if (!isParking && !key.startsWith("TRANSPORT_PROVIDER_ID")) {
                continue;
            }
            long id = r.n(key, -1);
            if (isParking && s.parkingOps.tariffOf(id) != null) {
                parking.add(new long[] {id, s.parkingOps.tariffOf(id).tariffId()});
            } else if (!isParking && s.transport.tariffOf(id) != null) {
                transport.add(new long[] {id, s.transport.tariffOf(id).id()});
            }
        }
        long lastMessage = 0;
        if (r.acc != null) {
            for (String[] m : r.acc.messages) {
                lastMessage = Math.max(lastMessage, Long.parseLong(m[0]));
            }
        }
        return Xml.of("ServerInfo").v("parkingAreasVersion", ParkingOps.VERSION)
                .v("transportAreasVersion", TransportOps.VERSION)
                .list("parkingTariffServerInfos", "ParkingTariffServerInfo", parking, (x, p) -> x
                        .v("providerId", p[0]).v("parkingTariffId", p[1]).v("currentPricingMode", ParkingOps.MODE))
                .list("transportTariffServerInfos", "TransportTariffServerInfo", transport, (x, t) -> x
                        .v("providerId", t[0]).v("transportTariffId", t[1]))
                .v("currentMessageId", lastMessage).v("currentTimestamp", System.currentTimeMillis())
                .v("rodoAgreed", r.acc == null || r.acc.rodo != null).v("jaltaVikEnabled", true)
                .v("compressData", false).end();
    }
}
