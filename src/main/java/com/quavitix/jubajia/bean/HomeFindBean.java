/*
 * Feed entry parsed by Gson, with snake_case fields that mirror the server keys. The like fields
 * and is_follow have setters, so a screen can change a post in place after a like or follow and
 * then rebind it. is_adType is also settable, for entries that the app itself flags.
 */
package com.quavitix.jubajia.bean;

/**
 * One feed cell: a post (video or pictures) or, in the personal feed, an inserted advert.
 */
public class HomeFindBean {
    private int id;
    private int type;
    private int uid;
    private int shop_id;
    private String img;
    private String video;
    private String content;
    private String nickname;
    private String head_image;
    private String fic_name;
    private String fic_img;
    private String rediret;
    private int thumbs_up;
    /**
     * Drives the selected state of the like icon in HomeFindAdapter.
     */
    private boolean is_thumbs_up;
    /**
     * Held as an int, while the advert beans keep their follow state as a boolean, so code
     * comparing the two must convert.
     */
    private int is_follow;
    private int comment_count;
    /**
     * Stays false for any entry Gson parses unless the JSON carries an is_adType key.
     */
    private boolean is_adType;

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public int getUid() {
        return uid;
    }

    public int getShop_id() {
        return shop_id;
    }

    public String getImg() {
        return img;
    }

    public String getVideo() {
        return video;
    }

    public String getContent() {
        return content;
    }

    public String getNickname() {
        return nickname;
    }

    public String getHead_image() {
        return head_image;
    }

    public String getFic_name() {
        return fic_name;
    }

    public String getFic_img() {
        return fic_img;
    }

    public String getRediret() {
        return rediret;
    }

    public int getThumbs_up() {
        return thumbs_up;
    }

    /**
     * Changing the count leaves is_thumbs_up untouched, so callers must update both fields to keep
     * the icon and the number consistent.
     */
    public void setThumbs_up(int thumbs_up) {
        this.thumbs_up = thumbs_up;
    }

    public boolean isIs_thumbs_up() {
        return is_thumbs_up;
    }

    public void setIs_thumbs_up(boolean is_thumbs_up) {
        this.is_thumbs_up = is_thumbs_up;
    }

    public int getIs_follow() {
        return is_follow;
    }

    public void setIs_follow(int is_follow) {
        this.is_follow = is_follow;
    }

    public int getComment_count() {
        return comment_count;
    }

    public boolean getIs_adType() {
        return is_adType;
    }

    public void setIs_adType(boolean is_adType) {
        this.is_adType = is_adType;
    }
}
