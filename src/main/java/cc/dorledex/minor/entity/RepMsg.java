/*
 * Carries a reply state, its text and a category id, each of which can be set.
 */
package cc.dorledex.minor.entity;

public class RepMsg {
    private int state;
    private String text;
    private long categoryId;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public String toString() {
        // Prints e.g. RepMsg{state=1, text=ok, categoryId=5}; a null text prints as null.
        return "RepMsg{state=" + state + ", text=" + text + ", categoryId=" + categoryId + "}";
    }
}
