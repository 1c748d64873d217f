package com.quavitix.jubajia.bean;

/**
 * The answer to sharing an advert: whether a reward is shown, and its money.
 */
public class RedEnvelopeBean {
    private boolean show;
    private String money;

    public boolean isShow() {
        return show;
    }

    public String getMoney() {
        return money;
    }
}
