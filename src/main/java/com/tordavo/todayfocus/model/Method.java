/*
 * Holds one Method entry with id, name and img strings, and is Serializable so it can go through
 * an Intent extra or Bundle whole. Its simple name matches java.lang.reflect.Method, so a file
 * that uses both must qualify one of them.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * 方法
 */
public class Method implements Serializable {
    private String id;
    private String name;
    private String img;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
