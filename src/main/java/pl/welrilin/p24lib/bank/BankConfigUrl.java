/*
 * Builds the bank package download URL from a base URL plus query parameters.
 */
package pl.welrilin.p24lib.bank;

import android.os.Build;
import android.text.TextUtils;

import features.ScriptSupport;
import features.UrlOverrides;
import sdk.SdkInfo;
import pl.welrilin.p24lib.util.RpcConstants;

public class BankConfigUrl {

    private String url;

    private BankConfigUrl(String url) {
        this.url = url;
    }

    private static String resolveBaseUrl() {
        String baseUrlOverride = UrlOverrides.getOverrideUrl();

        // A non-empty override from UrlOverrides replaces the default base from RpcConstants.
        if (TextUtils.isEmpty(baseUrlOverride)) {
            return RpcConstants.BANK_PACKAGE_URL.toString();
        }

        return baseUrlOverride;
    }

    public static BankConfigUrl create(MerchantData merchantData, String configVer) {
        String baseUrl = resolveBaseUrl();
        String sdkVer = SdkInfo.getSdkVersion();
        Boolean isPinningEnabled = ScriptSupport.getSslPinning();
        // Each %s takes its argument's string form: merchantData through toString, and the pinning
        // flag as "true", "false" or "null". For example, configVer "0" yields lib_config_ver=0.
        String url = String.format("%s?lib_config_ver=%s&config_id=%s&os_type=android&os_version=%s&sdk_version=%s&is_ssl_pinning_enabled=%s", baseUrl, configVer, merchantData, Build.VERSION.RELEASE, sdkVer, isPinningEnabled);

        return new BankConfigUrl(url);
    }

    @Override
    public String toString() {
        return url;
    }
}
