/*
 * OK response wrapping a PromotionPojo array, read and replaced through getpromotionList and
 * setpromotionList, whose lowercase p follows the field name.
 */
package pl.melsavo.app.model.pojo;

import pl.galtaza.operation.model.OK;

public class PromotionContainer extends OK {

    private PromotionPojo[] promotionList;

    public PromotionContainer(PromotionPojo[] promotionList) {
        this.promotionList = promotionList;
    }

    public PromotionPojo[] getpromotionList() {
        return promotionList;
    }

    public void setpromotionList(PromotionPojo[] promotionList) {
        this.promotionList = promotionList;
    }
}
