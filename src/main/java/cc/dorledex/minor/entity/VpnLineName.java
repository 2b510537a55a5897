/*
 * A line name in one language: a read-only language tag and a name that can be replaced.
 */
package cc.dorledex.minor.entity;

public class VpnLineName {
    private String language;
    private String name;

    public String getLanguage() {
        return language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
