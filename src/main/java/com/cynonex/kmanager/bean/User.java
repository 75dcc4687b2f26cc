/*
 * Holds the signed-in user's profile, stores and rights as fields read through getters, with three
 * helpers that turn the int flags into boolean checks. setConfirmation is the only setter, so the
 * agreement flag is the one value that can change on a loaded object.
 */
package com.cynonex.kmanager.bean;

import java.util.List;

/**
 * The logged-in user. title_id 1 is the boss and 2 the store director; confirmation 1 means the
 * data agreement was accepted; is_test 1 marks a test account.
 */
public class User {

    private int uid;
    private String name;
    private String nickname;
    private String avatar;
    private String phone;
    private int sex;
    private String ext;
    private int type;
    private String title;
    private int title_id;
    private String title_name;
    private int confirmation;
    private int is_test;
    private List<Store> stores;
    private List<UserRight> rights;

    public int getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getPhone() {
        return phone;
    }

    public int getSex() {
        return sex;
    }

    public String getExt() {
        return ext;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public int getTitle_id() {
        return title_id;
    }

    public String getTitle_name() {
        return title_name;
    }

    public List<Store> getStores() {
        return stores;
    }

    public List<UserRight> getRights() {
        return rights;
    }

    /**
     * Only the exact value 1 counts; 0 or any other number gives false.
     */
    public boolean isTestUser() {
        return is_test == 1;
    }

    /**
     * Any other title_id, such as 3 or 0, gives false.
     */
    public boolean isBossOrDirector() {
        return title_id == 1 || title_id == 2;
    }

    /**
     * Only the exact value 1 counts as accepted; any other value leaves isUserConfirm false.
     */
    public boolean isUserConfirm() {
        return confirmation == 1;
    }

    /**
     * Lets the local copy follow the accepted agreement without reloading the user; passing 1
     * makes isUserConfirm return true.
     */
    public void setConfirmation(int confirmation) {
        this.confirmation = confirmation;
    }
}
