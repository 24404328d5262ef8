/*
 * Holds one cart line as plain fields with getters and a few setters. The constructor fills every
 * field except discount and couponType, which stay 0 and null unless deserialised data sets them.
 * Price and size are floats, and capQty keeps the product's quantity field as text.
 */
package jalritec.sales.androidecommerceshop.entity;

/**
 * One cart line. Gson and the Firebase tree both store it under these field names.
 */
public class CartObject {
    private int id;
    private String code2;
    private String name;
    private String description;
    private String image;
    private float price;
    private int quantity;
    private float size;
    /**
     * The user's id as text, or "" when the line was added with no stored user.
     */
    private String user_id;
    private String prodOffers;
    private String updateAt;
    private String capQty;
    private int discount;
    private String couponType;

    public CartObject(int id, String code2, String name, String description, String image, float price, int quantity,
                      float size, String user_id, String prodOffers, String updateAt, String capQty) {
        this.id = id;
        this.code2 = code2;
        this.name = name;
        this.description = description;
        this.image = image;
        this.price = price;
        this.quantity = quantity;
        this.size = size;
        this.user_id = user_id;
        this.prodOffers = prodOffers;
        this.updateAt = updateAt;
        this.capQty = capQty;
    }

    public int getId() { return id; }
    public String getCode2() { return code2; }
    public String getName() { return name; }
    public String getDescription() { return description; }
    public String getImage() { return image; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public int getQuantity() { return quantity; }
    public void setQuantity(int quantity) { this.quantity = quantity; }
    public float getSize() { return size; }
    /**
     * Turns null into "" so callers can test isEmpty without a null check.
     */
    public String getProdOffers() { return prodOffers == null ? "" : prodOffers; }
    public void setProdOffers(String prodOffers) { this.prodOffers = prodOffers; }
    public int getDiscount() { return discount; }
    public String getCouponType() { return couponType; }
}
