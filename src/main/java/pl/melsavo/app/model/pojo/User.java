package pl.melsavo.app.model.pojo;

import java.io.Serializable;

/**
 * The logged-in user as kept in the session cache. tId is the session token and stays null
 * until a login stores one.
 */
public class User implements Serializable {

    private String username;
    private String password;
    private Long id;
    private String tId;

    public User(String username, String password, Long id) {
        this.username = username;
        this.password = password;
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public Long getId() {
        return id;
    }

    public String gettId() {
        return tId;
    }

    public void settId(String tId) {
        this.tId = tId;
    }
}
