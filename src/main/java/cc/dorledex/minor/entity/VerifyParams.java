/*
 * Gathers the parameters of a payment check: user and order ids, the order code, the pay platform,
 * a verification string, a sign, a PayPal id, a category and an extra string. Every field has a
 * getter and setter and none is checked, so the ids stay 0 and the strings null until set.
 */
package cc.dorledex.minor.entity;

public class VerifyParams {
    private long userId;
    private long orderId;
    private String orderCode;
    private String payPlatform;
    private String verification;
    private String sign;
    private String paypalId;
    private String category;
    /**
     * extra is a free string; nothing here gives it a format.
     */
    private String extra;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getOrderCode() {
        return orderCode;
    }

    public void setOrderCode(String orderCode) {
        this.orderCode = orderCode;
    }

    public String getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(String payPlatform) {
        this.payPlatform = payPlatform;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getPaypalId() {
        return paypalId;
    }

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
