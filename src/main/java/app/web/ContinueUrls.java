package app.web;

/**
 * The address PayU returns to after a 3-D Secure authorization; the payment screens treat it as
 * the end of the web flow.
 */
public abstract class ContinueUrls {

    private static final String CONTINUE_URL = "http://www.payment-return.example";

    public static String getContinueUrl() {
        return CONTINUE_URL;
    }
}
