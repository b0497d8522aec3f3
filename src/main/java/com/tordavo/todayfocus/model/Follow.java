/*
 * Holds one entry in a follow or fan list: yid, nickname, files, description and an int status
 * that reads 0 until it is set. It is keyed by yid rather than id, unlike most models here, and
 * the class attaches no meaning to the status values.
 */
package com.tordavo.todayfocus.model;

/**
 * 关注的人、粉丝
 */
public class Follow {
    private String yid;
    private String nickname;
    private String files;
    private String description;
    private int status;

    public String getYid() {
        return yid;
    }

    public void setYid(String yid) {
        this.yid = yid;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
