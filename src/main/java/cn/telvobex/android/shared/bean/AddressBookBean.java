package cn.telvobex.android.shared.bean;

import java.io.Serializable;

/**
 * One person of the local address-book table. The id is the person's user id: getUserId and
 * setUserId read and write the same value as getId and setId.
 */
public class AddressBookBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String departmentName;
    private String imageHref;
    private String position;
    /**
     * Office phone.
     */
    private String tel;
    /**
     * Mobile phone.
     */
    private String phone;
    private String email;
    /**
     * Index letter of the name, e.g. "Z" for 张三.
     */
    private String charType;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return id;
    }

    public void setUserId(String userId) {
        this.id = userId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getImageHref() {
        return imageHref;
    }

    public void setImageHref(String imageHref) {
        this.imageHref = imageHref;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCharType() {
        return charType;
    }

    public void setCharType(String charType) {
        this.charType = charType;
    }
}
