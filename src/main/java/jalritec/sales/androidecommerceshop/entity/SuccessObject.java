package jalritec.sales.androidecommerceshop.entity;

/**
 * The order server's answer: success is 1 when the order was placed.
 */
public class SuccessObject {
    private int success;

    public int getSuccess() { return success; }
}
