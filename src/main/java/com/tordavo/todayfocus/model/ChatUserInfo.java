/*
 * Pairs an int type with a files string for one side of a chat; type reads 0 until it is set.
 */
package com.tordavo.todayfocus.model;

/**
 * 私信双方的信息
 */
public class ChatUserInfo {
    private int type;
    private String files;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }
}
