/*
 * Plain holder for one of the user's own Article entries: id, title, content, thumb and time, all
 * kept as strings with no parsing. Unlike About or News it does not implement Serializable, so it
 * cannot be put into a Bundle as a Serializable value.
 */
package com.tordavo.todayfocus.model;

/**
 * 我的文章（投稿）
 */
public class Article {
    private String id;
    private String title;
    private String content;
    private String thumb;
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
