/*
 * Screen whose only work is inflating activity_hiring_release and setting its title from the
 * hiring_release string. The data, play and listener hooks are empty, so it loads nothing and
 * handles no taps.
 */
package com.quavitix.jubajia.ui.hiring;

import android.os.Bundle;
import android.widget.TextView;

import com.quavitix.jubajia.R;
import com.quavitix.jubajia.ui.base.BaseActivity;

/**
 * The hiring release screen: its title bar.
 */
public class HiringReleaseActivity extends BaseActivity {
    TextView actionBarTitle;

    @Override
    protected Object getLayout() {
        return R.layout.activity_hiring_release;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setTitle(getString(R.string.hiring_release));
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initPlay() {
    }

    @Override
    protected void initListener() {
    }
}
