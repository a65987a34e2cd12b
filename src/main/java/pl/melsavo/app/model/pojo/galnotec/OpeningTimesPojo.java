/*
 * Holds a site's opening times as a list of regular-hour strings and a round-the-clock flag. The
 * flag defaults to false, and nothing here reconciles it with the list.
 */
package pl.melsavo.app.model.pojo.galnotec;

import java.io.Serializable;
import java.util.List;

public class OpeningTimesPojo implements Serializable {
    private List<String> regularHours;
    private boolean twentyfourseven;

    public List<String> getRegularHours() {
        return regularHours;
    }

    public boolean isTwentyfourseven() {
        return twentyfourseven;
    }

    public void setRegularHours(List<String> regularHours) {
        this.regularHours = regularHours;
    }

    public void setTwentyfourseven(boolean twentyfourseven) {
        this.twentyfourseven = twentyfourseven;
    }
}
