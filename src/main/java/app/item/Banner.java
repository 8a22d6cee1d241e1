/*
 * Banner record of an id and a name, both read by BannerAdapter.
 */
package app.item;

public class Banner {

    private String id, name;

    public Banner(String id, String name) {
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
