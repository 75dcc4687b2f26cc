package com.cynonex.kmanager.view;

/**
 * Spacing of the message list; the same as SpacesItemDecoration.
 */
public class MessageItemDecoration extends SpacesItemDecoration {

    public MessageItemDecoration(int space) {
        super(space);
    }
}
