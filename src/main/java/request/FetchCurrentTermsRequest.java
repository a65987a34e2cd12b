/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class FetchCurrentTermsRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "FetchCurrentTerms";
    }

    @Override
    protected void fillParams() {

    }
}
