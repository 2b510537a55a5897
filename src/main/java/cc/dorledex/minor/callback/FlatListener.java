/*
 * Single callback that hands over a refreshed base URL string.
 */
package cc.dorledex.minor.callback;

public interface FlatListener {
    void onRefreshed(String baseUrl);
}
