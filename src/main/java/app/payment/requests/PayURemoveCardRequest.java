/*
 * Names PayURemoveCard, identifying the card by the token value sent under TOKEN_VALUE.
 */
package app.payment.requests;

import request.ApiRequest;

public class PayURemoveCardRequest extends ApiRequest{


    private String tokenValue;

    public PayURemoveCardRequest( String tokenValue){
        this.tokenValue = tokenValue;
    }
    @Override
    protected String getName() {
        return "PayURemoveCard";
    }

    @Override
    protected void fillParams() {

        params.put("TOKEN_VALUE", tokenValue);
    }
}
