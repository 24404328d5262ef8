/*
 * Holds one delivery address as fifteen strings. The constructor sets them all once, and this
 * class has no setters to change them.
 */
package jalritec.sales.androidecommerceshop.model;

/**
 * A delivery address as stored under userAdrs/<uid>/<key>.
 */
public class userAdrs {
    /**
     * In the tests, isDelete is "No" for an address in use and "Yes" once it is deleted, and the
     * entry stays in the database. updateAt has the yyyy-MM-dd HH:mm:ss shape that
     * Helper.getUpdateAt builds.
     */
    private String user_id, fullname, email, address, address2, area, city, state, pincode, mobile, mobile2,
            latitude, longitude, isDelete, updateAt;

    /**
     * Arguments follow field order. All are strings, so swapping two of them, such as mobile and
     * mobile2, still compiles.
     */
    public userAdrs(String user_id, String fullname, String email, String address, String address2, String area,
                    String city, String state, String pincode, String mobile, String mobile2, String latitude,
                    String longitude, String isDelete, String updateAt) {
        this.user_id = user_id;
        this.fullname = fullname;
        this.email = email;
        this.address = address;
        this.address2 = address2;
        this.area = area;
        this.city = city;
        this.state = state;
        this.pincode = pincode;
        this.mobile = mobile;
        this.mobile2 = mobile2;
        this.latitude = latitude;
        this.longitude = longitude;
        this.isDelete = isDelete;
        this.updateAt = updateAt;
    }
}
