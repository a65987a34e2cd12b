package stub.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer.Account;
import stub.server.StubServer.Fail;
import stub.server.StubServer.Item;
import stub.server.StubServer.Op;
import stub.server.StubServer.Req;

/**
 * Public transport (providers, tariffs, buying, activation by line or vehicle code, extension,
 * cancellation with refund) and long-distance tickets, plus ConcludeTicket and
 * ReloadPurchasedTickets for both.
 */
final class TransportOps {
    static final String VERSION = "3";
    private static final String SHOWN = "dd.MM.yyyy HH:mm";

    /**
     * A public transport provider; qr: tickets are activated by scanning the vehicle code; online: its tickets are
     * validated online (the app reloads them before showing them, and offers to return them).
     */
    record Provider(int id, String name, long tariffId, boolean qr, String vehiclePrefix, boolean online) {
    }

    /** One ticket of a tariff. form: pairs of form parameter name (the label the app shows) and type. */
    record Desc(int id, int provider, String category, String sub, String name, String type, long price,
                int minutes, List<String> lines, boolean dual, String... form) {
    }

    record Tariff(long id, Provider provider) {
    }

    /** A bought ticket, public transport or long-distance. */
    static final class Ticket extends Item {
        Desc desc;
        int provider, minutes;
        String providerName, name, description, line, dualLine, codeword, hidden, hiddenAnswer, chkId;
        String from, dest, through;
        long price, bought, validFrom, validTo, dualTime;
        boolean notValidated, cancelled, ldt, online;
        final Map<String, String[]> form = new LinkedHashMap<>();   // name -> type, value
    }

    private static final List<Provider> PROVIDERS = List.of(
            new Provider(1, "Zielonogród - komunikacja miejska", 11, false, null, true),
            new Provider(2, "Nadrzecze - linie podmiejskie", 21, true, "NDZ-", false));
    private static final List<String> LINES = List.of("1", "2", "5", "12");
    private static final List<Desc> DESCS = List.of(
            new Desc(101, 1, "Bilety jednorazowe", null, "Bilet 20-minutowy", "NORMAL", 340, 20, null, false),
            new Desc(102, 1, "Bilety jednorazowe", null, "Bilet 20-minutowy ulgowy", "REDUCED", 170, 20, null, false),
            new Desc(103, 1, "Bilety jednorazowe", null, "Bilet 60-minutowy", "NORMAL", 480, 60, null, false),
            new Desc(111, 1, "Bilety okresowe", "Imienne", "Bilet 24-godzinny", "NORMAL", 1500, 1440, null, false,
                    "Nr dokumentu tożsamości", "ADD_CHK_ID"),
            new Desc(112, 1, "Bilety okresowe", "Imienne", "Bilet 7-dniowy", "NORMAL", 4400, 10080, null, false,
                    "Nr dokumentu tożsamości", "ADD_CHK_ID", "Ważny od", "VALIDFROM 14"),
            new Desc(113, 1, "Bilety okresowe", "Na okaziciela", "Bilet 3-dniowy", "NORMAL", 2400, 4320, null, false,
                    "Ważny od", "VALIDFROM 14"),
            new Desc(201, 2, "Bilety na przejazd", null, "Bilet jednorazowy", "NORMAL", 400, 45, LINES, false),
            new Desc(202, 2, "Bilety na przejazd", null, "Bilet jednorazowy ulgowy", "REDUCED", 200, 45, LINES, false),
            new Desc(203, 2, "Bilety na przejazd", null, "Bilet przesiadkowy na dwie linie", "NORMAL", 600, 90, LINES, true),
            // bought in the vehicle: its code (scanned before buying) is sent as the CODE param and starts the ticket
            new Desc(204, 2, "Bilety na przejazd", null, "Bilet kupowany w pojeździe", "NORMAL", 400, 30, null, false,
                    "Kod pojazdu", "CODE"));

    // Long-distance: stations along one route, km from its start.
    private static final String[] STATIONS = {"Zielonogród Dworzec", "Borowina", "Nadrzecze", "Stare Pole"};
    private static final int[] KM = {0, 40, 75, 120};
    private static final String LDT_PROVIDER = "Linie dalekobieżne Zachód";

    private final StubServer s;

    TransportOps(StubServer s) {
        this.s = s;
    }

    void register(Map<String, Op> ops) {
        ops.put("FetchTransportProviders", r -> Xml.of("TransportProvidersList").list("transportProviders",
                "TransportProvider", PROVIDERS, (x, p) -> x.v("id", p.id()).v("name", p.name())).end());
        ops.put("FetchTransportTariff", r -> tariff(provider(r.n("PROVIDER_ID"))));
        ops.put("BuyTransportTicket", this::buy);
        ops.put("ActivateTicket", this::activate);
        ops.put("ValidateTicketByCode", this::validateByCode);
        ops.put("ExtendTicket", this::extend);
        ops.put("FetchTicket", r -> {
            Ticket t = own(r, r.n("TICKET_ID"));
            if (t.cancelled) {
                throw new Fail(210, "TICKET_CANCELLED");
            }
            return container(List.of(t));
        });
        ops.put("CancelTicket", this::cancel);
        ops.put("ConcludeTicket", this::conclude);
        ops.put("ReloadPurchasedTickets", this::reload);
        ops.put("FetchLDTProviders", r -> Xml.of("LDTProviderContainer").list("providers", "LDTProvider",
                List.of(LDT_PROVIDER), (x, n) -> x.v("id", 1).v("name", n).v("base64Logo", Xml.pattern(n))).end());
        ops.put("FetchLDTFromLocations", r -> {
            if (r.n("PROVIDER_ID") != 1) {
                throw new Fail(600, "Nieznany przewoźnik.");
            }
            return locations(0, STATIONS.length, -1);
        });
        ops.put("FetchLDTDestinations", r -> locations(0, STATIONS.length, station(r.n("FROM_ID"))));
        ops.put("FetchLDTViaLocations", r -> {
            int a = station(r.n("FROM_ID")), b = station(r.n("TO_ID"));
            return locations(Math.min(a, b) + 1, Math.max(a, b), -1);
        });
        ops.put("FetchLDTConnections", this::connections);
        ops.put("BuyLDTTicket", this::buyLdt);
    }

    // ---- catalogue ----

    Tariff tariffOf(long providerId) {
        for (Provider p : PROVIDERS) {
            if (p.id() == providerId) {
                return new Tariff(p.tariffId(), p);
            }
        }
        return null;
    }

    private static Provider provider(long id) {
        return PROVIDERS.stream().filter(p -> p.id() == id).findFirst()
                .orElseThrow(() -> new Fail(24, "BAD_SERVICE_PROVIDER"));
    }

    private String tariff(Provider p) {
        Map<String, Map<String, List<Desc>>> cats = new LinkedHashMap<>();
        for (Desc d : DESCS) {
            if (d.provider() == p.id()) {
                cats.computeIfAbsent(d.category(), k -> new LinkedHashMap<>())
                        .computeIfAbsent(d.sub() == null ? "" : d.sub(), k -> new ArrayList<>()).add(d);
            }
        }
        Map<String, String> props = new LinkedHashMap<>();
        props.put("LOGO_VALID_TIME", "20");
        if (p.qr()) {
            props.put("REQUIRE_REFRESH", "true");
            props.put("LINE_NUMBER_QR_SCAN", "true");
            props.put("REQUIRE_QR_VALIDATE", "true");
            props.put("QR_VALIDATE_TIME", "120");        // seconds the scanner waits for the vehicle code
            props.put("QR_VALIDATE_LOCK_TIME", "5");     // minutes buying is locked after leaving it
        }
        Xml x = Xml.of("TransportTariff").v("id", p.tariffId()).v("logo", Xml.pattern(p.name()));
        x.list("ticketCategories", "TicketCategory", cats.entrySet(), (c, e) -> {
            c.v("name", e.getKey());
            List<Desc> direct = e.getValue().getOrDefault("", List.of());
            List<String> subs = new ArrayList<>(e.getValue().keySet());
            subs.remove("");
            c.list("childs", "TicketCategory", subs, (sc, sub) -> sc.v("name", sub).obj("childs", z -> { })
                    .list("transportTicketDescriptions", "TransportTicketDescription", e.getValue().get(sub), this::desc));
            c.list("transportTicketDescriptions", "TransportTicketDescription", direct, this::desc);
        });
        x.list("additionalProperties", "entry", props.entrySet(), (m, e) -> m.v("string", e.getKey()).v("string", e.getValue()));
        return x.end();
    }

    private void desc(Xml x, Desc d) {
        x.v("id", d.id()).v("name", d.name()).v("description", validity(d.minutes()) + ", " + (d.type().equals("NORMAL") ? "normalny" : "ulgowy"))
                // tariff: "U" for a reduced fare, which the app can sort after or before the others
                .v("type", d.type()).v("tariff", d.type().equals("REDUCED") ? "U" : "N").v("price", d.price())
                .v("maxSellCount", 5)
                .v("requirePin", false).v("pinInputTime", 0).v("pinLockTime", 0).v("lockTime", 0);
        if (d.lines() != null) {
            x.v("lineNumberDescription", "Numer linii").strings("availableLines", d.lines()).v("lineInputLabel", "Linia")
                    .v("maxLineLength", 3);
        }
        List<String[]> form = new ArrayList<>();
        for (int i = 0; i < d.form().length; i += 2) {
            form.add(new String[] {d.form()[i], d.form()[i + 1]});
        }
        x.list("formParams", "TicketFormParam", form, (f, p) -> f.v("name", p[0]).v("type", p[1]));
    }

    private static String validity(int minutes) {
        return minutes < 120 ? minutes + " min" : minutes < 2880 ? minutes / 60 + " godz." : minutes / 1440 + " dni";
    }

    // ---- tickets ----

    private void ticketXml(Xml x, Ticket t) {
        x.v("id", t.id).v("providerId", t.provider).v("providerName", t.providerName).v("name", t.name)
                .v("description", t.description).v("lineNumber", t.line).v("price", t.price).v("timestamp", t.bought)
                .v("purchaseTime", Xml.local(SHOWN, t.bought)).v("notValidated", t.notValidated)
                .v("onlineValidated", t.online).v("codeword", t.codeword).v("hiddenCodeword", t.hidden)
                .v("hiddenCodewordAnswer", t.hiddenAnswer).v("additionalChkId", t.chkId)
                .v("qrCode", Xml.pattern(t.id + "|" + t.codeword + "|" + t.validFrom))
                .list("ticketFormParams", "TicketFormParam", t.form.entrySet(), (f, e) -> f
                        .v("name", e.getKey()).v("type", e.getValue()[0]).v("value", e.getValue()[1]))
                .obj("ticketTimeSecuritys", z -> { });
        if (!t.notValidated) {
            x.v("validFrom", Xml.local(SHOWN, t.validFrom)).v("validFromTimestamp", t.validFrom)
                    .v("validToTimestamp", t.validTo).v("validTime", Xml.local(SHOWN, t.validTo));
        } else {
            x.v("validFromTimestamp", 0).v("validTime", validity(t.minutes));
        }
        if (t.desc != null && t.desc.dual()) {
            // dualLine: the second validation asks for its line number
            x.v("dual", true).v("dualLine", t.desc.lines() != null).v("dualLineNumber", t.dualLine);
            if (t.dualLine != null) {
                x.v("dualTimestamp", t.dualTime).v("dualPurchaseTime", Xml.local(SHOWN, t.dualTime));
            }
        }
        if (t.ldt) {
            x.v("fromName", t.from).v("destName", t.dest).v("throughName", t.through);
        }
    }

    private String container(List<Ticket> tickets) {
        return Xml.of("TicketContainer").v("ticketTariffProviderId", tickets.isEmpty() ? 0 : tickets.get(0).provider)
                .list("transportTickets", "TransportTicket", tickets, this::ticketXml).end();
    }

    private Ticket own(Req r, long id) {
        for (Ticket t : r.acc().tickets) {
            if (t.id == id) {
                return t;
            }
        }
        throw new Fail(204, "BAD_TICKET_ID");
    }

    private Ticket newTicket(Account a, int provider, String providerName, String name, long price, int minutes) {
        Ticket t = new Ticket();
        s.register(t);
        t.provider = provider;
        t.providerName = providerName;
        t.name = name;
        t.price = price;
        t.minutes = minutes;
        t.bought = System.currentTimeMillis();
        String letters = "ABCDEFGHJKLMNPRSTUWZ";
        StringBuilder word = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            word.append(letters.charAt(s.random.nextInt(letters.length())));
        }
        t.codeword = word.substring(0, 4);
        t.hidden = String.format("%02d", s.random.nextInt(100));   // digits, as the inspector's code is typed
        t.hiddenAnswer = String.valueOf(Math.floorMod(word.toString().hashCode(), 90) + 10);
        a.tickets.add(t);
        return t;
    }

    private static void start(Ticket t, long from) {
        t.notValidated = false;
        t.validFrom = from;
        t.validTo = from + TimeUnit.MINUTES.toMillis(t.minutes);
    }

    private String buy(Req r) {
        Account a = r.acc();
        long descId = r.n("TICKET_DESC_ID");
        Desc d = DESCS.stream().filter(x -> x.id() == descId).findFirst()
                .orElseThrow(() -> new Fail(201, "Zmieniła się taryfa, pobierz ją ponownie."));
        long amount = r.n("AMOUNT");
        if (amount < 1 || amount > 5) {
            throw new Fail(205, "TOO_MANY_TICKETS");
        }
        String line = r.opt("LINE_NUMBER");
        if (d.lines() != null && (line == null || !d.lines().contains(line))) {
            throw new Fail(207, "BAD_LINE_NUMBER");
        }
        Map<String, String[]> form = new LinkedHashMap<>();
        long from = System.currentTimeMillis();
        for (int i = 0; i < d.form().length; i += 2) {
            String name = d.form()[i], type = d.form()[i + 1];
            String value = r.opt("FORM_PARAM_" + name);
            if (type.equals("ADD_CHK_ID")) {
                if (a.chkId == null) {
                    throw new Fail(202, "ACCOUNT_HAS_NO_ADDITIONAL_ID");
                }
                value = a.chkId;
            }
            if (value == null) {
                throw new Fail(209, "MISSING_TICKET_PARAMS");
            }
            if (type.equals("CODE") && !vehicleCode(provider(d.provider()), value)) {
                throw new Fail(222, "WRONG_QR_CODE");
            }
            if (type.startsWith("VALIDFROM")) {
                long day = Xml.parse("dd.MM.yyyy", value);   // as the app's date field shows it
                long maxDays = Long.parseLong(type.substring(type.indexOf(' ') + 1));
                if (day + TimeUnit.DAYS.toMillis(1) < from || day > from + TimeUnit.DAYS.toMillis(maxDays)) {
                    throw new Fail(209, "MISSING_TICKET_PARAMS");
                }
                from = Math.max(day, from);
            }
            form.put(name, new String[] {type, value});
        }
        Provider p = provider(d.provider());
        long start = from;
        String scanned = form.values().stream().filter(v -> v[0].equals("CODE")).map(v -> v[1]).findFirst().orElse(null);
        return s.payments.charge(a, d.price() * amount, () -> {
            List<Ticket> bought = new ArrayList<>();
            for (int i = 0; i < amount; i++) {
                Ticket t = newTicket(a, p.id(), p.name(), d.name(), d.price(), d.minutes());
                t.desc = d;
                t.description = d.type().equals("NORMAL") ? "normalny" : "ulgowy";
                t.line = line;
                t.chkId = form.values().stream().anyMatch(v -> v[0].equals("ADD_CHK_ID")) ? a.chkId : null;
                t.form.putAll(form);
                t.notValidated = true;
                t.online = p.online();
                if (scanned != null) {
                    t.line = scanned.split("-")[1];
                }
                if (!p.qr() || scanned != null) {
                    start(t, start);
                }
                bought.add(t);
            }
            return container(bought);
        });
    }

    /** Activates a bought ticket on a line, or adds the second line of a two-line ticket. */
    private String activate(Req r) {
        Ticket t = own(r, r.n("TICKET_ID"));
        String line = r.s("LINE_NUMBER");
        if (t.cancelled) {
            throw new Fail(221, "TICKET_CANCELLED");
        }
        if (t.desc == null || t.desc.lines() != null && !t.desc.lines().contains(line)) {
            throw new Fail(207, "BAD_LINE_NUMBER");
        }
        long now = System.currentTimeMillis();
        if (t.notValidated) {
            t.line = line;
            start(t, now);
        } else if (t.desc.dual() && t.dualLine == null && t.validTo > now && !line.equals(t.line)) {
            t.dualLine = line;
            t.dualTime = now;
        } else {
            throw new Fail(220, "TICKET_VALIDATED");
        }
        return container(List.of(t));
    }

    /** Starts tickets with the code scanned in the vehicle: "NDZ-" line "-" vehicle number. */
    private String validateByCode(Req r) {
        String code = r.s("CODE").trim();
        List<Ticket> tickets = new ArrayList<>();
        for (String id : r.s("TICKET_ID").split(",")) {
            try {
                tickets.add(own(r, Long.parseLong(id.trim())));
            } catch (NumberFormatException e) {
                throw new Fail(204, "BAD_TICKET_ID");
            }
        }
        long now = System.currentTimeMillis();
        for (Ticket t : tickets) {
            if (!vehicleCode(provider(t.provider), code)
                    || t.desc.lines() != null && !t.desc.lines().contains(code.split("-")[1])) {
                throw new Fail(222, "WRONG_QR_CODE");
            }
            if (t.cancelled) {
                throw new Fail(221, "TICKET_CANCELLED");
            }
            if (!t.notValidated) {
                throw new Fail(220, "TICKET_VALIDATED");
            }
        }
        for (Ticket t : tickets) {
            t.line = code.split("-")[1];
            start(t, now);
        }
        return container(tickets);
    }

    /** A vehicle code of the provider: its prefix, the line, "-", the vehicle number. */
    private static boolean vehicleCode(Provider p, String code) {
        return p.vehiclePrefix() != null && code.startsWith(p.vehiclePrefix()) && code.split("-").length == 3;
    }

    /** Uses an unused ticket to continue a running one: it starts when the previous one ends. */
    private String extend(Req r) {
        Ticket prev = own(r, r.n("PREVIOUS_TICKET_ID"));
        Ticket t = own(r, r.n("TICKET_ID"));
        long now = System.currentTimeMillis();
        if (prev == t || prev.provider != t.provider || prev.notValidated || prev.cancelled || prev.validTo < now
                || !t.notValidated || t.cancelled) {
            throw new Fail(223, "TICKET_CANT_EXTEND");
        }
        t.line = prev.line;
        start(t, prev.validTo);
        return container(List.of(t));
    }

    /** Returns an unused ticket; its price goes back to the account balance. */
    private String cancel(Req r) {
        Ticket t = own(r, r.n("TICKET_ID"));
        if (t.cancelled) {
            throw new Fail(210, "TICKET_CANCELLED");
        }
        if (!t.notValidated && t.validFrom <= System.currentTimeMillis()) {
            throw new Fail(220, "TICKET_VALIDATED");
        }
        t.cancelled = true;
        r.acc().balance += t.price;
        s.message(r.acc(), t.ldt ? null : t.provider, "Zwrot biletu",
                String.format("%s: zwrot %d,%02d zł.", t.name, t.price / 100, t.price % 100));
        return Xml.ok();
    }

    private String conclude(Req r) {
        List<String[]> pairs = new ArrayList<>();
        if (r.p.containsKey("TICKET_ID")) {
            pairs.add(new String[] {r.s("TICKET_ID"), r.opt("ORDER_ID")});
        }
        for (int i = 0; r.p.containsKey("TICKET_ID_" + i); i++) {
            pairs.add(new String[] {r.s("TICKET_ID_" + i), r.opt("ORDER_ID_" + i)});
        }
        if (pairs.isEmpty()) {
            throw new Fail(21, "MISSING_PARAM TICKET_ID");
        }
        long last = 0;
        for (String[] pair : pairs) {
            last = Long.parseLong(pair[0]);
            Item item = s.items.get(last);
            PaymentOps.Pay order = pair[1] == null ? null : s.payments.findOrder(r.acc(), pair[1]);
            if (item != null) {
                item.concluded = true;
            } else if (last != -1 || order == null) {
                throw new Fail(20, "CONCLUDE_ERROR");
            }
        }
        return Xml.of("TicketConcluded").v("ticketId", last).end();
    }

    /** All tickets of the last 30 days that were not returned. */
    private String reload(Req r) {
        long since = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(30);
        List<Ticket> pt = new ArrayList<>(), ldt = new ArrayList<>();
        for (Ticket t : r.acc().tickets) {
            if (!t.cancelled && t.bought > since) {
                (t.ldt ? ldt : pt).add(t);
            }
        }
        return Xml.of("ReloadedTicketsContainer")
                .obj("transportTicketContainer", x -> x.v("ticketTariffProviderId", 0)
                        .list("transportTickets", "TransportTicket", pt, this::ticketXml))
                .obj("ldtTicketContainer", x -> x.list("tickets", "LDTTicket", ldt, this::ticketXml)).end();
    }

    // ---- long-distance ----

    private static int station(long id) {
        if (id < 1 || id > STATIONS.length) {
            throw new Fail(600, "Nieznana stacja.");
        }
        return (int) id - 1;
    }

    private String locations(int from, int to, int skip) {
        List<Integer> list = new ArrayList<>();
        for (int i = from; i < to; i++) {
            if (i != skip) {
                list.add(i);
            }
        }
        return Xml.of("LDTLocationContainer").list("locations", "LDTLocation", list, (x, i) -> x
                .v("id", i + 1).v("name", STATIONS[i])).end();
    }

    /** Connection id: from, to and via station numbers (0 = none) and the fare (1 normal, 2 reduced). */
    private String connections(Req r) {
        int a = station(r.n("FROM_ID")), b = station(r.n("TO_ID"));
        long via = r.n("VIA_ID", -1);
        if (a == b) {
            throw new Fail(601, "Stacja początkowa i końcowa są takie same.");
        }
        if (via > 0 && !(station(via) > Math.min(a, b) && station(via) < Math.max(a, b))) {
            throw new Fail(602, "Stacja pośrednia nie leży na trasie.");
        }
        List<Integer> fares = List.of(1, 2);
        long viaNo = Math.max(via, 0);
        return Xml.of("LDTConnectionContainer").list("connections", "LDTConnection", fares, (x, f) -> {
            long id = ((a + 1) * 100 + (b + 1) * 10 + viaNo) * 10 + f;
            x.v("id", id).v("name", STATIONS[a] + " - " + STATIONS[b] + (f == 1 ? " (normalny)" : " (ulgowy 50%)"))
                    .v("price", fare(a, b, f)).v("duration", Math.abs(KM[b] - KM[a]) * 60 / 70)
                    .v("requireLastname", true);
        }).end();
    }

    private static long fare(int a, int b, int kind) {
        long price = 500 + Math.abs(KM[b] - KM[a]) * 22L;
        return kind == 1 ? price : price / 2;
    }

    private String buyLdt(Req r) {
        Account a = r.acc();
        long id = r.n("CONNECTION_ID");
        int kind = (int) (id % 10);
        int via = (int) (id / 10 % 10), to = (int) (id / 100 % 10) - 1, from = (int) (id / 1000) - 1;
        if (kind < 1 || kind > 2 || from < 0 || from >= STATIONS.length || to < 0 || to >= STATIONS.length || from == to) {
            throw new Fail(600, "Nieznane połączenie.");
        }
        long amount = r.n("AMOUNT");
        if (amount < 1 || amount > 5) {
            throw new Fail(205, "TOO_MANY_TICKETS");
        }
        String name = r.opt("FULL_NAME");
        if (name == null) {
            throw new Fail(603, "Podaj imię i nazwisko podróżnego.");
        }
        long price = fare(from, to, kind);
        return s.payments.charge(a, price * amount, () -> {
            List<Ticket> bought = new ArrayList<>();
            for (int i = 0; i < amount; i++) {
                Ticket t = newTicket(a, 1, LDT_PROVIDER, "Bilet " + (kind == 1 ? "normalny" : "ulgowy"), price,
                        Math.abs(KM[to] - KM[from]) * 60 / 70 + 180);
                t.ldt = true;
                t.from = STATIONS[from];
                t.dest = STATIONS[to];
                t.through = via > 0 ? STATIONS[via - 1] : null;
                t.description = name.toUpperCase(Locale.ROOT);
                start(t, t.bought);
                bought.add(t);
            }
            return Xml.of("LDTTicketContainer").list("tickets", "LDTTicket", bought, this::ticketXml).end();
        });
    }
}
