/*
 * Holds one Master profile: id, nickname, files, author_dengji and description as strings, plus
 * the boolean is_guanzhu.
 */
package com.tordavo.todayfocus.model;

/**
 * 达人
 */
public class Master {
    private String id;
    private String nickname;
    private String files;
    /**
     * author_dengji is a string, so any ordering of its values is by text unless a caller parses
     * it.
     */
    private String author_dengji;
    private String description;
    /**
     * Because the field is named is_guanzhu, its getter is isIs_guanzhu. Gson binds the JSON key
     * is_guanzhu to the field itself, not to the getter, so renaming the field would break that
     * binding.
     */
    private boolean is_guanzhu;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getAuthor_dengji() {
        return author_dengji;
    }

    public void setAuthor_dengji(String author_dengji) {
        this.author_dengji = author_dengji;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isIs_guanzhu() {
        return is_guanzhu;
    }

    public void setIs_guanzhu(boolean is_guanzhu) {
        this.is_guanzhu = is_guanzhu;
    }
}
