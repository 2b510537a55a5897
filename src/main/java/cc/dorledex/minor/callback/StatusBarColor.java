/*
 * Single callback that passes a status bar color as an int.
 */
package cc.dorledex.minor.callback;

public interface StatusBarColor {

    void changeColor(int statusbarColor);

}
