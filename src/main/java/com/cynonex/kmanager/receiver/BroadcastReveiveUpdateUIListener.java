package com.cynonex.kmanager.receiver;

/**
 * Callback from a broadcast receiver to the screen that registered it.
 * what: 0 = the user token is invalid.
 */
public interface BroadcastReveiveUpdateUIListener {
    void UpdateUI(int what, Object response);
}
