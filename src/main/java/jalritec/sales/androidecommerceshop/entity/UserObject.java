/*
 * Holds a user's id, name and contact values behind getters only. The constructor sets id,
 * fullname, email, phone and fbaUserId, so address, address2, city and status stay null unless a
 * field-based reader such as Gson fills them when stored JSON is read back.
 */
package jalritec.sales.androidecommerceshop.entity;

/**
 * The signed-in user, kept as Gson JSON under login_fbe_2. fbaUserId is the Firebase uid.
 */
public class UserObject {
    private long id;
    private String fullname;
    private String email;
    private String phone;
    private String address;
    private String address2;
    private String city;
    private String status;
    private String fbaUserId;

    public UserObject(long id, String fullname, String email, String phone, String fbaUserId) {
        this.id = id;
        this.fullname = fullname;
        this.email = email;
        this.phone = phone;
        this.fbaUserId = fbaUserId;
    }

    public long getId() { return id; }
    public String getFullname() { return fullname; }
    public String getEmail() { return email; }
    public String getPhone() { return phone; }
    public String getAddress() { return address; }
    public String getAddress2() { return address2; }
    public String getCity() { return city; }
    public String getStatus() { return status; }
    public String getfbaUserId() { return fbaUserId; }
}
