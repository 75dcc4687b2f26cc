package com.cynonex.kmanager.fragment;

import com.cynonex.kmanager.base.EvTbsWebFragment;

/**
 * 实时房态 tab: the room-status web page. The "url" and "title" arguments come from
 * EvTabBarActivity, which also refreshes the page (nav refresh button, "refreshRoomStatus" command
 * to H5 when the app returns to the foreground).
 */
public class RealRoomStatuFragment extends EvTbsWebFragment {
}
