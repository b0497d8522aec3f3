/*
 * Plain holder for one circle: id, name, description and pic as strings with getters and setters.
 * It has the same four fields as Group but is a separate type, so one cannot be used in place of
 * the other without copying fields.
 */
package com.tordavo.todayfocus.model;

/**
 * 圈子
 */
public class Circle {
    private String id;
    private String name;
    private String description;
    private String pic;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
