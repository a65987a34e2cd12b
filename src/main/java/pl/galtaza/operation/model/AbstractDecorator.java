/*
 * Wraps a Response for subclasses and provides a tag lookup that takes the text between the first
 * start tag and the first end tag, so getParamValue on "<a><code>12</code></a>" with "code" gives
 * "12", and it gives null when either tag is missing.
 */
package pl.galtaza.operation.model;

public class AbstractDecorator {
    protected Response response;

    public AbstractDecorator(Response response) {
        this.response = response;
    }

    public static String getParamValue(String xml, String tag) {
        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";
        int startTagIndex = xml.indexOf(startTag);
        int endTagIndex = xml.indexOf(endTag);
        if (startTagIndex != -1 && endTagIndex != -1) {
            return xml.substring(startTagIndex, endTagIndex).replace(startTag, "").replace(endTag, "");
        }
        return null;
    }

    public Response getResponse() {
        return response;
    }
}
