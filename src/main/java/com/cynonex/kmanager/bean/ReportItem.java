package com.cynonex.kmanager.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Transient;

/**
 * A report component. name is its key; ignore is the user's choice to hide it, kept in the cache
 * and not in the database.
 */
@Entity
public class ReportItem {

    @Id
    private String name;
    private String title;
    @Transient
    private boolean ignore;

    public ReportItem(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public ReportItem() {
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isIgnore() {
        return this.ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }
}
