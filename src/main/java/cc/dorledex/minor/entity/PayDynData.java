/*
 * Holds the details of one payment: the sale price, its currency, a signature together with the
 * data it signs, and the paying account. Each field has a plain getter and setter, and none is
 * checked.
 */
package cc.dorledex.minor.entity;

public class PayDynData {
    private double salePrice;
    private String currency;
    private String signature;
    private String signData;
    private String payAccount;

    public double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(double salePrice) {
        this.salePrice = salePrice;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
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
}
