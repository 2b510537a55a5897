/*
 * Holds a promotion title that can only be read; nothing here sets it.
 */
package cc.dorledex.minor.entity;

public class Promotion {
    private String title;

    public String getTitle() {
        return title;
    }
}
