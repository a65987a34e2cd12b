/*
 * Registration by e-mail. Login, password, captcha id and captcha value are sent on every call;
 * RODO_AGREE is sent only when it was given.
 */
package request;

public class RegisterByMailRequest extends ApiRequest {
    String login;
    String password;
    String captchaId;
    String captchaValue;
    String rodoAgree;

    public RegisterByMailRequest(String login, String password, String captchaId, String captchaValue, String rodoAgree){
        this.login = login;
        this.password = password;
        this.captchaId = captchaId;
        this.captchaValue = captchaValue;
        this.rodoAgree = rodoAgree;
    }

    @Override
    protected String getName() {
        return "RegisterByMail";
    }

    @Override
    protected void fillParams() {
        // These four are put even when null, and a null is written as the text null.
        params.put("LOGIN", this.login);
        params.put("PASSWD", this.password);
        params.put("CAPTCHA_ID", this.captchaId);
        params.put("CAPTCHA_VALUE", this.captchaValue);

        if(rodoAgree != null)
            params.put("RODO_AGREE", rodoAgree);
    }
}
