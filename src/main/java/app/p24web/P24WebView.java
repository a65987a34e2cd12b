/*
 * A WebView that enables DOM storage, registers the P24Sdk storage bridge and starts loading as
 * soon as it is built. LoadTask shows a loading indicator on the main thread and does its setup
 * work in the background with the application context. It then hides the indicator, installs a
 * P24WebViewClient, injects scripts and tells the PageReadyListener. Until that last step
 * finishes, webClient is null, so reloadPage does nothing and isPluginLoaded returns false.
 */
package app.p24web;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import webview.SdkWebView;
import webview.WebViewScripts;
import progress.LoadingIndicator;
import pl.welrilin.p24lib.bank.b_2;
import pl.welrilin.p24lib.bank.f_2;

public class P24WebView extends SdkWebView {

    private Activity activity;
    private P24WebViewClient webClient;
    private LoadTask loadTask;
    private f_2 config;

    private LoadingIndicator loadingIndicator;
    private PageReadyListener listener;

    public P24WebView(Activity context, PageReadyListener listener, f_2 config) {
        super(context);
        this.activity = context;
        this.listener = listener;
        this.config = config;
        getSettings().setDomStorageEnabled(true);
        addJsBridge();
        loadPage();
    }

    private void addJsBridge() {
        addJavascriptInterface(new P24StorageBridge(), P24StorageBridge.INTERFACE_NAME);
    }

    private void injectScripts() {
        WebViewScripts.inject(this);
    }

    public void reloadPage(boolean check) {
        if (webClient != null) {
            webClient.reloadIfActive(check);
        }
    }

    public boolean isPluginLoaded() {
        return webClient != null && webClient.hasPlugin();
    }

    public void loadPage() {
        // An AsyncTask runs only once, so each call builds a new one; execute must be called from
        // the main thread.
        loadTask = new LoadTask(listener);
        loadTask.execute();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // LoadTask reads this field in its constructor, onPreExecute and onPostExecute, so a load
        // started or finishing after detachment sees null here.
        activity = null;
    }

    private class LoadTask extends AsyncTask<Void, Void, Void> {

        private final PageReadyListener listener;
        private final Context appContext;

        public LoadTask(PageReadyListener listener) {
            this.listener = listener;
            this.appContext = activity.getApplicationContext();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Runs off the main thread and uses the application context captured at construction.
            b_2.b(appContext)
                    .g(config);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            loadingIndicator.hide();
            webClient = new P24WebViewClient(activity, P24WebView.this);
            setWebViewClient(webClient);
            injectScripts();
            listener.onReady();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingIndicator = new LoadingIndicator(activity);
            loadingIndicator.show();
        }
    }
}
