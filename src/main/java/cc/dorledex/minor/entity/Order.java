/*
 * Holds a single order id that can be read and set.
 */
package cc.dorledex.minor.entity;

public class Order {
    private long orderId;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }
}
