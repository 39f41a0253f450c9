package cn.telvobex.android.protocol.model;

import cn.telvobex.android.shared.utility.FEEnum;

import java.util.List;

/**
 * One function module the server grants the user: a main-menu tab or an entry under one, with
 * its own entries in modules. type is the FEEnum.ModuleItemType code as a string; imageHref is an
 * icon or file path relative to the server URL (e.g. the address-book file for type 30).
 */
public class Module {
    private String id;
    private String name;
    private String type;
    private String imageHref;
    private List<Module> modules;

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
    public FEEnum.ModuleItemType getType() {
        FEEnum.ModuleItemType itemType = null;
        try {
            itemType = FEEnum.findModuleItemType(Integer.parseInt(type));
        } catch (Exception ignored) {
        }
        return itemType;
    }

    public void setType(FEEnum.ModuleItemType type) {
        this.type = type == null ? null : "" + type.getValue();
    }

    public String getImageHref() {
        return imageHref;
    }

    public void setImageHref(String imageHref) {
        this.imageHref = imageHref;
    }

    public List<Module> getModules() {
        return modules;
    }

    public void setModules(List<Module> modules) {
        this.modules = modules;
    }
}
