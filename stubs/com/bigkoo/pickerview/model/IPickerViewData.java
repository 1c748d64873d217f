/*
 * Replacement for Android-PickerView (not served): an item that gives the text its wheel shows.
 */
package com.bigkoo.pickerview.model;

public interface IPickerViewData {
    String getPickerViewText();
}
