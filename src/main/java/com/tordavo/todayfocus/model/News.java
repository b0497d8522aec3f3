/*
 * Maps one news-list item onto an xUtils table so that lists can be cached and reloaded, and is
 * Serializable so that an item can be passed whole through an Intent extra or a Bundle. One shape
 * covers plain, large-image and ad rows: thumb and bigThumb go with isBig, and adUrl goes with
 * adIo. ColumnDetail lists this type, and NewsDetail reuses it for its related items.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 新闻列表的一项
 */
@Table(name = "com_tordavo_todayfocus_model_News")
public class News implements Serializable {
    /**
     * The id column is the primary key with autoGen false. It must be set before saving, and
     * saving a second News with the same id hits the same key.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    @Column(name = "type")
    private String type;
    @Column(name = "title")
    private String title;
    @Column(name = "thumb")
    private String thumb;
    @Column(name = "bigThumb")
    private String bigThumb;
    /**
     * isBig is an int, not a boolean, and reads 0 when unset. The class itself does not choose
     * between thumb and bigThumb.
     */
    @Column(name = "isBig")
    private int isBig;
    @Column(name = "categoryName")
    private String categoryName;
    @Column(name = "name")
    private String name;
    @Column(name = "author")
    private String author;
    /**
     * click is an int here, while NewsDetail holds click as a String, so copying between the two
     * needs conversion.
     */
    @Column(name = "click")
    private int click;
    @Column(name = "adUrl")
    private String adUrl;
    @Column(name = "adIo")
    private int adIo;
    /**
     * fromIndex is stored like any other column and defaults to 0. HeadPic carries a column of the
     * same name.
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

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public void setBigThumb(String bigThumb) {
        this.bigThumb = bigThumb;
    }

    public int getIsBig() {
        return isBig;
    }

    public void setIsBig(int isBig) {
        this.isBig = isBig;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getClick() {
        return click;
    }

    public void setClick(int click) {
        this.click = click;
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
