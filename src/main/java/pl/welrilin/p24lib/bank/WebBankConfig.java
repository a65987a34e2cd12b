/*
 * A BankConfig that injects one bank's downloaded JavaScript and CSS into a WebView and passes the
 * page the JavaScript interface name to use. Settings are copied from BankConfigData at
 * construction; the script and style text are fetched from BankConfigLoader each time assets are
 * injected. Each injection posts a Runnable to the WebView, so loadUrl runs on the UI thread in
 * the order the calls were posted.
 */
package pl.welrilin.p24lib.bank;

import android.content.Context;
import android.webkit.WebView;

import support.PaymentSettingsStore;
import features.PaymentCapabilityChecker;
import pl.welrilin.p24lib.util.RpcConstants;

public class WebBankConfig implements BankConfig {

    protected static final String commonJsFile = RpcConstants.COMMON_JS_FILE_NAME.toString();
    protected String className;
    /**
     * The Context and the WebView are transient, so a deserialized copy has neither; setWebView
     * restores the WebView.
     */
    protected transient Context context;
    protected String bankId;
    protected String bankParam1;
    protected String urlPrefix;
    protected String altUrlPrefix;
    protected String urlPrefixBackup;
    protected boolean bankFlag1;
    protected boolean bankFlag2;
    protected String interfaceName;
    protected transient WebView webView;

    public WebBankConfig(Context context, WebView webView, BankConfigData params) {
        this.className = WebBankConfig.class.getSimpleName();
        this.context = context;
        this.webView = webView;
        this.bankId = params.getBankId();
        this.bankParam1 = params.getBankParam1();
        this.urlPrefix = params.getUrlPrefix();
        this.altUrlPrefix = params.getAltUrlPrefix();
        this.urlPrefixBackup = params.getUrlPrefix();
        this.bankFlag1 = params.isBankFlag1();
        this.bankFlag2 = params.isBankFlag2();

        // JS_INTERFACE_PREFIX followed directly by the bank id, which gives each bank its own
        // interface name.
        interfaceName = RpcConstants.JS_INTERFACE_PREFIX.toString() + this.bankId;
    }

    private void injectCss(final String content) {
        // Null or empty CSS is skipped, while injectJs skips only null, so empty scripts are still
        // posted.
        if (content != null && !content.equals("")) {
            webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl(String.format(RpcConstants.INSERT_CSS_CONTENT_FORMAT_JS.toString(), content));
                        }
                    }
            );
        }
    }

    private void injectJs(final String content, final boolean injectCommon) {
        if (content != null) {
            webView.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            String jsFormat;

                            // injectCommon only selects which RpcConstants format wraps the
                            // content.
                            if (injectCommon) {
                                jsFormat = RpcConstants.INSERT_JS_CONTENT_FORMAT_JS.toString();
                            } else {
                                jsFormat = RpcConstants.INSERT_JS_CONTENT_FORMAT_JS_2.toString();
                            }

                            final String url = String.format(jsFormat, content);
                            webView.loadUrl(url);
                        }
                    }
            );
        }
    }

    private void injectScripts() {
        // commonJsFile is passed as a bank id, so it is read from js/<name>.js like any bank
        // script.
        String commonJs = BankConfigLoader.getInstance().getJsContent(commonJsFile);
        String bankJs = BankConfigLoader.getInstance().getJsContent(bankId);

        // With bankFlag2 set, the common and bank scripts are joined by a space and injected once
        // through the second format; otherwise they go in two posts, common script first.
        if (bankFlag2) {
            injectJs(commonJs + " " + bankJs, false);
        } else {
            injectJs(commonJs, true);
            injectJs(bankJs, true);
        }
    }

    private void injectCssIfNeeded() {
        // CSS is injected only when the capability checker reports support and the stored settings
        // status is 0.
        if (PaymentCapabilityChecker.isSupported()) {
            if (PaymentSettingsStore.getStatus(context) == 0) {
                String cssContent = BankConfigLoader.getInstance().getCssContent(bankId);
                injectCss(cssContent);
            }
        }
    }

    private void setInterfaceName() {
        webView.post(
                new Runnable() {
                    @Override
                    public void run() {
                        String jsUrl = String.format(RpcConstants.SET_INTERFACE_NAME_FORMAT_JS.toString(), interfaceName);
                        webView.loadUrl(jsUrl);
                    }
                }
        );
    }

    @Override
    public String getBankId() {
        return bankId;
    }

    @Override
    public String getUrlPrefix() {
        return urlPrefix;
    }

    @Override
    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    @Override
    public String getAltUrlPrefix() {
        return altUrlPrefix;
    }


    @Override
    public void injectAssets() {
        // Scripts are posted before CSS, so they run first.
        injectScripts();
        injectCssIfNeeded();
    }

    @Override
    public void bindJsInterface() {
        setInterfaceName();
    }
}
