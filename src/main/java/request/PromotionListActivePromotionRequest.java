/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class PromotionListActivePromotionRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "PromotionListActivePromotion";
    }

    @Override
    protected void fillParams() {

    }
}
