package cn.telvobex.android.protocol.model;

import cn.telvobex.android.shared.utility.FEEnum;

import java.io.Serializable;

/**
 * One address-book entry: a person, department, position or company. Serializable because it is
 * passed as the "personalInfo" extra. type holds the FEEnum.AddressBookItemType code as a string.
 */
public class AddressBookItem implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String type;
    private String imageHref;
    /**
     * Office telephone.
     */
    private String tel;
    /**
     * Mobile phone.
     */
    private String phone;
    private String email;
    private String position;
    private String departmentName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Null when the type was never set or is not a known code.
     */
    public FEEnum.AddressBookItemType getType() {
        FEEnum.AddressBookItemType itemType = null;
        try {
            itemType = FEEnum.findAddressBookItemType(Integer.parseInt(type));
        } catch (Exception ignored) {
        }
        return itemType;
    }

    public void setType(FEEnum.AddressBookItemType type) {
        this.type = type == null ? null : "" + type.getValue();
    }

    public String getImageHref() {
        return imageHref;
    }

    public void setImageHref(String imageHref) {
        this.imageHref = imageHref;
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

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }
}
