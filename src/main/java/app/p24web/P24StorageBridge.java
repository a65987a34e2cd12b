/*
 * In-memory string key-value store exposed to page JavaScript under the name P24Sdk.
 */
package app.p24web;

import android.webkit.JavascriptInterface;

import java.util.HashMap;
import java.util.Map;

public class P24StorageBridge {
    public static String INTERFACE_NAME = "P24Sdk";
    private Map items = new HashMap<>();

    @JavascriptInterface
    public String getItem(String key) {
        String value = (String) items.get(key);
        // Absent keys and stored nulls both come back as an empty string.
        return value != null ? value : "";
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        items.put(key, value);
    }
}
