/*
 * Shows a help page in a WebView. When Constants.firstRun is set it renders an HTML string
 * resource directly. Otherwise it first fetches account data through AccountDataUpdater, then
 * loads a support FAQ page whose query carries the account's internal id and URL-encoded email.
 * Links starting with tel: go to the dialer, and every other link loads inside the same WebView.
 * Back navigation, from the toolbar arrow or dismissAndNotify, steps back through the WebView
 * history and reports to the callback only once there is no page left to go back to.
 */
package pl.melsavo.app.fragments.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.actions.AccountDataUpdater;
import app.callback.ResultCallback;

import pl.melsavo.app.R;
import pl.melsavo.app.fragments.MelsavoBaseFragment;
import pl.melsavo.app.model.pojo.AccountData;
import pl.melsavo.app.utils.Constants;
import pl.melsavo.app.view.MelsavoSubBar;

public class AboutMelsavoFragment extends MelsavoBaseFragment {


    private WebView webView;


    private void onNavigationClick(View v) {
        dismissAndNotify();
    }

    /**
     * Closes only after the in-page history runs out: after following two links, two presses go
     * back and the third notifies the callback with an empty string.
     */
    @Override
    public void dismissAndNotify() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            getCallback().notifyResult(this, "");
        }
    }

    @Override
    protected void setupActionBar(ActionBar actionBar, Toolbar mToolbar, MelsavoSubBar mSubBar) {
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.menu_help);
        }

        if (mToolbar != null) {
            mToolbar.setNavigationIcon(R.drawable.ic_action_arrow_back);
            mToolbar.setNavigationOnClickListener(v -> onNavigationClick(v));
            // Stores the toolbar in the inherited field before setupBackArrow runs on the same
            // instance.
            this.mToolbar = mToolbar;
            this.setupBackArrow(mToolbar);
        }
    }


    /**
     * Runs synchronously at the end of onCreateView, so the progress indicator is hidden before
     * the page or the account data has arrived.
     */
    protected void initContent() {
        hideProgress();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        showProgress();

        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_help, container, false);

        webView = (WebView) view.findViewById(R.id.he_webkit);
        webView.setWebChromeClient(new WebChromeClient());

        //Set web view client with url callback
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // tel: links open the dialer with the number filled in instead of being loaded as
                // a page; ACTION_DIAL needs no call permission.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else {
                    // Loading the URL here and returning true keeps navigation inside this WebView
                    // instead of an external browser.
                    view.loadUrl(url);
                    return true;
                }
            }
        });

        WebSettings webSettings = webView.getSettings();
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setDomStorageEnabled(true);
        webSettings.setJavaScriptEnabled(true);

        // The same flag picks both the help resource and whether a network request is made at all.
        final int helpRes = Constants.firstRun ? R.string.help_html_de : R.string.help_html_pl;

        if (Constants.firstRun) {
            webView.loadDataWithBaseURL(null, getString(helpRes), "text/html; charset=utf-8", "UTF-8", null);

        } else {
            // The FAQ URL needs the account id and email, so account data must be fetched before
            // it can be built.
            AccountDataUpdater.updateAccountData(getActivity(), new ResultCallback() {


                @Override
                public void onSuccess(Object result) {
                    final AccountData accountData = (AccountData) result;

                    loadFaqUrl(accountData);
                }

                @Override
                public void onFailure(Exception e) {
                    webView.loadUrl("https://support.example/pomoc/faq.php?userID=%s&userContact=%s");
                }


                public void loadFaqUrl(AccountData data) {

                    final String url = "https://support.example/pomoc/faq.php?userID=%s&userContact=%s";

                    final String formattedUrl = String.format(url, data.getInternalId(), Uri.encode(data.getEmail()));

                    webView.loadUrl(formattedUrl);

                }

            });
        }

        setHasOptionsMenu(true);
        initContent();
        return view;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Hides actions that belong to other screens; findItem must find these items, or
        // setVisible fails on null.
        menu.setGroupVisible(R.id.group_favorite, false);
        menu.setGroupVisible(R.id.group_parking, false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
    }


}
