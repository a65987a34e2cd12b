/*
 * JavaScript bridge for the payment page. Its two methods, callable from page script, end the
 * activity with an error code or with success.
 */
package pl.welrilin.p24lib.rpc;

import android.webkit.JavascriptInterface;

import jsbridge.JavascriptBridgeBase;

class RpcWebInterface extends JavascriptBridgeBase {
  private RpcActivity activity;

  RpcWebInterface(RpcActivity rpcActivity) {
    this.activity = rpcActivity;
  }

  @JavascriptInterface
  public void paymentError(String errorCode) {
    this.activity.finishWithError(errorCode);
  }

  @JavascriptInterface
  public void paymentFinished() {
    this.activity.finishWithSuccess();
  }
}
