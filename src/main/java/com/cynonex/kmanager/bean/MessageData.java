package com.cynonex.kmanager.bean;

/**
 * A row of the message lists: with a date it is the date header above the message, without one
 * it is the message itself.
 */
public class MessageData {

    private String date;
    private MessageItem messageItem;

    public MessageData(String date, MessageItem messageItem) {
        this.date = date;
        this.messageItem = messageItem;
    }

    public String getDate() {
        return date;
    }

    public MessageItem getMessageItem() {
        return messageItem;
    }
}
