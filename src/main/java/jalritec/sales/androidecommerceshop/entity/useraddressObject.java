/*
 * Stores one saved address as sixteen values, all set by the constructor and never changed
 * afterwards, since there are no setters. Getters expose twelve of them; email, phone, isDelete
 * and updateAt are kept but have no getter.
 */
package jalritec.sales.androidecommerceshop.entity;

/**
 * One saved delivery address as the address lists show it; cKey is its key under userAdrs/<uid>.
 */
public class useraddressObject {
    private long id;
    private String user_id, email, address, address2, city, state, pincode, phone, mobile, mobile2, fullname, area,
            cKey, isDelete, updateAt;

    /**
     * Arguments are stored unchanged in the order given, so callers must pass the fifteen strings
     * after id in exactly this sequence. Swapping two neighbouring strings, such as mobile and
     * mobile2 or fullname and area, still compiles and quietly stores them in the wrong fields.
     */
    public useraddressObject(long id, String user_id, String email, String address, String address2, String city,
                             String state, String pincode, String phone, String mobile, String mobile2, String fullname,
                             String area, String cKey, String isDelete, String updateAt) {
        this.id = id;
        this.user_id = user_id;
        this.email = email;
        this.address = address;
        this.address2 = address2;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
        this.phone = phone;
        this.mobile = mobile;
        this.mobile2 = mobile2;
        this.fullname = fullname;
        this.area = area;
        this.cKey = cKey;
        this.isDelete = isDelete;
        this.updateAt = updateAt;
    }

    public long getid() { return id; }
    public String getuser_id() { return user_id; }
    public String getaddress() { return address; }
    public String getaddress2() { return address2; }
    public String getcity() { return city; }
    public String getstate() { return state; }
    public String getpincode() { return pincode; }
    public String getmobile() { return mobile; }
    public String getmobile2() { return mobile2; }
    public String getfullname() { return fullname; }
    public String getarea() { return area; }
    public String getcKey() { return cKey; }
}
