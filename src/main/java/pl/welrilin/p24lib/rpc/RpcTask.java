/*
 * Runs one request on a background thread and turns the JSON reply into a single RpcCallback call
 * on the main thread. startRequest wraps the params in an array for doInBackground, which calls
 * doRequest. A String result reaches onPostExecute and then handleResult, which parses it in
 * dispatchResponse. A null result is ignored there, because doRequest has already reported the
 * failure through a main-looper Handler. Each instance runs once.
 */
package pl.welrilin.p24lib.rpc;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import pl.welrilin.p24lib.util.RpcConstants;

class RpcTask extends AsyncTask {
  private final RpcCallback callback;
  /**
   * Bound to the main looper so callbacks posted from the worker thread run on the UI thread.
   */
  private Handler handler;

  public RpcTask(RpcCallback rpcCallback) {
    this.callback = rpcCallback;
    this.handler = new Handler(Looper.getMainLooper());
  }

  /**
   * Reads from the top-level "error" object, not the response object; for
   * {"error":{"errorCode":"X"}} it returns "X".
   */
  private String getErrorCode(JSONObject json) throws JSONException {
    return json.getJSONObject("error").getString("errorCode");
  }

  private void notifyConnectionFailed() {
    // doRequest runs on a worker thread, and the callback shows dialogs, so the call is posted
    // rather than made directly.
    this.handler.post(new Runnable() {
      @Override
      public void run() {
        RpcTask.this.callback.onConnectionFailed();
      }
    });
  }

  protected String doRequest(RpcParams[] rpcParams) {
    try {
      RpcParams params = rpcParams[0];
      // Nothing is sent for the params; every call ends in the failure path.
      throw null;
    } catch (Exception e) {
      e.printStackTrace();
      notifyConnectionFailed();
      // A null result makes handleResult skip dispatch, so the failure is reported only once,
      // through the posted call above.
      return null;
    }
  }

  private void dispatchResponse(String body, RpcCallback rpcCallback) throws JSONException {
    JSONObject json = new JSONObject(body);
    JSONObject response = json.getJSONObject(RpcConstants.RPC_INIT_RESPONSE.toString());
    String action = response.getString(RpcConstants.RPC_INIT_ACTION.toString());
    // Both of these actions carry a "url" field inside the response object.
    if (action.equals(RpcConstants.RPC_INIT_ACTION_1.toString()) || action.equals(RpcConstants.RPC_INIT_ACTION_2.toString())) {
      rpcCallback.onUrlReceived(response.getString("url"));

    } else if (action.equals(RpcConstants.RPC_INIT_ACTION_3.toString())) {
      rpcCallback.onError(getErrorCode(json));

    } else if (action.equals(RpcConstants.RPC_INIT_ACTION_4.toString())) {
      rpcCallback.onPaymentFinished();

    } else {
      // An unrecognised action is treated like a connection failure, which leads to the retry
      // dialog.
      rpcCallback.onConnectionFailed();
    }
  }

  @Override
  protected Object doInBackground(Object[] params) {
    return doRequest((RpcParams[]) params);
  }

  protected void handleResult( String body) {
    super.onPostExecute( body);
    if(body != null){
      try {
        dispatchResponse(body, this.callback);
      } catch (Exception e) {
        e.printStackTrace();
        this.callback.onConnectionFailed();
      }
    }
  }

  void startRequest(RpcParams rpcParams) {
    // doRequest reads only index 0 of this array.
    RpcParams[] paramsArray = {rpcParams};
    // The thread-pool executor lets the task run in parallel rather than queued behind other
    // AsyncTasks on the default serial executor.
    executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, paramsArray);
  }

  @Override
  protected void onPostExecute(Object result) {
    // The result is the String or null that doRequest returns.
    handleResult( (String) result);
  }

  interface RpcCallback {
    void onConnectionFailed();

    void onError(String errorCode);

    void onPaymentFinished();

    void onUrlReceived(String url);
  }
}
