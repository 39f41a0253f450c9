package cn.telvobex.android.protocol.model;

/**
 * One cell of a list table row; a row is a list of these, in the column order of the list type.
 */
public class ListDataItem {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
