/*
 * Plain holder for one group: id, name, pic and description as strings. GroupMore holds arrays of
 * it under a key string.
 */
package com.tordavo.todayfocus.model;

/**
 * 小组
 */
public class Group {
    private String id;
    private String name;
    private String pic;
    private String description;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
