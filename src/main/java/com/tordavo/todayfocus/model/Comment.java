/*
 * Holds one comment: its id, the string ids uid, pid and aid, the author's nickname and files, the
 * text, the time, a good count and a praised flag. It implements Serializable, which
 * ActivitysDetail relies on so that its comment_list can be serialized with it.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {
    /**
     * id, uid, pid and aid are all strings. The class neither checks that any of them is set nor
     * relates them to each other.
     */
    private String id;
    private String uid;
    private String pid;
    private String aid;
    private String nickname;
    private String files;
    private String contents;
    private String time;
    /**
     * good is an int count and praised is a separate boolean. Setting praised does not change
     * good, so a caller that flips praised must adjust good itself if the count should follow.
     */
    private int good;
    private boolean praised;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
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

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public boolean isPraised() {
        return praised;
    }

    public void setPraised(boolean praised) {
        this.praised = praised;
    }
}
