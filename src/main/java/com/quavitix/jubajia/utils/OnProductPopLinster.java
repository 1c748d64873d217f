package com.quavitix.jubajia.utils;

/**
 * The choice made in ChoosePopWindowHelper's popup.
 */
public interface OnProductPopLinster {
    void onSelect(String text, int position);

    void onDismiss();
}
