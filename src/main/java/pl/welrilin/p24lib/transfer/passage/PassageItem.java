/*
 * Serializable item holding a description, name, number, price, quantity, target amount and
 * targetPosId, each readable through a getter. No setters exist and the constructor sets nothing,
 * so otherwise the ints read 0 and the reference fields null.
 */
package pl.welrilin.p24lib.transfer.passage;

import java.io.Serializable;

public class PassageItem implements Serializable {

    private String description;

    private String name;

    /**
     * Boxed Integer, so unlike the int fields it can be null.
     */
    private Integer number;

    private int price;

    private int quantity;

    private int targetAmount;

    private int targetPosId;

    public PassageItem(){

    }

    public String getDescription() {
        return description;
    }

    public String getName() {
        return name;
    }

    public Integer getNumber() {
        return number;
    }

    public int getPrice() {
        return price;
    }

    public int getQuantity() {
        return quantity;
    }

    public int getTargetAmount() {
        return targetAmount;
    }

    public int getTargetPosId() {
        return targetPosId;
    }
}
