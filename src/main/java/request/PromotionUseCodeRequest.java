/*
 * Redeems a promotion code. When the code is null, CODE is left out entirely and only the common
 * fields are sent.
 */
package request;

public class PromotionUseCodeRequest extends ApiRequest {
    String code = null;

    public PromotionUseCodeRequest(String code) {
        this.code = code;
    }

    @Override
    protected String getName() {
        return "PromotionUseCode";
    }

    @Override
    protected void fillParams() {
        if(code != null)
            params.put("CODE", code);
    }
}
