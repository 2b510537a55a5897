/*
 * Holds what a payment check sends: an edition, a sign, a signature with its signed data, the
 * paying account and a PayPal id. MyVipActivity sets only the sign, to the purchase token from
 * billing. Every field except edition can also be read back.
 */
package cc.dorledex.minor.entity;

public class VerifyData {
    private String edition;
    private String sign;
    private String signature;
    private String signData;
    private String payAccount;
    private String paypalId;

    public void setEdition(String edition) {
        this.edition = edition;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignData() {
        return signData;
    }

    public void setSignData(String signData) {
        this.signData = signData;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public void setPayAccount(String payAccount) {
        this.payAccount = payAccount;
    }

    public String getPaypalId() {
        return paypalId;
    }

    public void setPaypalId(String paypalId) {
        this.paypalId = paypalId;
    }
}
