/*
 * Describes one route option with an id, name, price, duration, a line input label and a
 * requireLastname flag. compareTo orders options by duration and then by price, so collections of
 * them can be sorted.
 */
package pl.melsavo.app.model.pojo.ldtransport;

import java.io.Serializable;

public class LDTConnection implements Comparable, Serializable {
    private int id;
    private String name;
    private Integer price;
    private String lineInputLabel;
    private Integer duration;
    private boolean requireLastname;

    public LDTConnection() {
    }

    /**
     * Orders shorter duration first, and for equal durations the higher price first. Two
     * LDTConnections compare as 0 only when duration and price are both equal, while any other
     * object compares as 0. Duration and price
     * must be non-null.
     */
    @Override
    public int compareTo(Object o) {
        if (o instanceof LDTConnection) {
            LDTConnection c = (LDTConnection) o;
            if (c.getDuration().equals(this.duration)) {
                // getPrice returns int, so this.price is unboxed and the comparison is by value;
                // with both durations 30, a price of 500 here and 400 in c gives -1, placing this
                // one first.
                if (c.getPrice() == this.price) {
                    return 0;
                }
                if (c.getPrice() < this.price) {
                    return -1;
                }
                return 1;
            } else {
                // With a duration of 30 here and 45 in c, c's duration is larger, so -1 is
                // returned and this shorter connection sorts first.
                if (c.getDuration() > this.duration) {
                    return -1;
                }
                return 1;
            }
        }

        return 0;
    }

    public Integer getDuration() {
        return duration;
    }

    public int getId() {
        return id;
    }

    public String getLineInputLabel() {
        return lineInputLabel;
    }

    public String getName() {
        return name;
    }

    /**
     * Unboxes the Integer field, so calling this while price is null throws NullPointerException.
     */
    public int getPrice() {
        return price;
    }

    public boolean getRequireLastname() {
        return requireLastname;
    }

    /**
     * The Boolean argument is unboxed into the primitive field, so null throws
     * NullPointerException; the constructor leaves the flag false.
     */
    public void setRequireLastname(Boolean requireLastname) {
        this.requireLastname = requireLastname;
    }

    public LDTConnection( int id, String name, Integer price, Integer duration, String lineInputLabel ) {
        this.id = id;
        this.name = name;
        this.price = price;
        this.lineInputLabel = lineInputLabel;
        this.duration = duration;
    }


}
