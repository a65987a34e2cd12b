/*
 * Second registration step. It sends login, password, mobile and both captcha fields on every
 * call, and RODO_AGREE only when it is non-null.
 */
package request;

public class RegisterStepTwoRequest extends ApiRequest {
    String login = null;
    String mobile = null;
    String password = null;
    String captchaId = null;
    String captchaValue = null;
    String rodoAgree = null;

    @Override
    protected String getName() {
        return "RegisterStepTwo";
    }

    /**
     * The argument order differs from the field order: mobile comes first and login second, so
     * callers must pass the mobile number first.
     */
    public RegisterStepTwoRequest(String mobile, String login, String password, String captchaId, String captchaValue, String rodoAgree) {
        this.mobile = mobile;
        this.login = login;
        this.password = password;
        this.captchaId = captchaId;
        this.captchaValue = captchaValue;
        this.rodoAgree = rodoAgree;
    }


    @Override
    protected void fillParams() {
        // Null values are still put and are written as the text null.
        params.put("LOGIN", login);
        params.put("PASSWD", password);
        params.put("MOBILE", mobile);
        params.put("CAPTCHA_ID", captchaId);
        params.put("CAPTCHA_VALUE", captchaValue);

        if(rodoAgree != null)
            params.put("RODO_AGREE", rodoAgree);
    }
}
