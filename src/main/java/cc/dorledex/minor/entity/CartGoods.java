/*
 * One cart entry: a present flag and a count, both read-only, defaulting to false and 0.
 */
package cc.dorledex.minor.entity;

public class CartGoods {
    private boolean present;
    private int count;

    public boolean isPresent() {
        return present;
    }

    public int getCount() {
        return count;
    }
}
