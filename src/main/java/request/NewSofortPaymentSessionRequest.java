/*
 * Opens a payment session, sending the e-mail and the amount exactly as the given strings under
 * E-MAIL and AMOUNT, with no checks or formatting.
 */
package request;

public class NewSofortPaymentSessionRequest extends ApiRequest {

    private String email = null;
    private String amount = null;

    public NewSofortPaymentSessionRequest(String email, String amount) {
        this.email = email;
        this.amount = amount;
    }

    @Override
    protected String getName() {
        return "NewSofortPaymentSession";
    }

    @Override
    protected void fillParams() {
        params.put("E-MAIL", email);
        params.put("AMOUNT", amount);
    }
}
