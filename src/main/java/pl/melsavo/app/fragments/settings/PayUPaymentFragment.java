/*
 * Payment screen that opens a PayU session for an amount and payment option from its arguments and
 * shows the returned page in an embedded WebView. onCreateView configures the WebView, reads the
 * arguments and starts a RetryingRequestTask; on success the page URL is loaded and swiping is
 * disabled. A WebViewClient checks each loaded resource for the return address, and on a match
 * sets MainApplicationFragment.firstLaunch and closes through dismissAndNotify. The toolbar back
 * arrow walks the WebView history before closing.
 */
package pl.melsavo.app.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.HttpAuthHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.fragments.main.MainApplicationFragment;
import pl.melsavo.app.model.pojo.PayUPayment;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;

import app.payment.requests.NewPayUPaymentSessionRequest;

public class PayUPaymentFragment extends MelsavoBaseFragment {

    private WebView mWebView;
    private String mAmount;
    private String mPaymentOption;

    /**
     * Both fields are set only when both keys are present. If either key is missing, both keep
     * their earlier values, which are null on first creation, and the request is sent with them.
     */
    private void readArguments() {
        Bundle bundle = this.getArguments();

        if (bundle != null && bundle.containsKey("AMOUNT") &&
                bundle.containsKey("PAYMENT_OPTION")) {
            mAmount = bundle.getString("AMOUNT");
            mPaymentOption = bundle.getString("PAYMENT_OPTION");
        }
    }

    /**
     * Back goes through the WebView history while there is any; once the history is empty, or
     * before the WebView exists, the screen closes through dismissAndNotify.
     */
    private void onBackClicked(View v) {
        if (mWebView != null) {
            if (mWebView.canGoBack())
                mWebView.goBack();
            else
                dismissAndNotify();
        } else {
            dismissAndNotify();
        }
    }

    /**
     * Stops any page still loading before calling the callback's showMessage.
     */
    @Override
    public void dismissAndNotify() {
        if (mWebView != null)
            mWebView.stopLoading();
        this.getCallback().showMessage("");
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar mToolbar, MelsavoSubBar mSubBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.payu_title);

        // Kept in the field so onLoadResource can put the page title on it.
        this.mToolbar = mToolbar;
        mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        mToolbar.setNavigationOnClickListener((v) -> onBackClicked(v));
        this.setupBackArrow(mToolbar);
    }

    /**
     * Hides the progress shown by onCreateView right away; the task shows its own
     * msg_payu_connecting message while it runs. Nothing is requested when the fragment has no
     * activity.
     */
    protected void loadPaymentUrl() {
        hideProgress();

        if (getActivity() != null) {
            NewPayUPaymentSessionRequest request = new NewPayUPaymentSessionRequest(this.mPaymentOption, this.mAmount);
            RetryingRequestTask task = new RetryingRequestTask(getActivity(), request);
            task.setMessageRes(R.string.msg_payu_connecting);
            task.execute();
            task.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object result) {
                    // Any other result type is ignored, which leaves the WebView empty.
                    if (result instanceof PayUPayment) {
                        PayUPayment payUPayment = (PayUPayment) result;
                        mWebView.loadUrl(payUPayment.getUrl());
                        PayUPaymentFragment.this.mAllowSwipe = false;
                    }
                }

                @Override
                public void onEmpty() {

                }

                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inf, ViewGroup group, Bundle savedInstance) {
        showProgress();

        ViewGroup dcv = (ViewGroup) inf.inflate(R.layout.fragment_payu, group, false);

        mWebView = dcv.findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            // Called for every resource the page loads, not only the main document, so a script or
            // image under either return prefix also triggers the match. The title is set after the
            // check for each resource, even after dismissAndNotify has run.
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                // the payment provider redirects back to the app's site once the payment is done
                if (url != null && (url.startsWith("http://www.payment-return.example") || url.startsWith("https://payment-return-alt.example"))) {
                    // Set before dismissAndNotify, so the flag is already true when the callback
                    // runs.
                    MainApplicationFragment.firstLaunch = true;
                    dismissAndNotify();
                }

                mToolbar.setTitle(view.getTitle());
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                super.onReceivedLoginRequest(view, realm, account, args);
            }
        });

        // Text without a declared charset is decoded as UTF-8, and JavaScript is switched on so
        // the page's scripts run.
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);

        this.setHasOptionsMenu(true);

        // The arguments must be read before loadPaymentUrl, which sends mPaymentOption and
        // mAmount. The WebView is set up above for the same reason, because onSuccess loads the
        // page into it.
        readArguments();
        loadPaymentUrl();

        return dcv;
    }

    /**
     * Each of the three item ids must be in the menu, since findItem's result is dereferenced
     * without a null check.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);

        MenuItem search = menu.findItem(R.id.action_search);
        search.setVisible(false);

        MenuItem refresh = menu.findItem(R.id.action_refresh);
        refresh.setVisible(false);

        MenuItem userData = menu.findItem(R.id.user_data_menu_item);
        userData.setVisible(false);
    }
}
