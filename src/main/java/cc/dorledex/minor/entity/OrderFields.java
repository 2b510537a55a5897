/*
 * Pairs an order's numeric id with its string code; MyVipActivity fills both, using the current
 * time in milliseconds as the id and the purchase token as the code.
 */
package cc.dorledex.minor.entity;

public class OrderFields {
    private long orderId;
    private String orderCode;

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
}
