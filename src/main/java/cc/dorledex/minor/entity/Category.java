/*
 * A category with a read-only numeric id and a name that can be replaced.
 */
package cc.dorledex.minor.entity;

public class Category {
    private long categoryId;
    private String name;

    public long getCategoryId() {
        return categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
