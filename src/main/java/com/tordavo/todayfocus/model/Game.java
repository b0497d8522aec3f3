/*
 * Holds one act entry together with the order placed for it: the act name, picture, start and end
 * time and address, plus the order id and order time, all as strings.
 */
package com.tordavo.todayfocus.model;

/**
 * 活动
 */
public class Game {
    /**
     * Shares its act_ fields with ActivitysDetail but adds order_id and order_time, and lacks the
     * fee, people count, content and status. The two classes are not related by inheritance, so
     * data moves between them only by copying fields.
     */
    private String id;
    private String act_name;
    private String act_pic;
    /**
     * The times are strings. Nothing here parses them or checks that act_time_end comes after
     * act_time.
     */
    private String act_time;
    private String act_time_end;
    private String act_address;
    private String order_id;
    private String order_time;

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

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }
}
