/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class GetAccountDataRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "getAccountData";
    }

    @Override
    protected void fillParams() {

    }

}
