/*
 * Holds a list of cart goods that can only be read; nothing here assigns it.
 */
package cc.dorledex.minor.entity;

import java.util.List;

public class Cart {
    private List<CartGoods> goods;

    public List<CartGoods> getGoods() {
        return goods;
    }
}
