package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import stub.server.StubServer.Account;
import stub.server.StubServer.Fail;
import stub.server.StubServer.Op;
import stub.server.StubServer.Req;

/**
 * Payments: the default payment method, the purchase pattern (pay from the balance now, or an
 * order that completes when its payment does), top-up sessions, saved cards and BLIK aliases,
 * PayU, carrier billing and order polling. External operators are billing stand-ins: their
 * sessions stay pending until a test calls StubServer.markPaid.
 */
final class PaymentOps {
    static final String MERCHANT_ID = "100200";
    private static final List<String> PROVIDERS = List.of("WELRILIN", "SOFORT", "BLIK", "PAYU", "PAYPAL", "MOBILTEK");
    private static final String[][] PAYU_METHODS = {{"Przelew bankowy", "pbl"}, {"Karta płatnicza", "c"},
            {"Szybki przelew", "ap"}};

    /** A saved card (P24) or BLIK alias (number holds the alias name). */
    static final class Card {
        long id;
        String number, validTo, type;
    }

    static final class PayUCard {
        long id;
        String token, masked, month, year, brand, status;
        boolean preferred;
    }

    /** An order or payment session. */
    static final class Pay {
        String id, kind, ref;
        Account acc;
        long amount;
        String status = "PENDING";   // PENDING, PAID, CANCELLED
        Supplier<String> deliver;    // the product, made once the payment arrives
        String result;
        Fail error;
        Runnable onPaid;
    }

    private final StubServer s;
    final Map<String, Pay> pays = new LinkedHashMap<>();
    /** The order or session made last, so a caller can tag it with its own reference. */
    Pay lastPay;

    PaymentOps(StubServer s) {
        this.s = s;
    }

    void register(Map<String, Op> ops) {
        ops.put("fetchPaymentProviders", r -> Xml.of("PaymentProvidersContainer")
                .list("paymentProviders", "PaymentProvider", PROVIDERS, (x, n) -> x.v("name", n)).end());
        ops.put("GetDefaultPaymentMethod", r -> defaultMethod(usableDefault(r.acc())));
        ops.put("SetDefaultPaymentMethod", this::setDefault);
        ops.put("newPaymentSession", this::newSession);
        ops.put("CheckPaymentTransactionStatus", this::sessionStatus);
        ops.put("FetchBlikAliases", r -> Xml.of("BlikAliasContainer").list("blikAliases", "BlikAlias", r.acc().aliases,
                (x, c) -> x.v("id", c.id).v("name", c.number).v("defaultAlias", isDefault(r.acc(), "BLIK", c.id))).end());
        ops.put("FetchPaymentCards", r -> Xml.of("PaymentCardContainer").list("paymentCards", "PaymentCard", r.acc().cards,
                (x, c) -> x.v("id", c.id).v("number", c.number).v("validTo", c.validTo).v("type", c.type)
                        .v("defaultCard", isDefault(r.acc(), "CARD", c.id))).end());
        ops.put("RemovePaymentCard", this::removeCard);
        ops.put("FetchP243DSecure", r -> Xml.of("P243DSecureResponse")
                .v("url", s.baseUrl() + "pay/3ds/" + order(r, r.s("ORDER_ID")).id).end());
        ops.put("FetchResponseByOrder", this::orderResult);
        ops.put("FetchPayUPaymentMethods", r -> Xml.of("PayUPaymentMethodsContainer").list("payUPaymentMethods",
                "PayUPaymentMethod", List.of(PAYU_METHODS), (x, m) -> x.v("name", m[0]).v("value", m[1])
                        .v("imageUrl", s.baseUrl() + "pay/logo/" + m[1])).end());
        ops.put("NewPayUPaymentSession", r -> {
            if (List.of(PAYU_METHODS).stream().noneMatch(m -> m[1].equals(r.s("METHOD")))) {
                throw new Fail(406, "PAYMENT_METHOD_UNAVAILABLE");
            }
            return Xml.of("PayUPayment").v("url", s.baseUrl() + "pay/payu/" + topUp(r, "PAYU").id).end();
        });
        ops.put("NewSofortPaymentSession", r -> Xml.of("SofortTransactionContainer").obj("sofortTransaction",
                x -> x.v("commitUrl", s.baseUrl() + "pay/sofort/" + topUp(r, "SOFORT").id)).end());
        ops.put("PayPalRequestClientToken", r -> {
            Pay p = topUp(r, "PAYPAL");
            return Xml.of("PayPalClientTokenResponse").v("clientToken", p.id)
                    .v("clientUrl", s.baseUrl() + "pay/paypal/" + p.id).end();
        });
        ops.put("payUGetDepositByMobileOrderId", r -> deposit(findOrder(r.acc(), r.s("ORDER_ID")), 3205));
        ops.put("PayUGetOrder", r -> deposit(findOrder(r.acc(), r.s("DEPOSIT_ID")), 3205));
        ops.put("PayUCancelOrder", this::cancelOrder);
        ops.put("PayUPaymentCards", r -> payuCards(r.acc(), r.acc().payuCards));
        ops.put("PayUAddCard", this::payuAddCard);
        ops.put("PayURemoveCard", this::payuRemoveCard);
        ops.put("PayUInitPayment", this::payuInit);
        ops.put("PayUDetails", r -> Xml.of("PayUDetailsDTO").v("posId", MERCHANT_ID).end());
        ops.put("MobiltekAccount", r -> Xml.of("MobiltekAccountDTO").v("mobile", r.acc().mobiltekMobile)
                .v("operatorId", operatorOf(r.acc().mobiltekMobile)).v("status", r.acc().mobiltekStatus).end());
        ops.put("MobiltekRegister", this::mobiltekRegister);
        ops.put("MobiltekStatute", this::mobiltekStatute);
        ops.put("MobiltekActivate", this::mobiltekActivate);
        ops.put("MobiltekDeactivate", r -> {
            r.acc().mobiltekStatus = "DEACTIVATE";
            if (r.acc().method.equals("MOBILTEK")) {
                r.acc().method = "MELSAVO";
            }
            return Xml.ok();
        });
        // The app's manager screen sends MobiltekStatus when the user withdraws consent.
        ops.put("MobiltekStatus", ops.get("MobiltekDeactivate"));
        // The app sends the product's price in OPERATOR_ID; the fee is the one of the user's operator.
        ops.put("MobiltekPrice", r -> Xml.of("MobiltekPriceDTO").v("mobiltekPrice", mobiltekFee(
                r.acc().mobiltekMobile != null ? operatorOf(r.acc().mobiltekMobile) : r.n("OPERATOR_ID"))).end());
        ops.put("MobiltekResource", r -> Xml.of("MobiltekResourceDTO").v("img", Xml.pattern(r.s("RESOURCE_ID"))).end());
    }

    // ---- default method ----

    private static boolean isDefault(Account a, String method, long id) {
        return a.method.equals(method) && a.methodCard != null && a.methodCard == id;
    }

    /**
     * The account, once its default method is checked: one that can no longer be used is refused with the error the
     * app falls back to the balance on (a PayU card not active 3206, a BLIK alias gone 409, carrier billing off 3002).
     */
    private static Account usableDefault(Account a) {
        switch (a.method) {
            case "PAYU_CARD":
                PayUCard card = byId(a.payuCards, a.methodCard, c -> c.id);
                if (card == null || !"ACTIVE".equals(card.status)) {
                    throw new Fail(3206, "Karta PayU nie jest już aktywna.");
                }
                break;
            case "BLIK":
                if (byId(a.aliases, a.methodCard, c -> c.id) == null) {
                    throw new Fail(409, "Alias BLIK nie jest już aktywny.");
                }
                break;
            case "MOBILTEK":
                if (!"ACTIVE".equals(a.mobiltekStatus)) {
                    throw new Fail(3002, "Płatność przez operatora komórkowego jest nieaktywna.");
                }
                break;
            default:
        }
        return a;
    }

    private String defaultMethod(Account a) {
        return Xml.of("DefaultPaymentMethod").v("method", a.method).v("cardId", a.methodCard).end();
    }

    private static <T> T byId(List<T> list, Long id, java.util.function.ToLongFunction<T> key) {
        for (T t : list) {
            if (id == null || key.applyAsLong(t) == id) {
                return t;
            }
        }
        return null;
    }

    private String setDefault(Req r) {
        Account a = r.acc();
        String method = r.s("METHOD");
        Long id = r.opt("CARD_ID") == null ? null : r.n("CARD_ID");
        Long card = null;
        switch (method) {
            case "MELSAVO": break;
            case "FLEET": usable(a.fleetMember); break;
            case "MOBILTEK": usable("ACTIVE".equals(a.mobiltekStatus)); break;
            case "CARD": card = usable(byId(a.cards, id, c -> c.id)).id; break;
            case "BLIK": card = usable(byId(a.aliases, id, c -> c.id)).id; break;
            case "PAYU_CARD":
                PayUCard p = usable(byId(a.payuCards, id, c -> c.id));
                a.payuCards.forEach(c -> c.preferred = c == p);
                card = p.id;
                break;
            default: throw new Fail(407, "PAYMENT_METHOD_CHANGE_IMPOSSIBLE");
        }
        a.method = method;
        a.methodCard = card;
        return Xml.ok();
    }

    private static <T> T usable(T thing) {
        if (thing == null || Boolean.FALSE.equals(thing)) {
            throw new Fail(406, "PAYMENT_METHOD_UNAVAILABLE");
        }
        return thing;
    }

    // ---- purchases and orders ----

    private Pay newPay(Account a, String kind, long amount) {
        Pay p = new Pay();
        p.id = String.valueOf(s.next());
        p.acc = a;
        p.kind = kind;
        p.amount = amount;
        pays.put(p.id, p);
        lastPay = p;
        return p;
    }

    /**
     * Charges a purchase by the user's default method. The balance (MELSAVO) and the fleet account
     * pay at once and the product is returned; other methods give an order that completes when
     * its payment arrives. With asOrder the answer is always an order, paid or not.
     */
    String charge(Account a, long amount, Supplier<String> deliver, boolean asOrder) {
        if (a.method.equals("MELSAVO") || a.method.equals("FLEET")) {
            if (a.method.equals("FLEET")) {
                usable(a.fleetMember);
            } else if (a.balance < amount) {
                throw new Fail(4, "BALANCE_TOO_LOW");
            }
            long taken = a.method.equals("MELSAVO") ? amount : 0;
            a.balance -= taken;
            String result;
            try {
                result = deliver.get();
            } catch (Fail f) {
                a.balance += taken;
                throw f;
            }
            if (!asOrder) {
                return result;
            }
            Pay p = newPay(a, a.method, amount);
            p.status = "PAID";
            p.result = result;
            return orderResponse(p);
        }
        switch (a.method) {
            case "CARD": usable(byId(a.cards, a.methodCard, c -> c.id)); break;
            case "BLIK": usable(byId(a.aliases, a.methodCard, c -> c.id)); break;
            case "PAYU_CARD": usable(byId(a.payuCards, a.methodCard, c -> c.id)); break;
            case "MOBILTEK":
                if (!"ACTIVE".equals(a.mobiltekStatus)) {
                    throw new Fail(3002, "Płatność przez operatora komórkowego jest nieaktywna.");
                }
                break;
            default: throw new Fail(406, "PAYMENT_METHOD_UNAVAILABLE");
        }
        Pay p = newPay(a, a.method, amount);
        p.deliver = deliver;
        return orderResponse(p);
    }

    String charge(Account a, long amount, Supplier<String> deliver) {
        return charge(a, amount, deliver, false);
    }

    private static String orderResponse(Pay p) {
        return Xml.of("BuyTicketOrderResponse").v("orderNumber", p.id).end();
    }

    /** An order of this user by number or by the reference it was made for (e.g. a booking). */
    Pay findOrder(Account a, String id) {
        Pay p = find(id);
        return p != null && p.acc == a ? p : null;
    }

    /** An order or session by number, else the last one made for this reference. */
    Pay find(String id) {
        Pay p = pays.get(id);
        if (p == null) {
            for (Pay q : pays.values()) {
                if (id.equals(q.ref)) {
                    p = q;
                }
            }
        }
        return p;
    }

    private Pay order(Req r, String id) {
        Pay p = findOrder(r.acc(), id);
        if (p == null) {
            throw new Fail(211, "ORDER_DOES_NOT_EXIST");
        }
        return p;
    }

    private String orderResult(Req r) {
        Pay p = order(r, r.s("ORDER_ID"));
        if (p.status.equals("PENDING")) {
            throw new Fail(212, "ORDER_NOT_READY");
        }
        if (p.status.equals("CANCELLED")) {
            throw new Fail(402, "TRANSACTION_CANCELLED");
        }
        if (p.error != null) {
            throw p.error;
        }
        return p.result != null ? p.result : Xml.ok();
    }

    boolean markPaid(String id) {
        Pay p = find(id);
        if (p == null || p.status.equals("CANCELLED")) {
            return false;
        }
        if (p.status.equals("PENDING")) {
            p.status = "PAID";
            if (p.deliver != null) {
                try {
                    p.result = p.deliver.get();
                } catch (Fail f) {
                    // Nothing could be delivered, so the money stays with the user's account.
                    p.error = f;
                    p.acc.balance += p.amount;
                }
            }
            if (p.onPaid != null) {
                p.onPaid.run();
            }
            p.acc.notices.add(new String[] {String.valueOf(s.next()), "Płatność przyjęta",
                    String.format("Otrzymaliśmy płatność %d,%02d zł (nr %s).", p.amount / 100, p.amount % 100, p.id)});
        }
        return true;
    }

    private String cancelOrder(Req r) {
        Pay p = order(r, r.s("ORDER_ID"));
        if (p.status.equals("PAID")) {
            throw new Fail(407, "ORDER_ALREADY_PAID");
        }
        p.status = "CANCELLED";
        return Xml.ok();
    }

    // ---- top-ups ----

    /** A top-up session: once paid, the amount is credited to the balance. */
    private Pay topUp(Req r, String kind) {
        Account a = r.acc();
        long amount = r.n("AMOUNT");
        if (amount < 100) {
            throw new Fail(21, "AMOUNT_TOO_LOW");
        }
        Pay p = newPay(a, kind, amount);
        p.onPaid = () -> {
            a.balance += amount;
            s.message(a, null, "Doładowanie konta", String.format("Konto doładowano kwotą %d,%02d zł.", amount / 100, amount % 100));
        };
        return p;
    }

    private String newSession(Req r) {
        Account a = r.acc();
        Pay p;
        if (r.p.containsKey("BLIK_CODE")) {
            String code = r.opt("BLIK_CODE");
            if (code == null && a.aliases.isEmpty() || code != null && !code.matches("\\d{6}")) {
                throw new Fail(408, "Nieprawidłowy kod BLIK.");
            }
            p = topUp(r, "BLIK");
            if ("TRUE".equalsIgnoreCase(r.opt("BLIK_ALIAS"))) {
                Runnable credit = p.onPaid;
                p.onPaid = () -> {
                    credit.run();
                    Card alias = new Card();
                    alias.id = s.next();
                    alias.number = "Telefon " + (a.aliases.size() + 1);
                    a.aliases.add(alias);
                };
            }
        } else {
            p = topUp(r, "P24");
            if ("true".equalsIgnoreCase(r.opt("CARD_VERIFY"))) {
                Runnable credit = p.onPaid;
                p.onPaid = () -> {
                    credit.run();
                    Card card = new Card();
                    card.id = s.next();
                    card.number = "**** **** **** " + s.digits(4);
                    card.validTo = Xml.local("MMyy", System.currentTimeMillis() + 3L * 365 * 86400000);
                    card.type = "VISA";
                    a.cards.add(card);
                };
            }
        }
        return Xml.of("PaymentTransaction").v("sessionId", p.id)
                .v("crc", Long.toHexString(Long.parseLong(p.id) * 2654435761L & 0xffffffffL))
                .v("merchantId", MERCHANT_ID).end();
    }

    private String sessionStatus(Req r) {
        Pay p = findOrder(r.acc(), r.s("P24_SESSION_ID"));
        String status = p == null ? "NOT_FOUND" : p.status.equals("PAID") ? "FINISHED"
                : p.status.equals("CANCELLED") ? "ERROR" : "PENDING";
        return Xml.of("PaymentTransactionStatus").v("status", status).end();
    }

    private String removeCard(Req r) {
        Account a = r.acc();
        long id = r.n("CARD_ID");
        if (!a.cards.removeIf(c -> c.id == id)) {
            throw new Fail(405, "CARD_PROBLEM");
        }
        if (isDefault(a, "CARD", id)) {
            a.method = "MELSAVO";
            a.methodCard = null;
        }
        return Xml.ok();
    }

    // ---- PayU cards and deposits ----

    private String deposit(Pay p, int unknownCode) {
        if (p == null) {
            throw new Fail(unknownCode, "PAYU_ORDER_UNKNOWN");
        }
        // A purchase paid with a saved PayU card asks for the card's CVV; other payments for 3-D Secure.
        String status = p.status.equals("PAID") ? "COMPLETED" : p.status.equals("CANCELLED") ? "CANCELED"
                : p.kind.equals("PAYU_CARD") && p.deliver != null ? "WARNING_CONTINUE_CVV" : "WARNING_CONTINUE_3DS";
        return Xml.of("PayUDepositDTO").v("orderId", p.id).v("extOrderId", "EXT-" + p.id).v("amount", p.amount)
                .v("currency", "PLN").v("status", status).v("redirectUri", s.baseUrl() + "pay/3ds/" + p.id).end();
    }

    private String payuCards(Account a, List<PayUCard> cards) {
        return Xml.of("PayUCardsResponse").list("cards", "PayUCardResponse", cards, (x, c) -> x
                .v("id", c.id).v("value", c.token).v("cardNumberMasked", c.masked).v("cardExpirationMonth", c.month)
                .v("cardExpirationYear", c.year).v("brandImageUrl", c.brand).v("preferred", c.preferred)
                .v("status", c.status).v("oneClickTokenActive", "ACTIVE".equals(c.status))
                .v("defaultCard", isDefault(a, "PAYU_CARD", c.id))).end();
    }

    private String payuAddCard(Req r) {
        Account a = r.acc();
        String token = r.s("TOKEN_VALUE");
        if (a.payuCards.stream().anyMatch(c -> c.token.equals(token))) {
            throw new Fail(3201, "Karta jest już zapisana.");
        }
        PayUCard c = new PayUCard();
        c.id = s.next();
        c.token = token;
        c.masked = r.s("CARD_NUMBER_MASKED");
        c.month = r.s("CARD_EXPIRATION_MONTH");
        c.year = r.s("CARD_EXPIRATION_YEAR");
        c.brand = r.opt("BRAND_IMAGE_URL");
        c.status = r.opt("STATUS") == null ? "ACTIVE" : r.opt("STATUS");
        c.preferred = a.payuCards.isEmpty() || "true".equalsIgnoreCase(r.opt("PREFERRED"));
        if (c.preferred) {
            a.payuCards.forEach(o -> o.preferred = false);
            a.method = "PAYU_CARD";
            a.methodCard = c.id;
        }
        a.payuCards.add(c);
        // The app checks the first card of this answer as the one just added, so it leads; the rest follow.
        List<PayUCard> answer = new ArrayList<>(a.payuCards);
        answer.remove(c);
        answer.add(0, c);
        return payuCards(a, answer);
    }

    private String payuRemoveCard(Req r) {
        Account a = r.acc();
        String token = r.s("TOKEN_VALUE");
        PayUCard card = a.payuCards.stream().filter(c -> c.token.equals(token)).findFirst().orElse(null);
        if (card == null) {
            throw new Fail(3202, "Nie znaleziono karty.");
        }
        a.payuCards.remove(card);
        if (isDefault(a, "PAYU_CARD", card.id)) {
            a.method = "MELSAVO";
            a.methodCard = null;
        }
        return defaultMethod(a);
    }

    /** Starts the card check payment of a saved token; the card turns active when it is paid. */
    private String payuInit(Req r) {
        Account a = r.acc();
        String token = r.s("TOKEN");
        PayUCard card = a.payuCards.stream().filter(c -> c.token.equals(token)).findFirst().orElse(null);
        if (card == null) {
            throw new Fail(3202, "Nie znaleziono karty.");
        }
        Pay p = newPay(a, "PAYU_CARD", 100);
        p.ref = token;
        p.onPaid = () -> {
            card.status = "ACTIVE";
            a.balance += p.amount;
        };
        return Xml.of("PayUOrderAcceptedDTO").v("depositId", p.id).v("orderId", p.id).v("extOrderId", "EXT-" + p.id)
                .v("redirectUri", s.baseUrl() + "pay/3ds/" + p.id)
                .obj("status", x -> x.v("statusCode", "WARNING_CONTINUE_3DS").v("severity", "WARNING"))
                .obj("payMethods", x -> x.obj("payMethod", m -> m.v("type", "CARD_TOKEN").v("value", token)))
                .end();
    }

    // ---- carrier billing ----

    private static Integer operatorOf(String mobile) {
        return mobile == null ? null : 1 + (mobile.charAt(mobile.length() - 1) - '0') % 4;
    }

    private static long mobiltekFee(long operatorId) {
        return 20 + 10 * operatorId;
    }

    private String mobiltekRegister(Req r) {
        Account a = r.acc();
        String mobile = r.s("MOBILE").replaceAll("\\D", "");
        if (mobile.length() < 9) {
            throw new Fail(3001, "Nieprawidłowy numer telefonu.");
        }
        a.mobiltekMobile = mobile.length() == 9 ? "48" + mobile : mobile;
        a.mobiltekStatus = "WAITING_FOR_CONFIRMATION";
        s.sendCode(a.login, s.digits(4));
        int op = operatorOf(a.mobiltekMobile);
        return Xml.of("MobiltekRegisterResponseDTO").v("mobile", a.mobiltekMobile).v("operatorId", op)
                .v("mobiltekPrice", mobiltekFee(op)).end();
    }

    private String mobiltekStatute(Req r) {
        long op = r.n("OPERATOR_ID");
        if (op < 1 || op > 4) {
            throw new Fail(3004, "Nieznany operator.");
        }
        return Xml.of("MobiltekStatuteResponseDTO").v("statuteId", 10 + op).v("operatorName", "Sieć " + op)
                .v("operatorLogo", Xml.pattern("operator" + op))
                .v("description", "Opłaty za bilety i parkowanie doliczane są do rachunku telefonu.")
                .v("serviceDescription", "Płatność przez operatora komórkowego")
                .v("paymentHeader", "Zapłać z rachunkiem telefonu").v("fee", mobiltekFee(op))
                .v("url", s.baseUrl() + "pay/statute/" + (10 + op)).end();
    }

    private String mobiltekActivate(Req r) {
        Account a = r.acc();
        if (!"WAITING_FOR_CONFIRMATION".equals(a.mobiltekStatus)) {
            throw new Fail(3005, "Najpierw podaj numer telefonu.");
        }
        if (r.n("STATUTE_ID") != 10 + operatorOf(a.mobiltekMobile)) {
            throw new Fail(3006, "Nieaktualny regulamin operatora.");
        }
        if (!r.s("PIN").equals(s.codes.get(a.login))) {
            throw new Fail(3003, "Nieprawidłowy PIN.");
        }
        a.mobiltekStatus = "ACTIVE";
        s.codes.remove(a.login);
        return Xml.ok();
    }

    // ---- payment pages ----

    /** The pages the app opens for external payments: they wait, then lead to the success URL. */
    String page(String path) {
        String[] part = path.split("/");
        if (part.length < 2) {
            return null;
        }
        if (part[0].equals("statute")) {
            return "<html><body><h3>Regulamin płatności przez operatora</h3><p>Nr " + Xml.esc(part[1]) + "</p></body></html>";
        }
        Pay p = pays.get(part[1]);
        if (p == null) {
            return null;
        }
        String done = List.of("3ds", "payu", "sofort").contains(part[0]) && !p.status.equals("PENDING")
                ? (p.status.equals("PAID") ? doneUrl(part[0]) : "lib.welrilin://paymentError") : null;
        return "<html><head><meta http-equiv=\"refresh\" content=\"" + (done == null ? "2" : "0;url=" + done)
                + "\"></head><body><p>Płatność nr " + p.id + ": "
                + (p.status.equals("PENDING") ? "oczekuje na potwierdzenie operatora." : p.status) + "</p></body></html>";
    }

    private static String doneUrl(String kind) {
        switch (kind) {
            case "payu": return "http://www.payment-return.example/?status=OK";
            case "sofort": return "http://www.app.example/trnok.html";
            default: return "lib.welrilin://paymentFinished";
        }
    }

    /** The logo a PayU method's imageUrl names: its name on a tile of its own colour; null for an unknown method. */
    byte[] logo(String value) {
        for (int i = 0; i < PAYU_METHODS.length; i++) {
            if (PAYU_METHODS[i][1].equals(value)) {
                return Xml.tile(PAYU_METHODS[i][0], java.awt.Color.HSBtoRGB(i / (float) PAYU_METHODS.length, 0.7f, 0.6f));
            }
        }
        return null;
    }
}
