package cn.telvobex.feoa.location.model;

/**
 * One entry of the location screen's menu: the text shown and the screen it opens.
 */
public class LocationPopup {
    private String name;
    private Class intentClass;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }
}
