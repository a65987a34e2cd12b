package stub.server;

import java.util.ArrayList;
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
 * Parking: areas and tariffs, prices, starting, extending and finishing tickets, zone lookup,
 * licence plates, city cards, and the barrier lots paid by plate (Parkfield and VillaPro).
 */
final class ParkingOps {
    static final String VERSION = "2";
    static final String MODE = "STANDARD";
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);
    private static final long EXIT_TIME = TimeUnit.MINUTES.toMillis(15);

    record Area(int id, String name, String publicName, int tariffId) {
    }

    /**
     * A subarea. rates: grosze per hour for the 1st, 2nd, ... hour (the last repeats); options:
     * duration, iconType, price, title; box: the zone as south, west, north, east.
     */
    record Sub(int id, int area, String name, String group, int[] rates, Object[][] options, boolean allDay,
               String start, String end, String parkSys, String villaPro, double[] box) {
    }

    static final class Ticket extends Item {
        Sub sub;
        String plate, card;
        int duration;
        long price, start, end;
        boolean finished;
    }

    /** A vehicle inside a barrier lot. */
    static final class Visit extends Item {
        String lot, plate;
        long entered, paidUntil, paid;
    }

    private static final List<Area> AREAS = List.of(new Area(1, "Zielonogród", "Strefa płatnego parkowania", 101),
            new Area(2, "Nadrzecze", "Parkingi miejskie", 201));
    private static final List<Sub> SUBS = List.of(
            new Sub(1011, 1, "Strefa A", "Centrum", new int[] {300, 360, 430, 300}, null, true, "00:00", "23:59",
                    null, null, new double[] {51.935, 15.500, 51.945, 15.515}),
            new Sub(1012, 1, "Strefa B", "Centrum", new int[] {200, 240, 280, 200}, null, false, "08:00", "20:00",
                    null, null, new double[] {51.945, 15.500, 51.955, 15.515}),
            new Sub(1013, 1, "Parking Dworzec", "Parkingi", null, new Object[][] {{60, "1h", 500, "1 godzina"},
                    {180, "3h", 1200, "3 godziny"}, {1440, "infinity", 2500, "Cała doba"}}, true, "00:00", "23:59",
                    null, null, new double[] {51.930, 15.520, 51.934, 15.526}),
            new Sub(2011, 2, "Parking przy ratuszu", "Parkingi z bramką", null, null, true, "00:00", "23:59",
                    "PF-01", null, null),
            new Sub(2012, 2, "Parking Galeria", "Parkingi z bramką", null, null, true, "00:00", "23:59",
                    null, "VP-7", null),
            new Sub(2013, 2, "Strefa nadrzeczna", "Strefa", new int[] {250}, null, true, "00:00", "23:59",
                    null, null, new double[] {52.100, 15.600, 52.110, 15.620}));

    private final StubServer s;
    private final List<Visit> visits = new ArrayList<>();

    ParkingOps(StubServer s) {
        this.s = s;
        // lot.LOT_ID = PLATE@MINUTES_AGO, ...
        for (String key : s.seed.stringPropertyNames()) {
            if (key.startsWith("lot.")) {
                for (String v : s.seed.getProperty(key).split(",")) {
                    String[] pm = v.trim().split("@");
                    enter(key.substring(4), pm[0], Integer.parseInt(pm[1]));
                }
            }
        }
    }

    void enter(String lot, String plate, int minutesAgo) {
        Visit v = new Visit();
        v.lot = lot;
        v.plate = plate(plate);
        v.entered = System.currentTimeMillis() - minutesAgo * MINUTE;
        s.register(v);
        visits.add(v);
    }

    void register(Map<String, Op> ops) {
        ops.put("FetchParkingAreas", r -> Xml.of("ParkingAreasList").list("parkingTariffListElements",
                "ParkingAreaListElement", AREAS, (x, a) -> x.v("id", a.id()).v("basename", a.name())
                        .v("publicName", a.publicName())).end());
        ops.put("FetchParkingTariff", this::tariff);
        ops.put("GetParkingTicketPrice", this::price);
        ops.put("BeginParking", this::begin);
        ops.put("ProlongParking", this::prolong);
        ops.put("FinishParking", this::finish);
        ops.put("GetParkingBufferInfo", this::bufferInfo);
        ops.put("FindCurrentZoneAndServiceProvider", this::zone);
        ops.put("GetLicensePlates", r -> plates(r.acc()));
        ops.put("AddLicensePlate", this::addPlate);
        ops.put("RemoveLicensePlate", this::removePlates);
        ops.put("fetchCityCard", r -> Xml.of("NumberCardResponse").strings("numberCards", r.acc().cityCards).end());
        ops.put("ParkfieldDetailed", this::parkfieldDetails);
        ops.put("ParkfieldPay", this::parkfieldPay);
        ops.put("VillaProGetPriceDetails", this::villaProDetails);
        ops.put("VillaProPay", this::villaProPay);
    }

    // ---- tariff and prices ----

    Area tariffOf(long areaId) {
        return AREAS.stream().filter(a -> a.id() == areaId).findFirst().orElse(null);
    }

    private String tariff(Req r) {
        Area area = tariffOf(r.n("PROVIDER_ID"));
        if (area == null) {
            throw new Fail(107, "PARKING_AREA_FETCH_ERROR");
        }
        List<Sub> subs = SUBS.stream().filter(x -> x.area() == area.id()).toList();
        return Xml.of("ParkingTariff").v("id", area.tariffId()).v("insertDate", Xml.ts(1704067200000L))
                .obj("parkingConfigData", c -> c.list("parkingTariffSubareas", "ParkingTariffSubarea", subs, this::sub))
                .end();
    }

    private void sub(Xml x, Sub b) {
        boolean card = b.rates() != null && b.area() == 1;
        x.v("id", b.id()).v("name", b.name()).v("description", b.allDay() ? "Strefa płatna całą dobę"
                        : "Strefa płatna " + b.start() + "-" + b.end()).v("groupName", b.group())
                .v("withNoOwnTime", b.options() != null).v("minimumPrice", b.rates() == null ? 0 : 100).v("fee", 0)
                .v("minimumDuration", 15).v("maximumDuration", 720).v("startTime", b.start()).v("endTime", b.end())
                .v("freeTime", 0).v("billing", 1).v("maximumPrice", b.rates() == null ? null : cost(b, 720, null))
                .v("taxInfo", "Cena zawiera VAT 23%").v("pricingMode", MODE)
                .v("cardCaption", card ? "Karta mieszkańca (zniżka 50%)" : null)
                .v("cardMaxLength", card ? 8 : 0).v("cardKeyboardType", card ? "NUMERIC" : null)
                .v("hasCustomAreaId", false).v("allDay", b.allDay()).v("nextDayOption", false)
                .v("finishLaterOption", b.id() == 1012).v("cardNeeded", card).v("parkSysId", b.parkSys())
                .v("villaProId", b.villaPro());
        // A zone priced by the hour has no options at all (the app tells the two kinds apart by null)
        if (b.options() != null) {
            x.list("parkingOptions", "ParkingOption", List.of(b.options()), (o, p) -> o.v("duration", p[0])
                    .v("iconType", p[1]).v("price", p[2]).v("title", p[3]));
        }
        // hours 1, 2, 3 ... each with that hour's increment: the app sums the first N prices (also for a favourite
        // option, so an option zone has the hours its options cover)
        List<Integer> hours = new ArrayList<>();
        for (int h = 1; b.rates() != null ? h <= 8 : b.options() != null && upTo(b, h * 60) < Long.MAX_VALUE; h++) {
            hours.add(h);
        }
        x.list("parkingPricings", "ParkingPricing", hours, (o, h) -> o.v("hour", h)
                .v("price", upTo(b, h * 60) - (h == 1 ? 0 : upTo(b, (h - 1) * 60))));
    }

    /** The fee for up to this many minutes: by the hour, or the cheapest option of at most 12 h that covers them. */
    private static long upTo(Sub b, int minutes) {
        if (b.rates() != null) {
            return cost(b, minutes, null);
        }
        long price = Long.MAX_VALUE;
        for (Object[] o : b.options()) {
            if ((int) o[0] >= minutes && (int) o[0] <= 720) {
                price = Math.min(price, (int) o[2]);
            }
        }
        return price;
    }

    /** The fee for a duration: each started hour at its rate, pro rata by minute. */
    private static long cost(Sub b, int minutes, String card) {
        if (b.options() != null) {
            for (Object[] o : b.options()) {
                if ((int) o[0] == minutes) {
                    return (int) o[2];
                }
            }
            throw new Fail(106, "Wybierz jedną z opcji czasu postoju.");
        }
        long sum = 0;
        for (int h = 0; h * 60 < minutes; h++) {
            sum += (long) b.rates()[Math.min(h, b.rates().length - 1)] * Math.min(60, minutes - h * 60);
        }
        long price = Math.max(100, (sum + 30) / 60);
        return card == null ? price : price / 2;
    }

    private static String plate(String text) {
        String p = text == null ? "" : text.toUpperCase(Locale.ROOT).replaceAll("[\\s-]", "");
        if (!p.matches("[A-Z0-9]{4,10}")) {
            throw new Fail(111, "BAD_LICENSE_PLATE");
        }
        return p;
    }

    private Sub subOf(Req r) {
        Area area = AREAS.stream().filter(a -> a.tariffId() == r.n("PARKINGTARIFF_ID")).findFirst()
                .orElseThrow(() -> new Fail(106, "Zmieniła się taryfa, pobierz ją ponownie."));
        long id = r.n("SUBAREA_ID");
        return SUBS.stream().filter(b -> b.id() == id && b.area() == area.id()).findFirst()
                .orElseThrow(() -> new Fail(104, "ZONE_NOT_FOUND"));
    }

    /** Checks a new ticket's request; returns its price. */
    private long check(Sub b, int duration, String card) {
        if (b.options() == null && (duration < 15 || duration > 720)) {
            throw new Fail(106, "Czas postoju musi wynosić od 15 minut do 12 godzin.");
        }
        if (!b.allDay()) {
            String now = Xml.format("HH:mm", Xml.WARSAW, System.currentTimeMillis());
            if (now.compareTo(b.start()) < 0 || now.compareTo(b.end()) >= 0) {
                throw new Fail(105, "FEE_NOT_NEEDED");
            }
        }
        if (card != null && !card.matches("\\d{1,8}")) {
            throw new Fail(106, "Nieprawidłowy numer karty mieszkańca.");
        }
        return cost(b, duration, card);
    }

    private void ticketXml(Xml x, Ticket t) {
        Area a = tariffOf(t.sub.area());
        x.v("id", t.id == 0 ? null : t.id).v("basicName", a.name() + ", " + t.sub.name()).v("licensePlatte", t.plate)
                .v("parkingTariffId", a.tariffId()).v("subareaId", t.sub.id()).v("duration", t.duration)
                .v("price", t.price).v("feePrice", 0).v("validFromDate", Xml.ts(t.start)).v("validToDate", Xml.ts(t.end))
                .v("userInfoMessage", t.card == null ? null : "Zniżka z kartą mieszkańca " + t.card);
    }

    private String ticket(Ticket t) {
        Xml x = Xml.of("ParkingTicket");
        ticketXml(x, t);
        return x.end();
    }

    private String refused(Ticket t, int code, String message) {
        return Xml.of("ExceptionWithTicket").v("code", code).v("message", message)
                .obj("parkingTicket", x -> ticketXml(x, t)).end();
    }

    private Ticket active(Account a, String plate) {
        long now = System.currentTimeMillis();
        for (Ticket t : a.parking) {
            if (!t.finished && t.end > now && (plate == null || plate.equals(t.plate))) {
                return t;
            }
        }
        return null;
    }

    /** The user's last unfinished ticket, expired or not. */
    private Ticket latest(Account a) {
        for (int i = a.parking.size() - 1; i >= 0; i--) {
            if (!a.parking.get(i).finished) {
                return a.parking.get(i);
            }
        }
        return null;
    }

    private String price(Req r) {
        Account a = r.acc();
        int duration = (int) r.n("DURATION");
        Ticket t = new Ticket();
        if (r.opt("PARKINGTARIFF_ID") == null) {
            Ticket current = latest(a);
            if (current == null) {
                throw new Fail(103, "PROLONG_IMPOSSIBLE");
            }
            if (current.end <= System.currentTimeMillis()) {
                return refused(current, 102, "TICKET_EXPIRED");
            }
            if (duration <= current.duration || duration > 720) {
                throw new Fail(103, "PROLONG_IMPOSSIBLE");
            }
            t.sub = current.sub;
            t.plate = current.plate;
            t.card = current.card;
            t.start = current.start;
            t.price = cost(t.sub, duration, t.card) - current.price;
        } else {
            t.sub = subOf(r);
            t.plate = plate(r.s("LICENSE_PLATE"));
            t.card = r.opt("CITY_CARD_NUMBER");
            t.price = check(t.sub, duration, t.card);
            t.start = System.currentTimeMillis();
        }
        t.duration = duration;
        t.end = t.start + duration * MINUTE;
        return ticket(t);
    }

    private String begin(Req r) {
        Account a = r.acc();
        Sub b = subOf(r);
        String plate = plate(r.s("LICENSE_PLATE"));
        String card = r.opt("CITY_CARD_NUMBER");
        int duration = (int) r.n("DURATION");
        Ticket running = active(a, plate);
        if (running != null) {
            return refused(running, 101, "ALREADY_ACTIVE_TICKET");
        }
        long price = check(b, duration, card);
        return s.payments.charge(a, price, () -> {
            Ticket t = new Ticket();
            s.register(t);
            t.sub = b;
            t.plate = plate;
            t.card = card;
            t.duration = duration;
            t.price = price;
            t.start = System.currentTimeMillis();
            t.end = t.start + duration * MINUTE;
            a.parking.add(t);
            if (card != null && !a.cityCards.contains(card)) {
                a.cityCards.add(card);
            }
            return ticket(t);
        });
    }

    private Ticket own(Req r, String key) {
        long id = r.n(key);
        for (Ticket t : r.acc().parking) {
            if (t.id == id) {
                return t;
            }
        }
        throw new Fail(204, "BAD_TICKET_ID");
    }

    private String prolong(Req r) {
        Ticket t = own(r, "TICKET_ID");
        int duration = (int) r.n("DURATION");
        if (t.finished) {
            throw new Fail(109, "PROLONG_ERROR");
        }
        if (t.end <= System.currentTimeMillis()) {
            return refused(t, 102, "TICKET_EXPIRED");
        }
        if (duration <= t.duration || duration > 720 || t.sub.options() != null) {
            throw new Fail(103, "PROLONG_IMPOSSIBLE");
        }
        long total = cost(t.sub, duration, t.card);
        return s.payments.charge(r.acc(), total - t.price, () -> {
            t.duration = duration;
            t.end = t.start + duration * MINUTE;
            t.price = total;
            return ticket(t);
        });
    }

    /** Ends a ticket now or at FINISH_TIME; unused time of a zone ticket goes back to the balance. */
    private String finish(Req r) {
        Ticket t = own(r, "TICKET_ID");
        long now = System.currentTimeMillis();
        if (t.finished) {
            throw new Fail(108, "FINISH_ERROR");
        }
        if (t.end <= now) {
            t.finished = true;
            return refused(t, 102, "TICKET_EXPIRED");
        }
        long at = r.opt("FINISH_TIME") == null ? now : Xml.parse("yyyy-MM-dd HH:mm:ss", r.s("FINISH_TIME"));
        if (at < now - MINUTE || at > t.end) {
            throw new Fail(108, "FINISH_ERROR");
        }
        at = Math.max(at, now);
        int used = (int) Math.max(1, (at - t.start + MINUTE - 1) / MINUTE);
        if (t.sub.options() == null) {
            long price = Math.min(t.price, cost(t.sub, Math.max(used, 15), t.card));
            r.acc().balance += t.price - price;
            if (price < t.price) {
                s.message(r.acc(), t.sub.area(), "Zwrot za parkowanie", String.format(
                        "%s, %s: zwrot %d,%02d zł za niewykorzystany czas.", t.plate, t.sub.name(),
                        (t.price - price) / 100, (t.price - price) % 100));
            }
            t.price = price;
        }
        t.duration = used;
        t.end = at;
        t.finished = true;
        return ticket(t);
    }

    private String bufferInfo(Req r) {
        Ticket t = r.acc().parking.stream().filter(x -> x.id == r.n("PARKING_TICKET_ID")).findFirst().orElse(null);
        Xml x = Xml.of("ParkingBufferContainer").v("containsTicket", t != null);
        if (t != null) {
            long now = System.currentTimeMillis();
            String state = t.finished ? "FINISHED" : t.end <= now ? "EXPIRED" : "BOOKED";
            x.obj("licensePlateInfo", i -> i.v("licensePlate", t.plate).v("state", state).v("paid", true)
                    .v("price", t.price).v("duration", t.duration).v("startTime", Xml.ts(t.start))
                    .v("expectedEndTime", Xml.ts(t.end)).v("transactionId", t.id).v("transactionTime", Xml.ts(t.start)));
        }
        return x.end();
    }

    private String zone(Req r) {
        double lat = r.d("LATITUDE"), lon = r.d("LONGITUDE");
        for (Sub b : SUBS) {
            double[] z = b.box();
            if (z != null && lat >= z[0] && lat < z[2] && lon >= z[1] && lon < z[3]) {
                return Xml.of("CurrentZoneAndServiceProvider").v("serviceProviderId", b.area()).v("subarea", b.name()).end();
            }
        }
        return Xml.of("NotInZone").end();
    }

    // ---- plates ----

    private String plates(Account a) {
        List<Integer> index = new ArrayList<>();
        for (int i = 0; i < a.plates.size(); i++) {
            index.add(i);
        }
        return Xml.of("pl.melsavo.smartgtw.operation.model.response.LicenscePlates").list("plates", "LicensePlate",
                index, (x, i) -> x.v("id", i + 1).v("data", a.plates.get(i))).end();
    }

    private String addPlate(Req r) {
        Account a = r.acc();
        String plate = plate(r.s("LICENSE_PLATE"));
        if (a.plates.contains(plate)) {
            throw new Fail(110, "PLATE_EXISTS");
        }
        a.plates.add(plate);
        return plates(a);
    }

    private String removePlates(Req r) {
        Account a = r.acc();
        List<String> remove = new ArrayList<>();
        for (int i = 0; r.p.containsKey("LICENSE_PLATE_" + i); i++) {
            String plate = plate(r.s("LICENSE_PLATE_" + i));
            if (active(a, plate) != null) {
                throw new Fail(112, "PLATE_HAS_ACTIVE_ORDER");
            }
            remove.add(plate);
        }
        if (remove.isEmpty() || !a.plates.containsAll(remove)) {
            throw new Fail(111, "BAD_LICENSE_PLATE");
        }
        a.plates.removeAll(remove);
        return Xml.ok();
    }

    // ---- barrier lots ----

    private Visit visit(String lot, String plate, int noLot, int noVisit) {
        if (SUBS.stream().noneMatch(b -> lot.equals(b.parkSys()) || lot.equals(b.villaPro()))) {
            throw new Fail(noLot, "Nie znaleziono parkingu " + lot + ".");
        }
        for (int i = visits.size() - 1; i >= 0; i--) {
            Visit v = visits.get(i);
            if (v.lot.equals(lot) && v.plate.equals(plate)) {
                return v;
            }
        }
        throw new Fail(noVisit, "Nie znaleziono postoju pojazdu " + plate + ".");
    }

    /** 4 zł for each started hour after 15 free minutes, less what was paid. */
    private static long due(Visit v, long at) {
        long minutes = (at - v.entered) / MINUTE;
        long total = minutes <= 15 ? 0 : (minutes + 59) / 60 * 400;
        return Math.max(0, total - v.paid);
    }

    private String parkfieldDetails(Req r) {
        Visit v = visit(r.s("DEVICE_IDENTIFIER"), plate(r.s("LICENSE_PLATE")), 611, 612);
        long now = System.currentTimeMillis();
        long toPay = due(v, now);
        // times are epoch milliseconds: leave by leftTime (nothing owed: the end of the free or paid time)
        long leftTime = toPay > 0 ? now + EXIT_TIME : Math.max(v.paidUntil, v.entered + EXIT_TIME);
        return Xml.of("ParkfieldDetailDtoResponse").v("transaction", "T" + v.id).v("ticket", v.id)
                .v("amountToPay", toPay).v("amountTotal", toPay + v.paid).v("from", v.entered).v("to", now)
                .v("leftTime", leftTime).v("paymentTimeout", now + TimeUnit.MINUTES.toMillis(5)).end();
    }

    private String parkfieldPay(Req r) {
        Visit v = visit(visits.stream().filter(x -> ("T" + x.id).equals(r.s("TRANSACTION"))).map(x -> x.lot)
                .findFirst().orElse(""), plate(r.s("LICENSE_PLATE")), 612, 612);
        long to = r.n("TO"), amount = r.n("AMOUNT");
        if (amount < due(v, to) || amount == 0) {
            throw new Fail(614, "Kwota jest za niska.");
        }
        return s.payments.charge(r.acc(), amount, () -> {
            v.paid += amount;
            v.paidUntil = System.currentTimeMillis() + EXIT_TIME;
            return Xml.of("ParkfieldPaymentConfirmDtoResponse").v("transaction", "T" + v.id).v("ticket", v.id)
                    .v("from", v.entered).v("to", to).v("leftTime", v.paidUntil).end();
        }, true);
    }

    private String villaProDetails(Req r) {
        Visit v = visit(r.s("VILLA_PARKING_ID"), plate(r.s("LICENSE_PLATE")), 3600, 3600);
        long now = System.currentTimeMillis();
        long toPay = due(v, now);
        long minutes = (now - v.entered) / MINUTE;
        return Xml.of("TicketVPDtoResponse").v("ticketId", v.id).obj("ticketVPDto", x -> x.v("price", toPay)
                .v("status", toPay == 0 ? 1 : 0).v("timeToLeave", EXIT_TIME / 1000)
                .v("articleClass", 1).v("articleId", 7).v("entryTime", Xml.ts(v.entered))
                // the app leaves by payTime + timeToLeave: the last payment, or the entry while unpaid (free time)
                .v("payTime", Xml.ts(v.paidUntil == 0 ? v.entered : v.paidUntil - EXIT_TIME)).v("currency", "PLN")
                .v("remainingCredit", 0).v("parkingTime", minutes / 60 + " h " + minutes % 60 + " min")).end();
    }

    private String villaProPay(Req r) {
        long id = r.n("TICKET_ID");
        Visit v = visits.stream().filter(x -> x.id == id && x.lot.equals(r.s("VILLA_PARKING_ID"))).findFirst()
                .orElseThrow(() -> new Fail(3600, "Nie znaleziono biletu parkingowego."));
        long amount = due(v, System.currentTimeMillis());
        if (amount == 0) {
            throw new Fail(3600, "Bilet jest już opłacony.");
        }
        return s.payments.charge(r.acc(), amount, () -> {
            v.paid += amount;
            v.paidUntil = System.currentTimeMillis() + EXIT_TIME;
            return Xml.of("TicketPayDtoResponse").obj("ticketPayDTO", x -> x.v("price", amount)
                    .v("timeToLeave", EXIT_TIME / 1000).v("status", 1).v("currency", "PLN")
                    .v("payTime", Xml.ts(System.currentTimeMillis()))).end();
        }, true);
    }
}
