package cc.dorledex.minor.entity;

public class Promotion {
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
