package cn.telvobex.android.protocol.model;

import java.io.Serializable;

/**
 * A user by id and display name. Serializable because lists of users travel as extras.
 */
public class User implements Serializable {
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;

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
}
