/*
 * Category record of an id and a name, built from the cat_list reply.
 */
package app.music.model;

public class Category {

    private String id, name;

    public Category(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
