/*
 * Groups a friend's source record with an array of that friend's recent articles. Both fields stay
 * null until they are set.
 */
package com.tordavo.todayfocus.model;

/**
 * 好友的最近更新
 */
public class FriendRecentUpdate {
    private OtherArticle source;
    private Article[] article;

    public OtherArticle getSource() {
        return source;
    }

    public void setSource(OtherArticle source) {
        this.source = source;
    }

    public Article[] getArticle() {
        return article;
    }

    public void setArticle(Article[] article) {
        this.article = article;
    }

    /**
     * This static nested Article shares its simple name with model.Article but holds only id,
     * title and files. Inside this class the name Article means this nested type, so other code
     * must write FriendRecentUpdate.Article to reach it. Because it is static, it can be created
     * without an outer instance.
     */
    public static class Article {
        private String id;
        private String title;
        private String files;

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

        public String getFiles() {
            return files;
        }

        public void setFiles(String files) {
            this.files = files;
        }
    }
}
