package cn.telvobex.feoa.commonality.bean;

import cn.telvobex.android.shared.utility.FEEnum;

import java.util.List;

/**
 * One menu node built by MenuManager from a server module. A main-menu tab has a
 * FEEnum.MainMenuType value as id; an entry under a tab has its FEEnum.ModuleItemType value as id,
 * the list type its page loads, and the screen it opens.
 */
public class MenuInfo {
    private int id;
    private String name;
    /**
     * Icon or file path relative to the server URL, as sent by the server.
     */
    private String imageHref;
    /**
     * Local icon resources; 0 means none.
     */
    private int imageRes;
    private int chooseOnImageRes;
    private FEEnum.ListRequestType listType;
    private Class intentClass;
    private List<MenuInfo> children;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageHref() {
        return imageHref;
    }

    public void setImageHref(String imageHref) {
        this.imageHref = imageHref;
    }

    public int getImageRes() {
        return imageRes;
    }

    public void setImageRes(int imageRes) {
        this.imageRes = imageRes;
    }

    public int getChooseOnImageRes() {
        return chooseOnImageRes;
    }

    public void setChooseOnImageRes(int chooseOnImageRes) {
        this.chooseOnImageRes = chooseOnImageRes;
    }

    public FEEnum.ListRequestType getListType() {
        return listType;
    }

    public void setListType(FEEnum.ListRequestType listType) {
        this.listType = listType;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    /**
     * Null when the node has no entries.
     */
    public List<MenuInfo> getChildren() {
        return children;
    }

    public void setChildren(List<MenuInfo> children) {
        this.children = children;
    }
}
