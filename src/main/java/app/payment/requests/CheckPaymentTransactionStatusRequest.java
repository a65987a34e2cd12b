/*
 * Asks for a transaction status by session id: the name is CheckPaymentTransactionStatus, and the
 * id goes under P24_SESSION_ID.
 */
package app.payment.requests;

import request.ApiRequest;

public class CheckPaymentTransactionStatusRequest extends ApiRequest{

    private String sessionId;

    public CheckPaymentTransactionStatusRequest(String sessionId) {

         this.sessionId = sessionId;
    }


    @Override
    protected String getName() {
        return "CheckPaymentTransactionStatus";
    }

    @Override
    protected void fillParams() {
        // String concatenation turns a null id into the text "null".
        params.put("P24_SESSION_ID", "" + sessionId);
    }
}
