package com.quavitix.jubajia.ui.home;

/**
 * The merchant feed: the nearby feed's search, area and list.
 */
public class HomeMerchantFragment extends HomeGymnasiumFragment {
}
