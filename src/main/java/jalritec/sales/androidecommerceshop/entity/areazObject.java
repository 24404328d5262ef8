package jalritec.sales.androidecommerceshop.entity;

/**
 * An area shown in the horizontal area strip.
 */
public class areazObject {
    private String name;

    public areazObject(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
