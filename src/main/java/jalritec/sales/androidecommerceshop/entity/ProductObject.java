/*
 * Filled by Gson from catalogue JSON and has no constructor of its own. The JSON keys code2, name
 * and image go into code, names and images, and the other keys match their field names. Price,
 * size and quantity stay strings, for example "12.50", and must be parsed before any arithmetic.
 */
package jalritec.sales.androidecommerceshop.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One product of a catalogue row, read from the JSON that the category tree hands on.
 */
public class ProductObject {
    private int id;
    @SerializedName("code2")
    private String code;
    @SerializedName("name")
    private String names;
    private String description;
    @SerializedName("image")
    private String images;
    private String price, color, size, quantity, status;

    public int getId() { return id; }
    public String getCode() { return code; }
    public String getNames() { return names; }
    public String getDescription() { return description; }
    public String getImages() { return images; }
    public String getPrice() { return price; }
    public String getColor() { return color; }
    public String getSize() { return size; }
    public String getQuantity() { return quantity; }
    public String getStatus() { return status; }
}
