/*
 * Holds one message record with a numeric id, text, title, link, timestamp and an optional
 * provider id. message, url and title have no setters, so only the six-argument constructor fills
 * them. The no-argument constructor leaves the object fields null and id at 0.
 */
package pl.melsavo.app.model.pojo.server;

public class ServerMessage
{
    /**
     * Primitive long, so it is 0 rather than null when unset.
     */
    private long id;
    private String message;
    private Long timestamp;
    /**
     * Boxed, so it can be null, unlike id.
     */
    private Long serviceProviderId;
    private String url;
    private String title;

    public ServerMessage()
    {
    }

    public long getId()
    {
        return id;
    }

    public String getMessage()
    {
        return message;
    }

    public Long getServiceProviderId()
    {
        return serviceProviderId;
    }

    public Long getTimestamp()
    {
        return timestamp;
    }

    public String getTitle()
    {
        return title;
    }

    public String getUrl()
    {
        return url;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public void setServiceProviderId(Long serviceProviderId)
    {
        this.serviceProviderId = serviceProviderId;
    }

    public void setTimestamp(Long timestamp)
    {
        this.timestamp = timestamp;
    }

    public ServerMessage(long id, String message, Long timestamp, Long serviceProviderId, String url, String title)
    {
        this.id = id;
        this.message = message;
        this.timestamp = timestamp;
        this.serviceProviderId = serviceProviderId;
        this.url = url;
        this.title = title;
    }
}
