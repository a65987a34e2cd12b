/*
 * Holds one bank's settings, filled by loadParams from a map keyed by RpcConstants names;
 * isIncomplete decides whether the bank is usable.
 */
package pl.welrilin.p24lib.bank;

import java.util.Map;

import pl.welrilin.p24lib.util.RpcConstants;

public class BankConfigData {

    private String bankId;
    private String bankParam1;
    private String urlPrefix;
    private String altUrlPrefix;
    private boolean bankFlag1;
    private boolean bankFlag2;

    public BankConfigData(String bankId) {
        this.bankId = bankId;
    }

    public String getBankId() {
        return bankId;
    }

    /**
     * Values are cast to String; the flags use Boolean.parseBoolean, so a missing key or any text
     * other than "true" in any letter case gives false.
     */
    public void loadParams(Map paramsMap) {
        this.bankParam1 = (String) paramsMap.get(RpcConstants.BANK_PARAM_1.toString());
        this.urlPrefix = (String) paramsMap.get(RpcConstants.BANK_PARAM_2.toString());
        this.altUrlPrefix = (String) paramsMap.get(RpcConstants.BANK_PARAM_3.toString());
        this.bankFlag1 = Boolean.parseBoolean((String) paramsMap.get(RpcConstants.BANK_PARAM_7.toString()));
        this.bankFlag2 = Boolean.parseBoolean((String) paramsMap.get(RpcConstants.BANK_PARAM_8.toString()));
    }

    public String getBankParam1() {
        return bankParam1;
    }

    public String getUrlPrefix() {
        return urlPrefix;
    }

    public String getAltUrlPrefix() {
        return altUrlPrefix;
    }

    public boolean isBankFlag1() {
        return bankFlag1;
    }

    public boolean isBankFlag2() {
        return bankFlag2;
    }

    public boolean isIncomplete() {
        // A bank is incomplete when its id or first parameter is null or empty, or when both
        // prefixes are. One prefix is enough: for example, an empty urlPrefix with altUrlPrefix
        // set counts as complete.
        return bankId == null
                || bankId.equals("")
                || bankParam1 == null
                || bankParam1.equals("")
                || ((urlPrefix == null || urlPrefix.equals("")) && (altUrlPrefix == null || altUrlPrefix.equals("")));

    }
}
