// Stand-in for ShareSDK (cn.sharesdk), written for this project.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

/** WeChat chats. */
public class Wechat extends Platform {
    public static final String NAME = "Wechat";

    @Override
    public String getName() {
        return NAME;
    }
}
