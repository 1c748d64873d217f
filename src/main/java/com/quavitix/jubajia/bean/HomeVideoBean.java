/*
 * Holds an advert video and the shop behind it. Every field is read-only except is_follow, whose
 * setter lets a screen flip the state after a follow or unfollow.
 */
package com.quavitix.jubajia.bean;

/**
 * An advert video with its shop.
 */
public class HomeVideoBean {
    private int id;
    private String title;
    private String content;
    private String video;
    private int shop_id;
    private String shop_name;
    private String logo_img;
    /**
     * A boolean here, while HomeFindBean keeps its follow state as an int.
     */
    private boolean is_follow;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getVideo() {
        return video;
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
