/*
 * Holds one about-page entry: an id, a title and a file string, with plain accessors. It is
 * Serializable, so a whole entry can be put into an Intent extra or a Bundle.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * 关于我们的单页
 */
public class About implements Serializable {
    private String id;
    private String title;
    private String file;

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

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }
}
