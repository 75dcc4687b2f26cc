// Stand-in for ShareSDK (cn.sharesdk), written for this project.
// A plain share platform: this build has no WeChat client to hand the content to, so share()
// checks the parameters and then reports the share as failed through the listener.
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public abstract class Platform {
    public static final int ACTION_SHARE = 9;

    public static final int SHARE_IMAGE = 2;
    public static final int SHARE_WEBPAGE = 4;
    public static final int SHARE_WXMINIPROGRAM = 11;

    private PlatformActionListener listener;

    public abstract String getName();

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    public void share(ShareParams params) {
        if (listener == null) {
            return;
        }
        if (params == null || params.getShareType() == 0) {
            listener.onError(this, ACTION_SHARE, new IllegalArgumentException("share type is not set"));
            return;
        }
        listener.onError(this, ACTION_SHARE, new IllegalStateException(getName() + " client is not available"));
    }

    /** What to share. The bitmap is kept out of JSON dumps of the parameters. */
    public static class ShareParams {
        private String title;
        private String text;
        private int shareType;
        private String url;
        private String imageUrl;
        private transient Bitmap imageData;
        private int wxMiniProgramType;
        private boolean wxWithShareTicket;
        private String wxPath;
        private String wxUserName;

        public ShareParams() {
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public int getShareType() {
            return shareType;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setImageData(Bitmap imageData) {
            this.imageData = imageData;
        }

        public void setWxMiniProgramType(int wxMiniProgramType) {
            this.wxMiniProgramType = wxMiniProgramType;
        }

        public void setWxWithShareTicket(boolean wxWithShareTicket) {
            this.wxWithShareTicket = wxWithShareTicket;
        }

        public void setWxPath(String wxPath) {
            this.wxPath = wxPath;
        }

        public void setWxUserName(String wxUserName) {
            this.wxUserName = wxUserName;
        }
    }
}
