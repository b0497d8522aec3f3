/*
 * Carries the detail of one act entry together with its comments, as plain fields with getters and
 * setters. It is Serializable, and comment_list holds Comment, which is Serializable too, so the
 * whole object graph can be written into an Intent extra or a Bundle. If Comment stopped being
 * Serializable, serializing a detail with a non-null comment_list would throw
 * NotSerializableException.
 */
package com.tordavo.todayfocus.model;

import java.io.Serializable;

/**
 * 活动详情
 */
public class ActivitysDetail implements Serializable {
    private String id;
    private String act_name;
    private String act_pic;
    private String act_time;
    private String act_time_end;
    private String act_address;
    /**
     * act_fee is a double, so fractional amounts are kept with binary floating-point rounding;
     * formatting for display is left to callers.
     */
    private double act_fee;
    /**
     * act_people_nums and status are primitive ints that read 0 when never set, so an explicit 0
     * cannot be told apart from an absent value.
     */
    private int act_people_nums;
    private String act_content;
    private int status;
    /**
     * This is an array, not a List. It stays null until it is set, so callers must check it before
     * iterating.
     */
    private Comment[] comment_list;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAct_name() {
        return act_name;
    }

    public void setAct_name(String act_name) {
        this.act_name = act_name;
    }

    public String getAct_pic() {
        return act_pic;
    }

    public void setAct_pic(String act_pic) {
        this.act_pic = act_pic;
    }

    public String getAct_time() {
        return act_time;
    }

    public void setAct_time(String act_time) {
        this.act_time = act_time;
    }

    public String getAct_time_end() {
        return act_time_end;
    }

    public void setAct_time_end(String act_time_end) {
        this.act_time_end = act_time_end;
    }

    public String getAct_address() {
        return act_address;
    }

    public void setAct_address(String act_address) {
        this.act_address = act_address;
    }

    public double getAct_fee() {
        return act_fee;
    }

    public void setAct_fee(double act_fee) {
        this.act_fee = act_fee;
    }

    public int getAct_people_nums() {
        return act_people_nums;
    }

    public void setAct_people_nums(int act_people_nums) {
        this.act_people_nums = act_people_nums;
    }

    public String getAct_content() {
        return act_content;
    }

    public void setAct_content(String act_content) {
        this.act_content = act_content;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Comment[] getComment_list() {
        return comment_list;
    }

    public void setComment_list(Comment[] comment_list) {
        this.comment_list = comment_list;
    }
}
