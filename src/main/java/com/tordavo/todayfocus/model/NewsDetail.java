/*
 * Holds everything for one news detail: the article's strings, its contents and keywords, two
 * counts, a head block, an ad, a theme with its child items, the hot comments and the related
 * News. It declares four static nested types, Head, Ad, Theme and Child, which can be built
 * without a NewsDetail instance. Unlike News, it is neither an xUtils table nor Serializable, so
 * it cannot be stored with xUtils or put into a Bundle as a Serializable value.
 */
package com.tordavo.todayfocus.model;

/**
 * 新闻详情
 */
public class NewsDetail {
    /**
     * Every field down to contents is a String that stays null until set. No value is parsed or
     * validated here.
     */
    private String id;
    private String title;
    private String shortTitle;
    private String description;
    private String thumb;
    private String bigThumb;
    private String url;
    private String author;
    private String time;
    /**
     * click is a String here but an int in News, so values copied between the two must be parsed
     * or formatted.
     */
    private String click;
    private String category_id;
    private String category_name;
    /**
     * zhuanlan_id and zhuanlan_click_file stay null when unset, and nothing here checks one
     * against the other.
     */
    private String zhuanlan_id;
    private String zhuanlan_click_file;
    private String contents;
    /**
     * keywords is an array that is null until set, so a loop over it needs a null check first.
     */
    private String[] keywords;
    /**
     * commets and good are ints that read 0 when unset, the same as an explicit zero.
     */
    private int commets;
    private int good;
    /**
     * head, ad and theme are each null until set, so every use needs a null check.
     */
    private Head head;
    private Ad ad;
    private Theme theme;
    /**
     * hotComment holds the same Comment type that ActivitysDetail uses. It is null until set and
     * may also be empty.
     */
    private Comment[] hotComment;
    /**
     * relativeNews reuses the News list type, so related items carry the same fields as list rows,
     * including isBig and the ad fields.
     */
    private News[] relativeNews;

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

    public String getShortTitle() {
        return shortTitle;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getClick() {
        return click;
    }

    public void setClick(String click) {
        this.click = click;
    }

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public String getZhuanlan_id() {
        return zhuanlan_id;
    }

    public void setZhuanlan_id(String zhuanlan_id) {
        this.zhuanlan_id = zhuanlan_id;
    }

    public String getZhuanlan_click_file() {
        return zhuanlan_click_file;
    }

    public void setZhuanlan_click_file(String zhuanlan_click_file) {
        this.zhuanlan_click_file = zhuanlan_click_file;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String[] getKeywords() {
        return keywords;
    }

    public void setKeywords(String[] keywords) {
        this.keywords = keywords;
    }

    public int getCommets() {
        return commets;
    }

    public void setCommets(int commets) {
        this.commets = commets;
    }

    public int getGood() {
        return good;
    }

    public void setGood(int good) {
        this.good = good;
    }

    public Head getHead() {
        return head;
    }

    public void setHead(Head head) {
        this.head = head;
    }

    public Ad getAd() {
        return ad;
    }

    public void setAd(Ad ad) {
        this.ad = ad;
    }

    public Theme getTheme() {
        return theme;
    }

    public void setTheme(Theme theme) {
        this.theme = theme;
    }

    public Comment[] getHotComment() {
        return hotComment;
    }

    public void setHotComment(Comment[] hotComment) {
        this.hotComment = hotComment;
    }

    public News[] getRelativeNews() {
        return relativeNews;
    }

    public void setRelativeNews(News[] relativeNews) {
        this.relativeNews = relativeNews;
    }

    /**
     * Describes the header block: type, id, name, description and icon as strings, plus the int
     * shouquan. Its type is a String, unlike Theme.type, which is an int.
     */
    public static class Head {
        private String type;
        private String id;
        private String name;
        private String description;
        private String icon;
        /**
         * A primitive int, so it reads 0 when the head was built without a value.
         */
        private int shouquan;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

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

        public String getIcon() {
            return icon;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public int getShouquan() {
            return shouquan;
        }

        public void setShouquan(int shouquan) {
            this.shouquan = shouquan;
        }
    }

    /**
     * Holds one ad's image, link and adIo. These are the same three names as the ad fields of
     * Choice, but this is a separate type, so copying between them goes field by field.
     */
    public static class Ad {
        private String adImg;
        private String adUrl;
        private int adIo;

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
    }

    /**
     * Groups a tid, a name, an int type and the Child items that sit under it.
     */
    public static class Theme {
        private String tid;
        private String name;
        private int type;
        /**
         * An array that is null until set; a Theme with no children may leave it null or hold an
         * empty array.
         */
        private Child[] child;

        public String getTid() {
            return tid;
        }

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public Child[] getChild() {
            return child;
        }

        public void setChild(Child[] child) {
            this.child = child;
        }
    }

    /**
     * Holds one item under a Theme: id, name and img strings, bili, and an int tickets.
     */
    public static class Child {
        private String id;
        private String name;
        private String img;
        /**
         * bili is held as a String and tickets as an int, and the class keeps no relation between
         * them.
         */
        private String bili;
        /**
         * tickets defaults to 0 when unset.
         */
        private int tickets;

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

        public String getBili() {
            return bili;
        }

        public void setBili(String bili) {
            this.bili = bili;
        }

        public int getTickets() {
            return tickets;
        }

        public void setTickets(int tickets) {
            this.tickets = tickets;
        }
    }
}
