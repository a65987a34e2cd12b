/*
 * Holds one settings entry as plain data: a numeric id, a title, three subtitle strings and an
 * integer icon id. Each value can be read or written through its public field or through a getter
 * and setter pair. Nothing here checks or derives values, so the strings stay null and the numbers
 * stay zero until they are set.
 */
package pl.melsavo.app.model.pojo;

public class Settings {

    public long id;
    public String title;
    public String subTitle;
    public String subTitle1;
    public String subTitle2;
    public int iconId;

    public Settings() {
    }

    public int getIconId() {
        return iconId;
    }

    public long getId() {
        return id;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getSubTitle1() {
        return subTitle1;
    }

    public String getSubTitle2() {
        return subTitle2;
    }

    public String getTitle() {
        return title;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setSubTitle1(String subTitle1) {
        this.subTitle1 = subTitle1;
    }

    public void setSubTitle2(String subTitle2) {
        this.subTitle2 = subTitle2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Copies all six arguments into the fields exactly as given, with no null or range checks.
     */
    public Settings(long id, String title, String subTitle, String subTitle1, String subTitle2, int iconId) {
        this.id = id;
        this.title = title;
        this.subTitle = subTitle;
        this.subTitle1 = subTitle1;
        this.subTitle2 = subTitle2;
        this.iconId = iconId;
    }
}
