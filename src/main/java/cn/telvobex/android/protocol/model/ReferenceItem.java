package cn.telvobex.android.protocol.model;

/**
 * A key/value pair from a reference list (importance levels, common words, form exits, the
 * handlers of a node); description is the extra line shown under a value, e.g. a person's
 * position.
 */
public class ReferenceItem {
    private String key;
    private String value;
    private String description;

    public ReferenceItem() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
