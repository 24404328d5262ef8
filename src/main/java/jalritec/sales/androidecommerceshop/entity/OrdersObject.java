package jalritec.sales.androidecommerceshop.entity;

/**
 * An order history row: its number, status and creation date.
 */
public class OrdersObject {
    private int id;
    private String status;
    private String created_at;

    public OrdersObject(int id, String status, String created_at) {
        this.id = id;
        this.status = status;
        this.created_at = created_at;
    }

    public int getId() { return id; }
    public String getStatus() { return status; }
    public String getCreated_at() { return created_at; }
}
