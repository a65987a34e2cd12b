package stub.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import stub.server.StubServer.Account;
import stub.server.StubServer.Fail;
import stub.server.StubServer.Item;
import stub.server.StubServer.Op;
import stub.server.StubServer.Req;

/** The dormant areas: EV charging, bicycle lockers and spa-tax tickets. */
final class ExtraOps {
    private static final long MINUTE = TimeUnit.MINUTES.toMillis(1);

    // ---- charging ----

    /** A charging station: id, name, address, city, latitude, longitude, its EVS ids. */
    record Station(long id, String name, String address, String city, double lat, double lon, List<String> evses) {
    }

    static final class Charge {
        long id, start, end, price, plugged;
        String evs;
        Station station;
        double kWh;
        boolean done;
    }

    private static final List<Station> STATIONS = List.of(
            new Station(1, "Ładowarka Dworcowa", "ul. Kolejowa 1", "Zielonogród", 51.931, 15.521, List.of("ZG*01*1", "ZG*01*2")),
            new Station(2, "Ładowarka Rynek", "Rynek 5", "Nadrzecze", 52.104, 15.611, List.of("NR*02*1")));
    private static final long ENERGY_PRICE = 180;   // grosze per kWh
    private static final long START_FEE = 200;
    private static final double POWER_KW = 11;

    // ---- lockers ----

    /** A locker location: id, city id, city name, name, coordinates, number of boxes. */
    record Place(long id, long city, String cityName, String name, float lat, float lon, int boxes, String code) {
    }

    static final class Booking extends Item {
        Place place;
        int box;
        long from, to, price, openBoxId, extensionId, extensionTo, extensionPrice;
        boolean confirmed, ended, cancelled;

        String nummer() {
            return String.format("%s-%02d", place.code(), box);
        }
    }

    private static final List<Place> PLACES = List.of(
            new Place(1, 1, "Zielonogród", "Dworzec - boksy rowerowe", 51.9312f, 15.5205f, 4, "ZGDW"),
            new Place(2, 1, "Zielonogród", "Park Miejski", 51.9401f, 15.5050f, 2, "ZGPM"),
            new Place(3, 2, "Nadrzecze", "Rynek", 52.1040f, 15.6110f, 3, "NRRY"));
    private static final long MIN_USAGE = 60;  // minutes
    private static final double PER_HOUR = 2.0, PER_DAY = 10.0;

    // ---- spa tax ----

    /** A spa-tax ticket kind: id, category id, name, price, half price, fee (grosze), max days. */
    record Tax(long id, long category, String name, long price, long half, long fee, int maxDays) {
    }

    static final class SpaTicket extends Item {
        Tax tax;
        long bought, from, to, price;
        int persons, halfPersons;
    }

    private static final String SPA = "Uzdrowisko Zdrojowo";
    private static final String[] CATEGORIES = {"Opłata uzdrowiskowa", "Opłata miejscowa"};
    private static final List<Tax> TAXES = List.of(new Tax(1, 1, "Opłata uzdrowiskowa dzienna", 450, 225, 0, 30),
            new Tax(2, 2, "Opłata miejscowa dzienna", 250, 125, 50, 14));

    private final StubServer s;

    ExtraOps(StubServer s) {
        this.s = s;
    }

    void register(Map<String, Op> ops) {
        ops.put("GalnotecFetchLocations", this::chargingLocations);
        ops.put("GalnotecFetchTariff", this::chargingTariff);
        // The last session is reported until a new one starts, COMPLETED once it was stopped; with none yet, an empty
        // COMPLETED status (the charge screen starts a session only after a status answer that is not charging).
        ops.put("GalnotecChargingStatus", r -> r.acc().charge == null ? Xml.of("ChargingStatusContainer")
                .obj("chargingStatus", x -> x.v("status", "COMPLETED")).end()
                : chargeStatus(r.acc().charge.done ? r.acc().charge : current(r.acc())));
        ops.put("GalnotecStartCharging", this::startCharging);
        ops.put("GalnotecStopCharging", r -> stopCharging(r, false));
        ops.put("GalnotecBuy", r -> stopCharging(r, true));
        ops.put("JaltaVikGetLocations", r -> lockerLocations());
        ops.put("JaltaVikGetPriceByLocation", r -> lockerPrice(place(r.n("locationId"))));
        ops.put("JaltaVikInitialReservation", this::reserve);
        ops.put("JaltaVikConfirmReservation", r -> confirm(r, false));
        ops.put("PayUJaltaVikConfirmReservation", r -> confirm(r, true));
        ops.put("JaltaVikGetActiveReservations", r -> reservations(r.acc(), true));
        ops.put("JaltaVikGetArchiveReservations", r -> reservations(r.acc(), false));
        ops.put("JaltaVikOpenBox", this::openBox);
        ops.put("JaltaVikWaitForOpenBox", this::waitForOpenBox);
        ops.put("JaltaVikCheckReservationExtensionDate", this::extensionQuote);
        ops.put("JaltaVikExtendReservation", this::extend);
        ops.put("JaltaVikEndOrCancelReservation", this::endReservation);
        ops.put("FetchBririnexProviders", r -> Xml.of("BririnexProvidersList").list("bririnexProviders",
                "BririnexProvider", List.of(SPA), (x, n) -> x.v("id", 1).v("name", n)).end());
        ops.put("FetchBririnexCategories", this::spaCategories);
        ops.put("BuyBririnexTicket", this::buySpaTicket);
    }

    // ---- charging ----

    private static long meters(double lat1, double lon1, double lat2, double lon2) {
        double dy = (lat2 - lat1) * 111320, dx = (lon2 - lon1) * 111320 * Math.cos(Math.toRadians(lat1));
        return Math.round(Math.sqrt(dx * dx + dy * dy));
    }

    private String evsStatus(String evs) {
        for (Account a : s.accounts.values()) {
            if (a.charge != null && !a.charge.done && a.charge.evs.equals(evs)) {
                return "OCCUPIED";
            }
        }
        return "AVAILABLE";
    }

    private void station(Xml x, Station st, Double lat, Double lon) {
        x.v("id", st.id()).v("name", st.name()).v("address", st.address()).v("city", st.city())
                .v("postalCode", "00-00" + st.id()).v("country", "POL")
                .obj("coordinates", c -> c.v("latitude", st.lat()).v("longitude", st.lon()))
                .v("directions", "Wjazd od strony parkingu").v("owner", "Miasto " + st.city()).v("roaming", false)
                .v("serviceProviderId", st.id()).v("distaceInMeters", lat == null ? null : (float) meters(lat, lon, st.lat(), st.lon()))
                .obj("operator", o -> o.v("name", "Energia Miejska").v("hotline", "+48 500 000 000"))
                .obj("openingTimes", o -> o.v("twentyfourseven", true).strings("regularHours", List.of()))
                .list("evses", "Evs", st.evses(), (e, id) -> e.v("id", id).v("uid", id).v("status", evsStatus(id))
                        .v("physicalReference", id.substring(id.length() - 1)).v("floorLevel", "0").v("vehicleType", "CAR")
                        .strings("capabilities", List.of("REMOTE_START_STOP_CAPABLE"))
                        .list("connectors", "Connector", List.of(id), (c, cid) -> c.v("id", st.id() * 10 + cid.charAt(cid.length() - 1) - '0')
                                .v("standard", "IEC_62196_T2").v("format", "SOCKET").v("powerType", "AC_3_PHASE")
                                .v("maxPower", (int) POWER_KW).v("voltage", 400).v("ampere", 16)
                                .v("status", evsStatus(id)).v("tariffId", "T1")));
    }

    private String chargingLocations(Req r) {
        double lat = r.d("LATITUDE"), lon = r.d("LONGITUDE");
        List<Station> near = new ArrayList<>(STATIONS);
        near.sort((a, b) -> Long.compare(meters(lat, lon, a.lat(), a.lon()), meters(lat, lon, b.lat(), b.lon())));
        return Xml.of("LocationContainer").list("locations", "Location", near, (x, st) -> station(x, st, lat, lon)).end();
    }

    private static Station stationOf(String evs) {
        return STATIONS.stream().filter(st -> st.evses().contains(evs)).findFirst()
                .orElseThrow(() -> new Fail(700, "Nieznany punkt ładowania."));
    }

    private String chargingTariff(Req r) {
        stationOf(r.s("EVS_ID"));
        return Xml.of("PriceComponentContainer").list("priceComponents", "PriceComponentWrapper", List.of(1), (w, i) -> w
                .list("priceComponents", "PriceComponent", List.of(new Object[] {"FLAT", START_FEE, 0},
                        new Object[] {"ENERGY", ENERGY_PRICE, 1}), (c, p) -> c.v("type", p[0]).v("price", p[1]).v("stepSize", p[2]))
                .list("restrictions", "PriceComponentRestriction", List.of(1), (x, j) -> x
                        .strings("dayOfWeek", List.of("monday", "tuesday", "wednesday", "thursday", "friday", "saturday", "sunday"))
                        .v("startTime", "00:00").v("endTime", "23:59"))).end();
    }

    /** The running session, brought up to date: the plug goes in 30 s after the start (or when plugIn says so). */
    private Charge current(Account a) {
        Charge c = a.charge;
        if (c == null || c.done) {
            throw new Fail(702, "NO_CURRENT_TRANSACTION");
        }
        long plugged = c.plugged;
        long now = System.currentTimeMillis();
        c.kWh = now <= plugged ? 0 : Math.round((now - plugged) / 3600000.0 * POWER_KW * 1000) / 1000.0;
        c.price = START_FEE + Math.round(c.kWh * ENERGY_PRICE);
        return c;
    }

    private String chargeStatus(Charge c) {
        long now = System.currentTimeMillis();
        String status = c.done ? "COMPLETED" : now < c.plugged ? "WAITING_FOR_PLUG" : "CHARGING";
        return Xml.of("ChargingStatusContainer").v("currentEvsId", c.evs).obj("location", x -> station(x, c.station, null, null))
                .obj("chargingStatus", x -> x.v("id", c.id).v("status", status).v("startAt", Xml.ts(c.start))
                        .v("completedAt", c.done ? Xml.ts(c.end) : null).v("price", c.price).v("consumption", c.kWh)
                        .v("duration", ((c.done ? c.end : now) - c.start) / 1000)).end();
    }

    private String startCharging(Req r) {
        Account a = r.acc();
        String evs = r.s("EVS_ID");
        Station st = stationOf(evs);
        if (a.charge != null && !a.charge.done) {
            throw new Fail(701, "Trwa już ładowanie.");
        }
        if (!evsStatus(evs).equals("AVAILABLE")) {
            throw new Fail(703, "Punkt ładowania jest zajęty.");
        }
        Charge c = new Charge();
        c.id = s.next();
        c.evs = evs;
        c.station = st;
        c.start = System.currentTimeMillis();
        c.plugged = c.start + 30000;
        c.price = START_FEE;
        a.charge = c;
        return Xml.of("StartChargingContainer").obj("startCharging", x -> x.v("id", c.id).v("success", true)).end();
    }

    /** The driver plugs the cable in now (as the charger reports). */
    void plugIn(Account a) {
        if (a != null && a.charge != null && !a.charge.done) {
            a.charge.plugged = Math.min(a.charge.plugged, System.currentTimeMillis());
        }
    }

    private String stopCharging(Req r, boolean asOrder) {
        Account a = r.acc();
        Charge c = current(a);
        c.done = true;
        c.end = System.currentTimeMillis();
        try {
            String answer = s.payments.charge(a, c.price, () -> chargeStatus(c), asOrder);
            if (asOrder) {
                // The payment side finds the order by the charge id too (the PayU deposit is asked for by it).
                s.payments.lastPay.ref = String.valueOf(c.id);
            }
            return answer;
        } catch (Fail f) {
            c.done = false;
            throw f;
        }
    }

    // ---- lockers ----

    private static Place place(long id) {
        return PLACES.stream().filter(p -> p.id() == id).findFirst().orElseThrow(() -> new Fail(901, "Nieznana lokalizacja."));
    }

    private String lockerLocations() {
        List<Long> cities = PLACES.stream().map(Place::city).distinct().toList();
        return Xml.of("JaltaVikCitiesContainer").list("cities", "JaltaVikCity", cities, (c, id) -> {
            List<Place> in = PLACES.stream().filter(p -> p.city() == id).toList();
            c.v("cityId", id).v("cityName", in.get(0).cityName()).list("locations", "JaltaVikLocation", in, (x, p) -> x
                    .v("locationId", p.id()).v("locationName", p.name()).v("latitude", p.lat()).v("longitude", p.lon()));
        }).end();
    }

    /** One price list for every location (unknown locations are refused by place()). */
    private String lockerPrice(Place p) {
        return Xml.of("JaltaVikPriceContainer").obj("jaltaVikPrice", x -> x.v("success", true)
                .v("minUsageTime", MIN_USAGE).v("perMin", PER_HOUR / 60).v("perHour", PER_HOUR).v("perDay", PER_DAY).v("perWeek", PER_DAY * 5).v("perMonth", PER_DAY * 15)
                .v("perYear", PER_DAY * 120).v("perTicket", 0.0)).end();
    }

    /** Price in grosze: started hours at the hourly rate, at most the daily rate per started day. */
    private static long lockerCost(long from, long to) {
        long minutes = Math.max(MIN_USAGE, (to - from + MINUTE - 1) / MINUTE);
        double byHour = Math.ceil(minutes / 60.0) * PER_HOUR, byDay = Math.ceil(minutes / 1440.0) * PER_DAY;
        return Math.round(Math.min(byHour, byDay) * 100);
    }

    private boolean free(Place p, int box, long from, long to, Booking except) {
        for (Account a : s.accounts.values()) {
            for (Booking b : a.bookings) {
                if (b != except && b.place == p && b.box == box && !b.cancelled && !b.ended && b.from < to && from < b.to) {
                    return false;
                }
            }
        }
        return true;
    }

    private long[] period(Req r) {
        long from = Xml.parse("yyyy-MM-dd HH:mm", r.s("dateFrom")), to = Xml.parse("yyyy-MM-dd HH:mm", r.s("dateTo"));
        if (to <= from || from < System.currentTimeMillis() - 5 * MINUTE) {
            throw new Fail(904, "INVALID_DATES");
        }
        if (to - from < MIN_USAGE * MINUTE) {
            throw new Fail(906, "BELOW_MINIMUM_USAGE_TIME");
        }
        return new long[] {from, to};
    }

    private String reserve(Req r) {
        Account a = r.acc();
        Place p = place(r.n("locationId"));
        long[] period = period(r);
        for (int box = 1; box <= p.boxes(); box++) {
            if (free(p, box, period[0], period[1], null)) {
                Booking b = new Booking();
                s.register(b);
                b.place = p;
                b.box = box;
                b.from = period[0];
                b.to = period[1];
                b.price = lockerCost(b.from, b.to);
                a.bookings.add(b);
                return Xml.of("JaltaVikInitialReservationContainer").obj("jaltaVikInitialReservation", x -> x
                        .v("success", true).v("boxId", p.id() * 100 + b.box).v("bookingId", b.id)
                        .v("price", b.price / 100.0).v("nummer", b.nummer())).end();
            }
        }
        throw new Fail(905, "NO_FREE_BOX");
    }

    private Booking booking(Req r) {
        long id = r.n("bookingId");
        return r.acc().bookings.stream().filter(b -> b.id == id && !b.cancelled).findFirst()
                .orElseThrow(() -> new Fail(902, "Nieznana rezerwacja."));
    }

    private String confirm(Req r, boolean asOrder) {
        Booking b = booking(r);
        if (b.confirmed) {
            throw new Fail(903, "Rezerwacja jest już potwierdzona.");
        }
        String answer = s.payments.charge(r.acc(), b.price, () -> {
            b.confirmed = true;
            return Xml.of("JaltaVikReservationContainer").obj("reservation", x -> x.v("success", true)
                    .v("bookingId", b.id)).end();
        }, asOrder);
        if (asOrder) {
            s.payments.lastPay.ref = String.valueOf(b.id);
        }
        return answer;
    }

    private String reservations(Account a, boolean active) {
        List<Booking> list = a.bookings.stream().filter(b -> b.confirmed && !b.cancelled
                && (b.ended || b.to < System.currentTimeMillis()) != active).toList();
        return Xml.of(active ? "JaltaVikActiveReservationContainer" : "JaltaVikArchiveReservationContainer")
                .list(active ? "activeReservations" : "archiveReservations", "JaltaVikReservation", list, (x, b) -> x
                        .v("id", b.id).v("locationId", b.place.id()).v("price", b.price).v("startDate", Xml.date(b.from))
                        .v("endDate", Xml.date(b.to)).v("expectedEndDate", Xml.date(b.to)).v("nummer", b.nummer())).end();
    }

    private String openBox(Req r) {
        Booking b = booking(r);
        long now = System.currentTimeMillis();
        if (!b.confirmed || b.ended || now < b.from - 15 * MINUTE || now > b.to) {
            throw new Fail(907, "Skrytki nie można teraz otworzyć.");
        }
        b.openBoxId = s.next();
        return Xml.of("JaltaVikOpenBoxContainer").obj("openBox", x -> x.v("success", true).v("bookingId", b.id)
                .v("openBoxId", b.openBoxId)).end();
    }

    /** The box reports the door open as soon as it is asked. */
    private String waitForOpenBox(Req r) {
        long id = r.n("openBoxId");
        for (Account a : s.accounts.values()) {
            for (Booking b : a.bookings) {
                if (a == r.acc() && b.openBoxId == id) {
                    return Xml.of("JaltaVikWaitForOpenBoxContainer").obj("waitForOpenBox", x -> x.v("success", true)
                            .v("boxControlConfirmed", true).v("boxControlConfirmedDateTime", Xml.ts(System.currentTimeMillis()))
                            .v("openBoxId", id).v("waitTime", 0)).end();
                }
            }
        }
        throw new Fail(908, "Nieznane polecenie otwarcia.");
    }

    private String extensionQuote(Req r) {
        Booking b = booking(r);
        long to = Xml.parse("yyyy-MM-dd HH:mm", r.s("extensionDate"));
        if (!b.confirmed || b.ended || to <= b.to) {
            throw new Fail(904, "INVALID_DATES");
        }
        if (!free(b.place, b.box, b.to, to, b)) {
            throw new Fail(905, "Skrytka jest zajęta w tym czasie.");
        }
        b.extensionId = s.next();
        b.extensionTo = to;
        b.extensionPrice = lockerCost(b.from, to) - b.price;
        return Xml.of("JaltaVikReservationExstensionContainer").obj("reservationExtension", x -> x.v("success", true)
                .v("bookingId", b.id).v("extensionId", b.extensionId).v("dateTo", Xml.local("yyyy-MM-dd HH:mm", to))
                .v("price", b.extensionPrice / 100.0)).end();
    }

    private String extend(Req r) {
        Booking b = booking(r);
        if (b.extensionId == 0 || b.extensionId != r.n("extensionId") || !free(b.place, b.box, b.to, b.extensionTo, b)) {
            throw new Fail(910, "Oferta przedłużenia jest nieaktualna.");
        }
        long old = b.price;
        return s.payments.charge(r.acc(), b.extensionPrice, () -> {
            b.to = b.extensionTo;
            b.price = old + b.extensionPrice;
            b.extensionId = 0;
            return Xml.of("JaltaVikPriceDifference").v("oldPrice", old).v("newPrice", b.price).end();
        });
    }

    /** Cancels a reservation that has not started (full refund) or ends it now (refund of unused time). */
    private String endReservation(Req r) {
        Booking b = booking(r);
        long now = System.currentTimeMillis();
        long old = b.price;
        if (b.ended) {
            throw new Fail(911, "Rezerwacja jest już zakończona.");
        }
        if (!b.confirmed || now < b.from) {
            b.cancelled = true;
            b.price = 0;
        } else {
            b.ended = true;
            b.price = Math.min(old, lockerCost(b.from, Math.min(now, b.to)));
            b.to = Math.min(now, b.to);
        }
        if (b.confirmed) {
            r.acc().balance += old - b.price;
        }
        return Xml.of("JaltaVikPriceDifference").v("oldPrice", old).v("newPrice", b.price).end();
    }

    // ---- spa tax ----

    private String spaCategories(Req r) {
        if (r.n("PROVIDER_ID") != 1) {
            throw new Fail(24, "BAD_SERVICE_PROVIDER");
        }
        List<Integer> cats = List.of(1, 2);
        long today = System.currentTimeMillis();
        return Xml.of("BririnexContainer").list("kurtaxesCategories", "BririnexCategory", cats, (c, id) -> c
                .v("id", id).v("name", CATEGORIES[id - 1]).obj("subCategories", z -> { })
                .list("kurtaxes", "Bririnex", TAXES.stream().filter(t -> t.category() == id).toList(), (x, t) -> x
                        .v("id", t.id()).v("bririnexCategoryId", t.category()).v("name", t.name()).v("price", t.price())
                        .v("halfPrice", t.half()).v("fee", t.fee()).v("duration", 1)
                        .v("dateFrom", Xml.local("yyyy-MM-dd", today))
                        .v("dateTo", Xml.local("yyyy-MM-dd", today + TimeUnit.DAYS.toMillis(t.maxDays())))
                        .v("additionalInfoText", "Dzieci i uczniowie płacą połowę.").v("maxDays", t.maxDays()))).end();
    }

    private String buySpaTicket(Req r) {
        Account a = r.acc();
        long id = r.n("BRIRINEX_ID");
        Tax tax = TAXES.stream().filter(t -> t.id() == id).findFirst()
                .orElseThrow(() -> new Fail(201, "Zmieniła się taryfa."));
        int persons = (int) r.n("PERSONS"), half = (int) r.n("HALF_PERSONS"), days = (int) r.n("DAYS");
        if (persons < 0 || half < 0 || persons + half == 0 || days < 1 || days > tax.maxDays()) {
            throw new Fail(106, "Nieprawidłowa liczba osób lub dni.");
        }
        long price = (persons * tax.price() + half * tax.half()) * days + tax.fee();
        return s.payments.charge(a, price, () -> {
            SpaTicket t = new SpaTicket();
            s.register(t);
            t.tax = tax;
            t.bought = t.from = System.currentTimeMillis();
            t.to = t.from + TimeUnit.DAYS.toMillis(days);
            t.price = price;
            t.persons = persons;
            t.halfPersons = half;
            a.spaTickets.add(t);
            return Xml.of("BririnexTicket").v("id", t.id).v("bririnexCategoryName", CATEGORIES[(int) tax.category() - 1])
                    .v("bririnexName", tax.name()).v("validFrom", Xml.ts(t.from)).v("validTo", Xml.ts(t.to))
                    .v("validToTimestamp", t.to).v("timestamp", t.bought).v("price", price - tax.fee()).v("fee", tax.fee())
                    .v("persons", persons).v("halfPersons", half).v("additionalInfoText", SPA)
                    .v("base64Logo", Xml.pattern(SPA)).v("qrCode", Xml.pattern("spa|" + t.id)).end();
        });
    }
}
