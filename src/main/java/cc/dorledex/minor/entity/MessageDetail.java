/*
 * A message with a settable id, a title that can only be read, and a content field.
 */
package cc.dorledex.minor.entity;

public class MessageDetail {
    private long id;
    private String title;
    private String content;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }
}
