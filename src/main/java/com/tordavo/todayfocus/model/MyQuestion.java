/*
 * Holds one answer row with a files string, two text fields and a time string. myContents and
 * contents are separate strings with no link kept between them, and both are null until set.
 */
package com.tordavo.todayfocus.model;

/**
 * 我的回答
 */
public class MyQuestion {
    private String files;
    private String myContents;
    private String contents;
    private String time;

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getMyContents() {
        return myContents;
    }

    public void setMyContents(String myContents) {
        this.myContents = myContents;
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
}
