/*
 * Holds one collected item: aid and an int type, then title, thumb, nickname, files and time as
 * strings. The class name is spelled MyColllect, and references must use that exact spelling.
 */
package com.tordavo.todayfocus.model;

/**
 * 我的收藏
 */
public class MyColllect {
    private String aid;
    /**
     * type is an int that defaults to 0. The class gives its values no meaning, so any branching
     * on it happens in callers.
     */
    private int type;
    private String title;
    private String thumb;
    private String nickname;
    private String files;
    private String time;

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
