/*
 * Sends the locale string given at construction under the LOCALE key.
 */
package request;

public class ChangeLanguageRequest extends ApiRequest {
    private static String localeKey = "LOCALE";
    String locale = null;

    public ChangeLanguageRequest(String locale) {
        this.locale = locale;
    }

    @Override
    protected String getName() {
        return "ChangeLanguage";
    }

    @Override
    protected void fillParams() {
        // A null locale is still put and is written as the text null.
        this.params.put(localeKey, this.locale);
    }
}
