/*
 * Holds a raw XML response string and reads tag values from it with
 * AbstractDecorator.getParamValue.
 */
package pl.galtaza.operation.model;

public class Response {
    private String xmlResponse;


    public Response(String xmlResponse) {
        this.xmlResponse = xmlResponse;
    }

    /**
     * A missing code tag yields null, which parseInt rejects with NumberFormatException, so the
     * result is 0, while "<code>12</code>" gives 12.
     */
    public Integer getExceptionCode() {
        try {
            return Integer.parseInt(AbstractDecorator.getParamValue(xmlResponse, "code"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getExceptionMessage() {
        return AbstractDecorator.getParamValue(xmlResponse, "message");
    }

    public String getParamValue(String paramName) {
        return AbstractDecorator.getParamValue(xmlResponse, paramName);
    }

    public String getXmlResponse() {
        return xmlResponse;
    }

    /**
     * The null check comes first, so a null response counts as an exception without calling
     * contains.
     */
    public boolean isException() {
        return xmlResponse == null || xmlResponse.contains("class=\"Exception\"");
    }
}
