/*
 * Parameterless request; execute sends only its name and the common fields.
 */
package request;

public class RegisterRequest extends ApiRequest {

    @Override
    protected String getName() {
        return "Register";
    }

    @Override
    protected void fillParams() {

    }
}
