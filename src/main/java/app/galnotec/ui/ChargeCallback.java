/*
 * Callback for a charge: one status result and a finish signal.
 */
package app.galnotec.ui;

public interface ChargeCallback {

  void onFinished();

  void onResult(int status);
}
