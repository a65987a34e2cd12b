package listeners;

import android.content.Context;

import java.util.List;

/**
 * Receiver of a server task started by tag: startTask sends the request with this listener, which
 * then gets the result (with the tag) or the error.
 */
public interface ServerTaskListener {
    void onResult(Context context, Object data, String taskTag);

    void onError(Context context, Exception e);

    void onMessage(Context context, String message);

    void onContentLoaded(Context context, List mainContent, String currentTimestamp);

    void startTask(Context context, String taskTag);
}
