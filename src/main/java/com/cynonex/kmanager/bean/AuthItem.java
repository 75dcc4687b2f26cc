/*
 * greenDAO entity that caches a bridge authorisation result for one appId/appToken pair, together
 * with the companyId the server returned. Because of the unique index on the pair, storing a
 * second row for the same pair breaks the index instead of adding a duplicate. greenDAO builds
 * loaded rows through the full constructor, and the no-argument constructor leaves every field at
 * its default.
 */
package com.cynonex.kmanager.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A cached bridge authorisation for one appId/appToken pair. timeStamp is the moment it expires,
 * in milliseconds; expire is the lifetime the server granted, in seconds.
 */
@Entity(indexes = {@Index(value = "appId, appToken", unique = true)})
public class AuthItem {

    // This is a row key separate from the appId/appToken pair; it stays null until the database
    // assigns it on insert.
    @Id(autoincrement = true)
    private Long id;
    private String appId;
    private String appToken;
    private String companyId;
    private int expire;
    private long timeStamp;

    // Takes every column in table order, which is the form greenDAO uses when it reads a row.
    public AuthItem(Long id, String appId, String appToken, String companyId, int expire, long timeStamp) {
        this.id = id;
        this.appId = appId;
        this.appToken = appToken;
        this.companyId = companyId;
        this.expire = expire;
        this.timeStamp = timeStamp;
    }

    public AuthItem() {
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppId() {
        return this.appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppToken() {
        return this.appToken;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getCompanyId() {
        return this.companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public int getExpire() {
        return this.expire;
    }

    public void setExpire(int expire) {
        this.expire = expire;
    }

    public long getTimeStamp() {
        return this.timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    @Override
    public String toString() {
        // Prints every column except the row id, which is meant for logging a cached entry.
        return "AuthItem{appId=" + appId + ", appToken=" + appToken + ", companyId=" + companyId
                + ", expire=" + expire + ", timeStamp=" + timeStamp + "}";
    }
}
