/*
 * Maps one carousel picture onto an xUtils table with a fixed table name. Each slide holds a
 * title, an image, a link with adIo, and a fromIndex.
 */
package com.tordavo.todayfocus.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 栏目顶部的轮播图
 */
@Table(name = "com_tordavo_todayfocus_model_HeadPic")
public class HeadPic {
    /**
     * The primary key is supplied by the caller because autoGen is false. id must be set before
     * saving, and a repeated id targets the same row.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    /**
     * type is a String column here, while Choice stores type as an int, so values cannot be
     * compared across the two without conversion.
     */
    @Column(name = "type")
    private String type;
    @Column(name = "title")
    private String title;
    @Column(name = "bigThumb")
    private String bigThumb;
    @Column(name = "adUrl")
    private String adUrl;
    @Column(name = "adIo")
    private int adIo;
    /**
     * fromIndex is an int column that defaults to 0. News has a column of the same name, and this
     * class does not say what it indexes.
     */
    @Column(name = "fromIndex")
    private int fromIndex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public void setBigThumb(String bigThumb) {
        this.bigThumb = bigThumb;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public int getAdIo() {
        return adIo;
    }

    public void setAdIo(int adIo) {
        this.adIo = adIo;
    }

    public int getFromIndex() {
        return fromIndex;
    }

    public void setFromIndex(int fromIndex) {
        this.fromIndex = fromIndex;
    }
}
