/*
 * Account record of id, name and email; the API tasks store it in AppState.user, and song requests
 * send that user's id.
 */
package app.item;

public class User {

    private String id, name, email;

    public User(String id, String name, String email) {
        this.id = id;
        this.name = name;
        this.email = email;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}
