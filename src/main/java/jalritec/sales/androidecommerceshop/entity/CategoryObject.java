/*
 * A category row whose id, name and image source are set once in the constructor and read by the
 * category adapters.
 */
package jalritec.sales.androidecommerceshop.entity;

/**
 * A category row: its id, name and image.
 */
public class CategoryObject {
    private int id;
    private String name;
    private String image;

    public CategoryObject(int id, String name, String image) {
        this.id = id;
        this.name = name;
        this.image = image;
    }

    public int getId() { return id; }
    public String getName() { return name; }
    public String getImage() { return image; }
}
