/*
 * Holds one NewResponse, set by constructor or setter, and stays null until one is supplied.
 */
package pl.galtaza.operation.model;

public class ResponseContainer {

    private NewResponse response;

    public NewResponse getResponse() {
        return response;
    }

    public void setResponse(NewResponse response) {
        this.response = response;
    }

    public ResponseContainer() {
    }

    public ResponseContainer(NewResponse response) {
        this.response = response;
    }
}
