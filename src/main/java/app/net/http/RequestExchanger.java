package app.net.http;

import app.io.RequestBodySink;
import app.io.ResponseBodySource;

import okhttp3.b0_2;
import okhttp3.internal.connection.RealConnection;
import okhttp3.z_2;

/**
 * Splits one HTTP exchange into request-writing and response-reading steps. getConnection exposes
 * the connection these steps use.
 */
public interface RequestExchanger {
    void prepareRequest();

    void writeRequestHeaders(z_2 request);

    RequestBodySink createRequestBody(z_2 request, long contentLength);

    void finishRequest();

    void cancel();

    b0_2.a_2 readResponseHeaders(boolean expectContinue);

    long reportedContentLength(b0_2 response);

    ResponseBodySource openResponseBody(b0_2 response);

    RealConnection getConnection();
}
