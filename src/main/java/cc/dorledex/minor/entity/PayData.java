/*
 * Carries the values for starting a payment: display text, an app id, a prepay id, a partner id, a
 * package value, a nonce, a timestamp and a sign, plus approval, return and cancel URLs. Every
 * field can be set, but only the text, app id, prepay id and sign have getters here. No field is
 * checked or computed in this class, so each stays null until set.
 */
package cc.dorledex.minor.entity;

public class PayData {
    private String text;
    private String appId;
    private String prepayId;
    private String partnerId;
    private String packageValue;
    private String nonceStr;
    /**
     * The timestamp is kept as a string, not as a number.
     */
    private String timestamp;
    private String sign;
    private String approvalUrl;
    private String returnUrl;
    private String cancelUrl;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public void setPackageValue(String packageValue) {
        this.packageValue = packageValue;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public void setApprovalUrl(String approvalUrl) {
        this.approvalUrl = approvalUrl;
    }

    public void setReturnUrl(String returnUrl) {
        this.returnUrl = returnUrl;
    }

    public void setCancelUrl(String cancelUrl) {
        this.cancelUrl = cancelUrl;
    }
}
