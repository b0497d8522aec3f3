/*
 * Holds a column or topic page: its name, description and file, its share URL and share file, a
 * count, and the News items listed in it.
 */
package com.tordavo.todayfocus.model;

import java.util.List;

/**
 * 专栏、专题详情
 */
public class ColumnDetail {
    private String name;
    private String description;
    private String file;
    private String share_url;
    private String share_file;
    /**
     * count is an int kept apart from list, and nothing here makes it equal list.size(). It reads
     * 0 when unset.
     */
    private int count;
    /**
     * This uses a List<News> where most other models use arrays, and it is null until set. The
     * class is not Serializable even though News is, so a whole detail cannot be passed as a
     * Serializable extra.
     */
    private List<News> list;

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

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getShare_file() {
        return share_file;
    }

    public void setShare_file(String share_file) {
        this.share_file = share_file;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public List<News> getList() {
        return list;
    }

    public void setList(List<News> list) {
        this.list = list;
    }
}
