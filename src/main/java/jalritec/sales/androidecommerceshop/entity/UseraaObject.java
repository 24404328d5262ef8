/*
 * Carries eight account strings, each set once by the constructor in the order it lists them. It
 * has no getters or setters, so its private values can be read only by code that reads fields
 * directly through reflection, as a field-based serializer does.
 */
package jalritec.sales.androidecommerceshop.entity;

/**
 * An account entry under userAcc/<uid>; adrs_key names the chosen address under userAdrs/<uid>.
 */
public class UseraaObject {
    private String fullname, email, loginid, mobile, fba_user, adrs_key, createdAt, updateAt;

    public UseraaObject(String fullname, String email, String loginid, String mobile, String fba_user, String adrs_key,
                        String createdAt, String updateAt) {
        this.fullname = fullname;
        this.email = email;
        this.loginid = loginid;
        this.mobile = mobile;
        this.fba_user = fba_user;
        this.adrs_key = adrs_key;
        this.createdAt = createdAt;
        this.updateAt = updateAt;
    }
}
