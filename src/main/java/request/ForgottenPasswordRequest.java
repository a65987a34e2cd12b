/*
 * Builds the forgotten-password request for one of two steps: a mobile number with a captcha, or a
 * mobile number with a code and a new password. fillParams sends only the fields that were set, so
 * the no-argument constructor adds nothing of its own.
 */
package request;

public class ForgottenPasswordRequest extends ApiRequest {
    private String mobile = null;
    private String captchaId = null;
    private String captchaCode = null;
    private String code = null;
    private String password = null;

    @Override
    protected String getName() {
        return "ForgottenPassword";
    }

    public ForgottenPasswordRequest(){

    }

    public ForgottenPasswordRequest(String mobile, String captchaId, String captchaCode) {
        this.mobile = mobile;
        this.captchaCode = captchaCode;
        this.captchaId = captchaId;
    }

    /**
     * dummy is never read. It only gives this constructor a signature distinct from the
     * three-String one.
     */
    public ForgottenPasswordRequest(String mobile, String code, String password, boolean dummy) {
        this.code = code;
        this.password = password;
        this.mobile = mobile;
    }

    @Override
    protected void fillParams() {
        if (this.mobile != null)
            params.put("MOBILE", "" + this.mobile);

        // The captcha pair and the code pair are each sent only when both halves are non-null. One
        // half alone is dropped.
        if (this.captchaId != null && this.captchaCode != null) {
            params.put("CAPTCHA_ID", "" + this.captchaId);
            params.put("CAPTCHA_CODE", "" + this.captchaCode);
        }

        if (this.code != null && this.password != null) {
            params.put("CODE", "" + this.code);
            params.put("PASSWORD", "" + this.password);
        }
    }
}
