/*
 * Marks a Response as an exception when its XML is null or contains the Exception class marker.
 * Otherwise it parses the XML into a ResponseContainer with XmlModelRegistry and exposes the
 * contained NewResponse cast to the type the caller asks for.
 */
package pl.galtaza.operation.model;

import app.support.XmlModelRegistry;

public class ResponseParser {
    private String xmlString;
    private ResponseContainer responseContainer;
    private boolean isException = false;

    public ResponseParser(Response response) {
        xmlString = response.getXmlResponse();
        isException = xmlString == null || xmlString.contains("class=\"Exception\"");
        // Empty XML, a parse failure or a failed cast leaves responseContainer null, and getObject
        // then returns null.
        if (!isException && xmlString.length() > 0) {
            try {
                responseContainer = (ResponseContainer) XmlModelRegistry.parseXml(xmlString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public Integer getExceptionCode() {
        try {
            return Integer.parseInt(AbstractDecorator.getParamValue(xmlString, "code"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * The cast is unchecked, so a wrong T fails where the caller assigns the result rather than
     * inside this method.
     */
    public <T> T getObject() {
        try {
            return (T) responseContainer.getResponse();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public String getXmlResponse() {
        return xmlString;
    }

    public boolean isException() {
        return isException;
    }
}
