/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class AmountCheckRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "AmountCheck";
    }

    @Override
    protected void fillParams() {
    }
}
