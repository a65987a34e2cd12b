/*
 * Base for server requests. Each subclass supplies an operation name and fills the shared params
 * map, and execute turns them into an XML request, passes it to XmlCipher and wraps the result in
 * a Response. execute clears the map, calls fillParams, adds the common OS and version entries,
 * escapes each entry into a StringParam element, and picks a template by whether a token is given.
 * IOExceptions on that path become the app's own exception types.
 */
package request;

import android.content.Context;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import pl.melsavo.app.exceptions.CheckSumException;
import pl.melsavo.app.exceptions.CheckSumMelsavoException;
import pl.melsavo.app.exceptions.InternetConnectionException;
import pl.melsavo.app.exceptions.MelsavoTimeOutException;
import pl.melsavo.app.exceptions.OrderNotReadyException;
import pl.melsavo.app.exceptions.SystemUnavailableException;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.galtaza.operation.model.Response;
import cipher.XmlCipher;

public abstract class ApiRequest {
    /**
     * Rebuilt on every execute. execute casts each key and value to String, so subclasses must put
     * only Strings.
     */
    protected Map params;
    /**
     * Chooses which XmlCipher method handles a request that carries a token. It is false by
     * default and set through setEncrypted.
     */
    private boolean encrypted;

    public ApiRequest() {
        this.encrypted = false;
        this.params = new HashMap();
    }

    protected abstract String getName();
    protected abstract void fillParams();

    /**
     * A null key or value makes xmlText return null, and string concatenation then writes it as
     * the text null.
     */
    private static String toParam(String key, String value){
        return "<StringParam><name>"+xmlText(key)+"</name>"+"<value>"+xmlText(value)+"</value>"+"</StringParam>";
    }

    /**
     * Returns the value unchanged when it consists only of one or more complete CDATA sections
     * back to back. Any other value has every special character escaped, CDATA markers included:
     * <![CDATA[a]]> is kept because pos ends at 13, its length, while <![CDATA[a]]>x becomes
     * &lt;![CDATA[a]]&gt;x.
     */
    private static String xmlText(String value) {
        if (value == null) {
            return null;
        }
        int pos = 0;
        while (value.startsWith("<![CDATA[", pos)) {
            // 9 is the length of the opening marker, so the search for the closing marker starts
            // after it. An unclosed section stops the scan.
            int end = value.indexOf("]]>", pos + 9);
            if (end < 0) {
                break;
            }
            pos = end + 3;
        }
        // The pos > 0 test keeps plain and empty values out of this early return, so they reach
        // the escaping loop.
        if (pos > 0 && pos == value.length()) {
            return value;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&apos;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public Response execute(String token) throws CheckSumMelsavoException,
            InternetConnectionException, MelsavoTimeOutException,
            OrderNotReadyException, SystemUnavailableException {
        // Clearing first means a reused request object never carries parameters left over from an
        // earlier call.
        params.clear();
        fillParams();
        String name = getName();
        String data = "";
        // This local String shadows the params field, so from here on the map is reached only
        // through this.params.
        String params ="";

        // These are put after fillParams, so they replace any subclass entry with the same key.
        this.params.put("OS_NAME", "ANDROID");
        this.params.put("APP_VERSION", "2.1.33");
        this.params.put("PROTOCOL_VERSION", "28");

        // HashMap iteration order is unspecified, so the StringParam elements can appear in any
        // order.
        for(Object obj: this.params.entrySet()){
            Map.Entry<String, String> entry = (Map.Entry<String, String>)obj;
            params += toParam(entry.getKey(), entry.getValue());
        }

        try {
            String result;
            // With a token, the request carries tId and a fresh random UUID as dId on every call,
            // and the encrypted flag picks between XmlCipher.encrypt and XmlCipher.decrypt.
            // Without a token, both elements are left out and the data is passed to sign.
            if (token != null) {
                data = ("<Request>\n  <name>[NAME]</name>\n"
                        + "  <tId>[TOKEN]</tId>"
                        + "<requestParams>\n    [PARAMS]\n  </requestParams>\n"
                        + "<dId>[DYN_TOKEN]</dId>"
                        + "</Request>")
                        .replace("[NAME]", name)
                        .replace("[PARAMS]", params)
                        .replace("[TOKEN]", token)
                        .replace("[DYN_TOKEN]", UUID.randomUUID().toString());
                result = this.encrypted ? XmlCipher.encrypt(data) : XmlCipher.decrypt(data);
            } else {
                data = ("<Request>\n  <name>[NAME]</name>\n" + "  <requestParams>\n" + "    [PARAMS]\n" + "  </requestParams>\n" + "</Request>").replace("[NAME]", name).replace("[PARAMS]", params);
                result = XmlCipher.sign(data);
            }
            return new Response(result);
        } catch (IOException e) {
            e.printStackTrace();
            // The checks run from the most specific: checksum first, then a missing file, then a
            // socket timeout. Any other IOException is reported as a connection failure.
            if(e instanceof CheckSumException){
                throw new CheckSumMelsavoException("CHECK_SUM_EXCEPTION");
            } else if(e instanceof  FileNotFoundException){
                throw new SystemUnavailableException("SYSTEM_NOT_AVALIABLE");
            } else if(e instanceof SocketTimeoutException){
                // data is assembled before any XmlCipher call, so a timeout on a request whose XML
                // contains FetchResponseByOrder is reported as an order not yet ready instead of a
                // general timeout.
                if(data.contains("FetchResponseByOrder")){
                    throw new OrderNotReadyException("");
                } else {
                    throw new MelsavoTimeOutException("");
                }
            } else {
                throw new InternetConnectionException("CONNECTION_EXCEPTION");
            }
        }
    }

    /**
     * Each call makes a new task around this same request object.
     */
    public RetryingRequestTask createTask(Context context) {
        return new RetryingRequestTask(context, this);
    }

    /**
     * Returns this so the flag can be chained onto construction before execute or createTask.
     */
    public ApiRequest setEncrypted(boolean encrypted) {
        this.encrypted = encrypted;
        return this;
    }
}
