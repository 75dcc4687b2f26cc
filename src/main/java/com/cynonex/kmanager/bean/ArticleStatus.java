package com.cynonex.kmanager.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;

/**
 * A local "article read" record: the user uid has read the article id. Also the element of the
 * recent-article list from the server, where only id and publishTime are set.
 */
@Entity(indexes = {@Index(value = "id, uid", unique = true)})
public class ArticleStatus {

    @Id(autoincrement = true)
    private Long dbId;
    private String id;
    private String publishTime;
    private String uid;

    public ArticleStatus(Long dbId, String id, String publishTime, String uid) {
        this.dbId = dbId;
        this.id = id;
        this.publishTime = publishTime;
        this.uid = uid;
    }

    public ArticleStatus() {
    }

    public Long getDbId() {
        return this.dbId;
    }

    public void setDbId(Long dbId) {
        this.dbId = dbId;
    }

    public String getId() {
        return this.id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPublishTime() {
        return this.publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getUid() {
        return this.uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
