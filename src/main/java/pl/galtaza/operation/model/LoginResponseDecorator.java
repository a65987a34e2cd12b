/*
 * Wraps a Response and reads its tId tag value, or null when absent.
 */
package pl.galtaza.operation.model;

public class LoginResponseDecorator extends AbstractDecorator {
    public LoginResponseDecorator(Response response) {
        super(response);
    }

    public String gettId() {
        return response.getParamValue("tId");
    }
}
