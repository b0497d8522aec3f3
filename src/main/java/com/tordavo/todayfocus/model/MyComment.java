/*
 * Holds one row of a comment list: id, an int type, title, nickname, files, content and time, with
 * plain accessors.
 */
package com.tordavo.todayfocus.model;

/**
 * 我的评论、评论我的
 */
public class MyComment {
    private String id;
    /**
     * type defaults to 0 when unset and carries no meaning inside this class.
     */
    private int type;
    private String title;
    private String nickname;
    private String files;
    private String content;
    /**
     * time is a plain string, so ordering rows by it compares text unless the caller parses it
     * first.
     */
    private String time;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
