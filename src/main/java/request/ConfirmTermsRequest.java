/*
 * Confirms terms by id, sending the long as a decimal string under the TERMS_ID key.
 */
package request;

public class ConfirmTermsRequest extends ApiRequest {
    String termsKey = "TERMS_ID";
    long termsId;

    public ConfirmTermsRequest(long termsId) {
        this.termsId = termsId;
    }

    @Override
    protected String getName() {
        return "ConfirmTerms";
    }

    @Override
    protected void fillParams() {
        params.put(termsKey, String.valueOf(termsId));
    }
}
