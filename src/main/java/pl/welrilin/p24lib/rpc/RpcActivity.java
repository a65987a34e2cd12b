/*
 * Runs one remote request and then a payment web page for it. onCreate shows a loading dialog that
 * cannot be cancelled and starts the RpcTask, which reports back through the RpcCallback methods.
 * A received URL is stored and handed on through prepareWebView; onReady later loads that URL with
 * an RpcWebInterface bridge, and page calls end the activity through finishWithSuccess or
 * finishWithError. A connection failure offers a retry dialog that swaps in a fresh task.
 * onDestroy cancels the current task.
 */
package pl.welrilin.p24lib.rpc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import app.p24web.PageReadyListener;

import helpers.DialogUtil;

import i18n.Strings;

import pl.welrilin.p24lib.bank.MerchantData;
import pl.welrilin.p24lib.base.BaseActivity;

public class RpcActivity extends BaseActivity implements PageReadyListener, RpcTask.RpcCallback {
  private ProgressDialog loadingDialog;
  private String paymentUrl;
  /**
   * Created in the constructor so that onCreate's startTaskIfPending finds a PENDING task;
   * restartTask replaces it.
   */
  private RpcTask rpcTask;

  public RpcActivity() {
    this.rpcTask = new RpcTask(this);
  }

  private MerchantData getMerchantId() {
    return (MerchantData) getIntent().getSerializableExtra("merchantId");
  }

  private void restartTask() {
    // An AsyncTask instance can be executed only once, so a retry needs a new instance; executing
    // the old one again would throw IllegalStateException.
    this.rpcTask = new RpcTask(this);
    startTaskIfPending();
  }

  private void startTaskIfPending() {
    // Only a task that has not yet run is started, so a running or finished task is never executed
    // twice.
    if (this.rpcTask.getStatus() == AsyncTask.Status.PENDING) {
      // The params are null, so the task's one-element array holds null.
      this.rpcTask.startRequest(null);
    }
  }

  void finishWithSuccess() {
    finishWithResult(RpcResult.success());
  }

  void finishWithError(String errorCode) {
    finishWithResult(RpcResult.failure(errorCode));
  }

  void hideLoading() {
    this.loadingDialog.dismiss();
  }

  @Override
  public void onError(String errorCode) {
    finishWithError(errorCode);
  }

  @Override
  public void onReady() {
    loadPaymentPage(this.paymentUrl, new RpcWebInterface(this));
  }

  @Override
  public void onUrlReceived(String url) {
    hideLoading();
    // The URL must be stored before prepareWebView, because onReady reads it from this field.
    this.paymentUrl = url;
    prepareWebView(this, getMerchantId());
  }

  @Override
  protected void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    android.support.v4.media.a_2.a(getIntent().getSerializableExtra("ext_payment_params"));
    this.loadingDialog = new ProgressDialog(this);
    this.loadingDialog.setMessage(Strings.loadingMessage);
    // The back key cannot dismiss it, so the user waits for the URL, an error or the retry dialog.
    this.loadingDialog.setCancelable(false);
    showLoading();
    startTaskIfPending();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // A cancelled AsyncTask does not get onPostExecute, so handleResult does not dispatch to this
    // destroyed activity.
    if (!this.rpcTask.isCancelled()) {
      this.rpcTask.cancel(true);
    }
    // Dismissing here keeps the dialog from outliving its window.
    hideLoading();
  }

  @Override
  public void onConnectionFailed() {
    hideLoading();
    // The failure is posted to the main looper and can arrive after the activity has ended, and a
    // dialog cannot be shown on a finishing or destroyed activity.
    if (!isFinishing() && !isDestroyed()) {
      DialogUtil.showRetryDialog(this, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          RpcActivity.this.restartTask();
        }
      }, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          // The negative choice closes the activity without going through finishWithResult.
          RpcActivity.this.finish();
        }
      });
    }
  }

  void showLoading() {
    this.loadingDialog.show();
  }

  @Override
  public void onPaymentFinished() {
    finishWithSuccess();
  }
}
