/*
 * Holds one permission entry: its id, its parent's id, its display name and its status, all kept
 * as strings and read through getters.
 */
package com.cynonex.kmanager.bean;

/**
 * A permission of the user. status "1" means granted.
 */
public class UserRight {

    private String right_id;
    private String parent_id;
    private String right_name;
    private String status;

    public String getRight_id() {
        return right_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public String getRight_name() {
        return right_name;
    }

    public String getStatus() {
        return status;
    }
}
