/*
 * Plain data holder for one promotion. It neither extends a response type nor implements
 * Serializable, and every field has a getter and a setter.
 */
package pl.melsavo.app.model.pojo;

public class PromotionPojo {


    /**
     * The logo is held as a base64 string; nothing in this class decodes it.
     */
    private String base64Logo;
    /**
     * from and to are plain strings; the class does not parse or compare them.
     */
    private String from;
    private Long id;
    private String infoMessage;
    private String name;
    private String prefix;
    private String smallInfoMessage;
    private String to;
    /**
     * usePrefix and value are Boolean and Long objects rather than primitives, so they can be
     * null. Unboxing either one without a null check throws a NullPointerException.
     */
    private Boolean usePrefix;
    private Long value;

    public String getBase64Logo() {
        return base64Logo;
    }

    public String getFrom() {
        return from;
    }

    public Long getId() {
        return id;
    }

    public String getInfoMessage() {
        return infoMessage;
    }

    public String getName() {
        return name;
    }

    public String getPrefix() {
        return prefix;
    }

    public String getSmallInfoMessage() {
        return smallInfoMessage;
    }

    public String getTo() {
        return to;
    }

    public Boolean getUsePrefix() {
        return usePrefix;
    }

    public Long getValue() {
        return value;
    }

    public void setBase64Logo(String base64Logo) {
        this.base64Logo = base64Logo;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInfoMessage(String infoMessage) {
        this.infoMessage = infoMessage;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public void setSmallInfoMessage(String smallInfoMessage) {
        this.smallInfoMessage = smallInfoMessage;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setUsePrefix(Boolean usePrefix) {
        this.usePrefix = usePrefix;
    }

    public void setValue(Long value) {
        this.value = value;
    }
}
