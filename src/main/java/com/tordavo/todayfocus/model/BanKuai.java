/*
 * Holds one post inside a circle: its id and name, its images, its author fields, a description, a
 * time and two counters. It has no logic beyond accessors, and every field stays null until set.
 */
package com.tordavo.todayfocus.model;

/**
 * 圈子里的一条帖子
 */
public class BanKuai {
    private String id;
    private String name;
    /**
     * pic holds one image string and pics holds an array. Nothing here keeps the two consistent,
     * and pics stays null until it is set.
     */
    private String pic;
    private String[] pics;
    /**
     * author and author_name are separate strings, and the class does not link one to the other.
     */
    private String author;
    private String author_name;
    private String description;
    private String time;
    /**
     * Both counters are strings, not numbers. Any arithmetic on them needs parsing and must cope
     * with null or non-numeric text.
     */
    private String count_click;
    private String count_comment;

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

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String[] getPics() {
        return pics;
    }

    public void setPics(String[] pics) {
        this.pics = pics;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor_name() {
        return author_name;
    }

    public void setAuthor_name(String author_name) {
        this.author_name = author_name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getCount_click() {
        return count_click;
    }

    public void setCount_click(String count_click) {
        this.count_click = count_click;
    }

    public String getCount_comment() {
        return count_comment;
    }

    public void setCount_comment(String count_comment) {
        this.count_comment = count_comment;
    }
}
