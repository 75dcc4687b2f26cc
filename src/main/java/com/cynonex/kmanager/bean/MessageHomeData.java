/*
 * Holds one message category from the message home reply: the type id and name, an icon, the
 * unread count and the latest message. The latest message sits nested in data as a LatestMessage
 * with date and desc. toString leaves out icon and data.
 */
package com.cynonex.kmanager.bean;

/**
 * One message category on the message home page: its unread count and its latest message.
 */
public class MessageHomeData {

    private int type_id;
    private String type_name;
    private String icon;
    private int count;
    /**
     * This is the category's newest message, kept separate from count, which holds the number of
     * unread messages.
     */
    private LatestMessage data;

    public int getType_id() {
        return type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public String getIcon() {
        return icon;
    }

    public int getCount() {
        return count;
    }

    public LatestMessage getData() {
        return data;
    }

    @Override
    public String toString() {
        return "MessageHomeData{type_id=" + type_id + ", type_name=" + type_name + ", count=" + count + "}";
    }

    public static class LatestMessage {

        private String date;
        private String desc;

        public String getDate() {
            return date;
        }

        public String getDesc() {
            return desc;
        }
    }
}
