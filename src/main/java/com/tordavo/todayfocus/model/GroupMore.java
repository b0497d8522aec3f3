/*
 * Pairs a key string with the array of Group entries filed under it. value is null until set, and
 * nothing checks that the entries match the key.
 */
package com.tordavo.todayfocus.model;

/**
 * 按首字母分组的校友会
 */
public class GroupMore {
    private String key;
    private Group[] value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Group[] getValue() {
        return value;
    }

    public void setValue(Group[] value) {
        this.value = value;
    }
}
