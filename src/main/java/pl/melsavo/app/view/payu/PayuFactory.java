/*
 * Static helper that returns a new PayUViewModelFactory on each create() call.
 */
package pl.melsavo.app.view.payu;

public abstract class PayuFactory {

    public static final PayUViewModelFactory create() {
        return new PayUViewModelFactory();
    }

}
