/*
 * Serializable holder for an associated content item's id, name and path, with a getter and setter
 * for each value.
 */
package com.belnetia.android.service_aidl_beans;

import java.io.Serializable;

/**
 * 关联内容
 */
public class AssociateContent implements Serializable {
    private String associateContent_id;
    private String associateContent_name;
    private String associateContent_path;

    /**
     * Leaves all three values null until the setters fill them.
     */
    public AssociateContent(){}

    /**
     * Stores the three values as given without checks, so any of them may be null or empty.
     */
    public AssociateContent(String associateContent_id,
            String associateContent_name, String associateContent_path) {
        super();
        this.associateContent_id = associateContent_id;
        this.associateContent_name = associateContent_name;
        this.associateContent_path = associateContent_path;
    }

    public String getAssociateContent_id() {
        return associateContent_id;
    }

    public void setAssociateContent_id(String associateContent_id) {
        this.associateContent_id = associateContent_id;
    }

    public String getAssociateContent_name() {
        return associateContent_name;
    }

    public void setAssociateContent_name(String associateContent_name) {
        this.associateContent_name = associateContent_name;
    }

    public String getAssociateContent_path() {
        return associateContent_path;
    }

    public void setAssociateContent_path(String associateContent_path) {
        this.associateContent_path = associateContent_path;
    }

}
