/*
 * Pairs a title and a content, both stored as ints rather than text, in package-private fields
 * that are read and changed through getters and setters.
 */
package pl.melsavo.app.model.pojo;

public class MessageForUser {
    int title;
    int content;

    public MessageForUser(int title, int content) {
        this.title = title;
        this.content = content;
    }

    public int getContent() {
        return content;
    }

    public int getTitle() {
        return title;
    }

    public void setContent(int content) {
        this.content = content;
    }

    public void setTitle(int title) {
        this.title = title;
    }
}
