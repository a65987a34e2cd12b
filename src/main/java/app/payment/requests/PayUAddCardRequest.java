/*
 * Sends PayUAddCard with seven constructor strings: expiry month and year, masked number,
 * preferred flag, brand image URL, status and token. Each is kept unchanged in its own field and
 * written under its own key by fillParams.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayUAddCardRequest extends ApiRequest{
        private String cardExpirationMonth;
        private String cardExpirationYear;
        private String cardNumberMasked;
        private String preferred;
        private String brandImageUrl;
        private String status;
        private String tokenValue;


    public PayUAddCardRequest(String cardExpirationMonth, String cardExpirationYear, String cardNumberMasked,
                              String preferred, String brandImageUrl, String status, String tokenValue) {
        this.cardExpirationMonth = cardExpirationMonth;
        this.cardExpirationYear = cardExpirationYear;
        this.cardNumberMasked = cardNumberMasked;
        this.preferred = preferred;
        this.brandImageUrl = brandImageUrl;
        this.status = status;
        this.tokenValue = tokenValue;
    }

    @Override
    protected String getName() {
        return "PayUAddCard";
    }

    @Override
    protected void fillParams() {
        // Values go in as given, with no validation, formatting or null check, so getting each
        // value's format right is the caller's job.
        params.put("CARD_EXPIRATION_MONTH", cardExpirationMonth);
        params.put("CARD_EXPIRATION_YEAR", cardExpirationYear);
        params.put("CARD_NUMBER_MASKED", cardNumberMasked);
        params.put("PREFERRED", preferred);
        params.put("BRAND_IMAGE_URL", brandImageUrl);
        params.put("STATUS", status);
        params.put("TOKEN_VALUE", tokenValue);
    }
}
