/*
 * Describes a push message both as parsed from the server and as a greenDAO row cached for each
 * user. The unique index on id and uid keeps one copy of a message per user, while the same
 * message id can still be stored for different users. id stays a String in Java, but
 * NumericIdConverter stores it as a long, so sorting in the database is numeric: "9" comes before
 * "10", which text order would put the other way round.
 */
package com.cynonex.kmanager.bean;

import org.greenrobot.greendao.annotation.Convert;
import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Index;
import org.greenrobot.greendao.converter.PropertyConverter;

/**
 * A push message, as sent by the server and as cached locally for the user uid. type is "1", "2"
 * or "3"; count 0 means unread. The id is a numeric string and is stored as a number, so the
 * cache pages by id in numeric order.
 */
@Entity(indexes = {@Index(value = "id, uid", unique = true)})
public class MessageItem {

    // This is a local row key, separate from the server id, and the database assigns it on insert.
    @Id(autoincrement = true)
    private Long dbId;
    @Convert(converter = NumericIdConverter.class, columnType = Long.class)
    private String id;
    private String type;
    private String title;
    private String msg;
    private String date;
    private String url;
    private String ext;
    private String icon;
    private int count;
    private int uid;

    // Takes every column in table order, which is the form greenDAO uses when it loads a cached
    // message.
    public MessageItem(Long dbId, String id, String type, String title, String msg, String date, String url, String ext, String icon, int count, int uid) {
        this.dbId = dbId;
        this.id = id;
        this.type = type;
        this.title = title;
        this.msg = msg;
        this.date = date;
        this.url = url;
        this.ext = ext;
        this.icon = icon;
        this.count = count;
        this.uid = uid;
    }

    public MessageItem() {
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

    public String getType() {
        return this.type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getDate() {
        return this.date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getUrl() {
        return this.url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getExt() {
        return this.ext;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getCount() {
        return this.count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getUid() {
        return this.uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    // Converts the id both ways between its String form and the long column. A null id maps to
    // null in both directions.
    public static class NumericIdConverter implements PropertyConverter<String, Long> {

        @Override
        public String convertToEntityProperty(Long databaseValue) {
            return databaseValue == null ? null : String.valueOf(databaseValue);
        }

        @Override
        public Long convertToDatabaseValue(String entityProperty) {
            // Long.valueOf throws NumberFormatException for an id that is not a decimal long, for
            // example "abc" or a value beyond the long range, so such an id cannot be stored.
            return entityProperty == null ? null : Long.valueOf(entityProperty);
        }
    }
}
