package pl.melsavo.app.model.pojo;

/**
 * One payment option shown to the user: an id the code switches on and its label.
 */
public class Payment {

    private int id;
    private String title;

    public Payment(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
