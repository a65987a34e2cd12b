/*
 * Declares the steps of one OkHttp exchange, in request-then-response order: prepare, write
 * headers, stream the body to an okio Sink, finish, then read headers and open the body as an okio
 * Source.
 */
package app.net.http;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okio.Sink;
import okio.Source;

public interface RequestExchanger {
    void prepareRequest();

    void writeRequestHeaders(Request request);

    Sink createRequestBody(Request request, long contentLength);

    void finishRequest();

    void cancel();

    Response.Builder readResponseHeaders(boolean expectContinue);

    long reportedContentLength(Response response);

    Source openResponseBody(Response response);

    RealConnection getConnection();
}
