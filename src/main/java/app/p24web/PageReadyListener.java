/*
 * Called by P24WebView once loading finishes and scripts are injected.
 */
package app.p24web;

public interface PageReadyListener {

    void onReady();

}
