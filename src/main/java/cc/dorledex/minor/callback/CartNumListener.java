/*
 * Callbacks reporting a changed goods count, or a failure to get it.
 */
package cc.dorledex.minor.callback;

public interface CartNumListener {
    void onNumChange(int goodsNum);

    void onGetErr();
}
