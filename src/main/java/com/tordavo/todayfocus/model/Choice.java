/*
 * Maps one entry of the featured list onto an xUtils table, so the same object can be cached
 * locally and read back. Every field carries an @Column whose name matches the field, and the
 * table name is a fixed string, so moving or renaming the class does not change the stored table.
 * Plain entry fields, ad fields and huodong fields share one row, and which of them are filled
 * depends on the data loaded into it.
 */
package com.tordavo.todayfocus.model;

import org.xutils.db.annotation.Column;
import org.xutils.db.annotation.Table;

/**
 * 精选列表的一项
 */
@Table(name = "com_tordavo_todayfocus_model_Choice")
public class Choice {
    /**
     * id is the primary key and autoGen is false, so the database does not assign it. Each Choice
     * must have id set before it is saved, and two rows saved with the same id collide on that
     * key.
     */
    @Column(name = "id", isId = true, autoGen = false)
    private String id;
    /**
     * aid is kept separate from id, and the class does not relate the two.
     */
    @Column(name = "aid")
    private String aid;
    /**
     * An int column: an unset value is stored and read back as 0. HeadPic stores its type as a
     * String, so values do not compare directly across the two classes.
     */
    @Column(name = "type")
    private int type;
    @Column(name = "categoryName")
    private String categoryName;
    @Column(name = "title")
    private String title;
    @Column(name = "adtitle")
    private String adtitle;
    @Column(name = "bigThumb")
    private String bigThumb;
    @Column(name = "adImg")
    private String adImg;
    @Column(name = "adUrl")
    private String adUrl;
    /**
     * adIo is an int here, as in HeadPic and News, and is stored as 0 when unset.
     */
    @Column(name = "adIo")
    private int adIo;
    /**
     * The huodong time columns are plain text, so the database compares or sorts them as strings,
     * not as times. Renaming any column name changes the schema that cached rows were written
     * with.
     */
    @Column(name = "huodong_start_time")
    private String huodong_start_time;
    @Column(name = "huodong_end_time")
    private String huodong_end_time;
    @Column(name = "huodong_address")
    private String huodong_address;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAdtitle() {
        return adtitle;
    }

    public void setAdtitle(String adtitle) {
        this.adtitle = adtitle;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public void setBigThumb(String bigThumb) {
        this.bigThumb = bigThumb;
    }

    public String getAdImg() {
        return adImg;
    }

    public void setAdImg(String adImg) {
        this.adImg = adImg;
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

    public String getHuodong_start_time() {
        return huodong_start_time;
    }

    public void setHuodong_start_time(String huodong_start_time) {
        this.huodong_start_time = huodong_start_time;
    }

    public String getHuodong_end_time() {
        return huodong_end_time;
    }

    public void setHuodong_end_time(String huodong_end_time) {
        this.huodong_end_time = huodong_end_time;
    }

    public String getHuodong_address() {
        return huodong_address;
    }

    public void setHuodong_address(String huodong_address) {
        this.huodong_address = huodong_address;
    }
}
