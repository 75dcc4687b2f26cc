package com.cynonex.kmanager.bean;

/**
 * current_version is the latest version code as a string; force_upgrade other than 0 makes the
 * upgrade mandatory.
 */
public class VersionInfo {

    private String current_version;
    private int force_upgrade;
    private String version_desc;
    private String upgrade_url;

    public String getCurrent_version() {
        return current_version;
    }

    public int getForce_upgrade() {
        return force_upgrade;
    }

    public String getVersion_desc() {
        return version_desc;
    }

    public String getUpgrade_url() {
        return upgrade_url;
    }
}
