/*
 * Data holder that Gson fills from server JSON; the field names match the snake_case keys. Only
 * is_follow can change after parsing, through its setter, so a screen can update the follow state
 * in memory.
 */
package com.quavitix.jubajia.bean;

/**
 * A red-envelope (picture) advert with its shop.
 */
public class HomeCollarRedEnvelopeBean {
    /**
     * The advert id that the red-envelope list sends as the "Id" extra to HomeImageActivity.
     */
    private int id;
    private String title;
    private String img;
    private int shop_id;
    private String shop_name;
    private String logo_img;
    private boolean is_follow;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImg() {
        return img;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getShop_name() {
        return shop_name;
    }

    public String getLogo_img() {
        return logo_img;
    }

    public boolean isIs_follow() {
        return is_follow;
    }

    public void setIs_follow(boolean is_follow) {
        this.is_follow = is_follow;
    }
}
