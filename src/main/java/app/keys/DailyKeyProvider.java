package app.keys;

import java.util.Calendar;

public final class DailyKeyProvider {

    public static final DailyKeyProvider instance = new DailyKeyProvider();

    private DailyKeyProvider() {
    }

    // Secret prefix followed by the current day of the month
    public final String getDailyKey() {
        // Uses the default time zone, unpadded: the 7th appends 7, not 07.
        return "YOUR_SECRET_KEY_" + Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

}
