package pl.melsavo.app.model.pojo.parking;

import java.io.Serializable;
import java.util.List;

import pl.galtaza.operation.model.OK;

/**
 * Answer to fetchCityCard: the user's stored city/resident card numbers, possibly none.
 */
public class NumberCardResponse extends OK implements Serializable {

    private List<String> numberCards;

    public List<String> getNumberCards() {
        return numberCards;
    }

    public void setNumberCards(List<String> numberCards) {
        this.numberCards = numberCards;
    }
}
