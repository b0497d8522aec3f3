/*
 * Holds one conversation row in the message list: the other user's uid, nickname and files, the
 * content and time shown for the row, and an int count. It is Serializable, so a row can be passed
 * whole in an Intent extra or a Bundle.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * 消息列表的一项（与某人的会话）
 */
public class Message implements Serializable {
    private String uid;
    private String nickname;
    private String files;
    private String content;
    private String time;
    /**
     * count reads 0 when unset, which cannot be told apart from an explicit 0. Nothing in the
     * class derives it from content.
     */
    private int count;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
