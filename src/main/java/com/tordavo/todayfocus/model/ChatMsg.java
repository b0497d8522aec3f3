/*
 * Holds one private message: an int id, an int type and an int contentType, plus the content and
 * time as strings.
 */
package com.tordavo.todayfocus.model;

/**
 * 一条私信
 */
public class ChatMsg {
    private int id;
    /**
     * type and contentType are ints that read 0 when unset. The class gives no meaning to their
     * values, so that meaning comes from whoever fills and reads them.
     */
    private int type;
    private int contentType;
    private String content;
    private String time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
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
