/*
 * Replacement for Android-PickerView (not served): one to three linked wheels in a dialog; the
 * second and third wheels follow the one before them, and the confirm button reports the picked
 * indexes.
 */
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

/**
 * Shows the wheels as NumberPickers in a centered Dialog that has only a confirm button, whereas
 * the library draws its own wheel views in a panel that rises from the bottom of the window and
 * offers both cancel and confirm buttons.
 */
public class OptionsPickerView<T> {
    private final Dialog dialog;
    private final OnOptionsSelectListener listener;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<T> options1;
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.listener = listener;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER);
        for (int i = 0; i < wheels.length; i++) {
            wheels[i] = new NumberPicker(context);
            wheels[i].setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
        });
        root.addView(row);
        root.addView(confirm);
        dialog.setContentView(root);
        wheels[0].setOnValueChangedListener((picker, oldVal, newVal) -> fill(1));
        wheels[1].setOnValueChangedListener((picker, oldVal, newVal) -> fill(2));
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    @SuppressWarnings("unchecked")
    public void setPicker(List<T> options1, List<? extends List<?>> options2, List<? extends List<? extends List<?>>> options3) {
        this.options1 = options1;
        this.options2 = (List<List<T>>) options2;
        this.options3 = (List<List<List<T>>>) options3;
        fill(0);
    }

    private void fill(int level) {
        List<?> items = level == 0 ? options1
                : level == 1 ? (options2 == null || options2.size() <= wheels[0].getValue() ? null : options2.get(wheels[0].getValue()))
                : (options3 == null || options3.size() <= wheels[0].getValue()
                || options3.get(wheels[0].getValue()).size() <= wheels[1].getValue() ? null
                : options3.get(wheels[0].getValue()).get(wheels[1].getValue()));
        NumberPicker wheel = wheels[level];
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setValue(0);
        if (items == null || items.isEmpty()) {
            wheel.setMaxValue(0);
            wheel.setVisibility(level == 0 || items != null ? View.VISIBLE : View.GONE);
        } else {
            String[] texts = new String[items.size()];
            for (int i = 0; i < texts.length; i++) {
                Object item = items.get(i);
                texts[i] = item instanceof IPickerViewData ? ((IPickerViewData) item).getPickerViewText() : String.valueOf(item);
            }
            wheel.setMaxValue(texts.length - 1);
            wheel.setDisplayedValues(texts);
            wheel.setVisibility(View.VISIBLE);
        }
        if (level < 2) {
            fill(level + 1);
        }
    }

    public void show() {
        dialog.show();
    }
}
