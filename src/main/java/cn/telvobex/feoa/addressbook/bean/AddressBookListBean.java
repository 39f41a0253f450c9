package cn.telvobex.feoa.addressbook.bean;

/**
 * One row of the letter-sorted address book: either a letter header (isChar true, charType the
 * letter) or a person (name, user id, and the letter of the section it sits in).
 */
public class AddressBookListBean {
    private String name;
    private String userId;
    /**
     * True for a letter header row.
     */
    private boolean isChar;
    /**
     * The section letter, upper case, or "#" for names outside A-Z.
     */
    private String charType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public boolean getIsChar() {
        return isChar;
    }

    public void setIsChar(boolean isChar) {
        this.isChar = isChar;
    }

    public String getCharType() {
        return charType;
    }

    public void setCharType(String charType) {
        this.charType = charType;
    }
}
