package com.cynonex.kmanager.bean;

/**
 * A discover-page article. imageUrl is a comma-separated list whose first entry is the cover;
 * videoOffset is the second of the video frame used as its poster.
 */
public class Article {

    private int id;
    private String title;
    private String description;
    private String contentUrl;
    private String imageUrl;
    private String videoUrl;
    private int videoOffset;
    private int comment_count;
    private boolean haveZan;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public int getVideoOffset() {
        return videoOffset;
    }

    public int getComment_count() {
        return comment_count;
    }

    public boolean isHaveZan() {
        return haveZan;
    }
}
