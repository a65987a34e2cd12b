/*
 * Describes one parking choice with a duration, a price, a title and an icon type string. It also
 * defines named icon strings from 0h to 12h, plus infinity, minimal and text.
 */
package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;

public class ParkingOption implements Serializable {
    /**
     * The constants are declared out of numeric order, and nothing in this class compares iconType
     * against them; setIconType accepts any string.
     */
    public static final String ICON_10H = "10h";
    public static final String ICON_11H = "11h";
    public static final String ICON_12H = "12h";
    public static final String ICON_1H = "1h";
    public static final String ICON_2H = "2h";
    public static final String ICON_3H = "3h";
    public static final String ICON_4H = "4h";
    public static final String ICON_5H = "5h";
    public static final String ICON_6H = "6h";
    public static final String ICON_7H = "7h";
    public static final String ICON_8H = "8h";
    public static final String ICON_9H = "9h";
    public static final String ICON_H = "0h";
    public static final String ICON_INFINITY = "infinity";
    public static final String ICON_MINIMAL = "minimal";
    public static final String ICON_TEXT = "text";
    /**
     * duration and price are plain ints that default to 0, so an unset option reads as zero rather
     * than null.
     */
    private int duration;
    private String iconType;
    private int price;
    private String title;

    public int getDuration() {
        return this.duration;
    }

    public String getIconType() {
        return this.iconType;
    }

    public int getPrice() {
        return this.price;
    }

    public String getTitle() {
        return this.title;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setIconType(String iconType) {
        this.iconType = iconType;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
