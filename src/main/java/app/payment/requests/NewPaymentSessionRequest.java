/*
 * Builds a newPaymentSession request whose parameters depend on which of three constructors ran.
 * The first sets card verification, the second sets a code for BLIK_CODE, and the third also sets
 * the BLIK_ALIAS flag. Fields a constructor leaves alone keep Java defaults, so cardVerify is
 * false and blikCode is null where unset.
 */
package app.payment.requests;

import app.support.CdataUtils;
import request.ApiRequest;

public class NewPaymentSessionRequest  extends ApiRequest{

    private int amount;
    private String email;
    private boolean cardVerify;
    private String blikCode;
    private boolean blikAlias;

    public NewPaymentSessionRequest(int amount, String email, boolean cardVerify) {
        this.amount = amount;
        this.email = email;
        this.cardVerify = cardVerify;
    }

    @Override
    protected String getName() {
        return "newPaymentSession";
    }

    @Override
    protected void fillParams() {

        // These keys are always sent: AMOUNT as decimal text (1500 gives "1500"), the email passed
        // through CdataUtils.wrapCdata, CARD_VERIFY as "true" or "false", and a fixed NEWLIB
        // value.
        params.put("AMOUNT", ""+ amount);
        params.put("E-MAIL", "" + CdataUtils.wrapCdata(email));
        params.put("CARD_VERIFY", "" + cardVerify);
        params.put("NEWLIB", "2.0.8");

        if (blikCode != null) {
            params.put("BLIK_CODE", ""+blikCode);
        }

        // BLIK_ALIAS appears only when the flag is true; false omits the key.
        if (blikAlias) {
            params.put("BLIK_ALIAS", "TRUE");
        }
    }

    public NewPaymentSessionRequest(String blikCode, String email, int amount) {
        this.blikCode = blikCode;
        this.email = email;
        this.amount = amount;
    }

    public NewPaymentSessionRequest(String blikCode, String email, int amount, boolean blikAlias) {
        this.blikCode = blikCode;
        this.email = email;
        this.blikAlias = blikAlias;
        this.amount = amount;
    }
}
