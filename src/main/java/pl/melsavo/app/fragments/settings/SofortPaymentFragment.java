/*
 * Shows a payment page in a WebView. onCreateView sets up the WebView, reads the user email and
 * amount from the arguments, and starts a retrying request for a new payment session. On success,
 * the session's commit URL is loaded into the WebView. While pages load, each resource URL becomes
 * the toolbar title, and loading one fixed completion URL ends the flow through dismissAndNotify.
 * The toolbar back arrow steps back through the WebView history before it leaves the flow.
 */
package pl.melsavo.app.fragments.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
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

import dialogs.DialogUtils;

import request.NewSofortPaymentSessionRequest;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.SofortTransaction;
import pl.melsavo.app.model.pojo.SofortTransactionContainer;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.view.MelsavoSubBar;

public class SofortPaymentFragment extends MelsavoBaseFragment {

    private WebView mWebView;

    private String mUserEmail;
    private String mAmount;

    /**
     * Both keys must be present. If either is missing, neither field is set, and the session
     * request is later built with null email and amount.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args != null && args.containsKey("USER_EMAIL") && args.containsKey("AMOUNT")) {
            mUserEmail = args.getString("USER_EMAIL");
            mAmount = args.getString("AMOUNT");
        }
    }

    /**
     * Goes one page back while the WebView has history. It leaves through dismissAndNotify only
     * when there is no history or the WebView was never created.
     */
    private void handleBack(View view) {
        if (mWebView != null) {
            if (mWebView.canGoBack())
                mWebView.goBack();
            else
                dismissAndNotify();
        } else
            dismissAndNotify();
    }

    @Override
    public void dismissAndNotify() {
        // Stops any page still loading before the callback is notified, so the page does not keep
        // loading after the flow ends.
        if (mWebView != null) {
            mWebView.stopLoading();
        }
        getCallback().showMessage("");
    }

    @Override
    protected void setupActionBar(final ActionBar actionBar, Toolbar toolbar, MelsavoSubBar subbar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.klarna_title);

        mToolbar = toolbar;
        mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
        mToolbar.setNavigationOnClickListener(view -> handleBack(view));
        setupBackArrow(mToolbar);
    }

    protected void loadSofortTransaction() {
        hideProgress();
        // Without an attached activity, no request is made and the WebView stays empty.
        if (getActivity() != null) {
            NewSofortPaymentSessionRequest request = new NewSofortPaymentSessionRequest(mUserEmail, mAmount);
            RetryingRequestTask task = new RetryingRequestTask(getActivity(),
                    request);
            task.setMessageRes(R.string.msg_klarna_connecting);
            task.execute();
            task.setListener(new AbstractAsyncTask.TaskListener() {
                @Override
                public void onSuccess(Object data) {
                    // The result is cast to SofortTransactionContainer, and its transaction's
                    // commit URL becomes the WebView's first page.
                    SofortTransaction sofortTransaction = ((SofortTransactionContainer) data).getSofortTransaction();
                    mWebView.loadUrl(sofortTransaction.getCommitUrl());
                }

                @Override
                public void onFailure(Exception e) {

                }

                @Override
                public void onEmpty() {

                }
            });
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showProgress();
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_sofort, container, false);
        mWebView = (WebView) rootView.findViewById(R.id.webview);

        // onLoadResource runs for every resource, sub-resources included, so the completion URL is
        // detected however it is loaded.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);

                if (url != null) {
                    // This is an exact string match: an added query string, or the same page over
                    // https, does not trigger dismissal.
                    if (url.equals("http://www.app.example/trnok.html")) {
                        dismissAndNotify();
                    }
                }
                // Runs for every resource, including after the completion URL, and needs mToolbar
                // to have been set by setupActionBar.
                mToolbar.setTitle(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (url != null) {
                    // handlePageFinished needs the activity, so it is skipped once the fragment is
                    // detached.
                    if (getActivity() != null) {
                        DialogUtils.handlePageFinished(getActivity(), url);
                    }
                }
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

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setJavaScriptEnabled(true);

        // Required for onPrepareOptionsMenu to be called so it can hide the host's menu items.
        setHasOptionsMenu(true);

        // Order matters: the arguments must be read before loadSofortTransaction builds its
        // request from mUserEmail and mAmount.
        readArguments();
        loadSofortTransaction();

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);

        // findItem returns null for an id the menu lacks, so these three items must exist in the
        // menu or this line throws.
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.user_data_menu_item).setVisible(false);
    }
}
