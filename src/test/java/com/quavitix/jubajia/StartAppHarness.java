/*
 * Boots MainActivity under Robolectric through TestApp and lets it run for about 1.5 s. It then
 * prints one report: the application class, the launcher activity, the main and home tab labels
 * with the selected tab in brackets, the visible text of each shown home page, and the top
 * activity. The helpers tabs and texts walk the view tree to build those lines.
 */
package com.quavitix.jubajia;

import android.app.Activity;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.blankj.utilcode.util.ActivityUtils;
import com.quavitix.jubajia.ui.MainActivity;
import com.quavitix.jubajia.ui.home.HomeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The start command (README): starts the API stand-in and the app under Robolectric as Android
 * would, then prints what the launcher screen holds. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppHarness {

    @Test
    public void start() {
        MainActivity activity = TestApp.startMain().get();
        // The deadline is fixed once; waitFor keeps running the main looper while background
        // requests finish, until 1.5 s of wall time have passed.
        long until = System.currentTimeMillis() + 1500;
        TestApp.waitFor(() -> System.currentTimeMillis() > until);
        StringBuilder out = new StringBuilder("\n==== Jubajia started ====\n");
        out.append("Application: ").append(RuntimeEnvironment.getApplication().getClass().getName()).append('\n');
        out.append("Launcher: ").append(activity.getClass().getSimpleName()).append('\n');
        out.append("Main tabs: ").append(tabs(activity.findViewById(R.id.tab_main))).append('\n');
        // The activity's first fragment is taken to be the HomeFragment; the cast fails if another
        // fragment comes first.
        HomeFragment home = (HomeFragment) activity.getSupportFragmentManager().getFragments().get(0);
        out.append("Home tabs: ").append(tabs(home.getView().findViewById(R.id.action_bar_title))).append('\n');
        for (Fragment page : home.getChildFragmentManager().getFragments()) {
            // Only pages with the user-visible hint set and an existing view are reported, so
            // pages the pager has not built or shown are skipped.
            if (page.getUserVisibleHint() && page.getView() != null) {
                out.append("Home page shown (").append(page.getClass().getSimpleName()).append("): ")
                        .append(texts(page.getView(), new ArrayList<>())).append('\n');
            }
        }
        Activity top = ActivityUtils.getTopActivity();
        out.append("Top screen now: ").append(top == null ? "-" : top.getClass().getSimpleName()).append('\n');
        System.out.println(out);
    }

    private static String tabs(TabLayout tabs) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            TabLayout.Tab tab = tabs.getTabAt(i);
            // A tab with no text of its own is named by the texts inside its custom view, printed
            // in list form such as [Home, 3].
            String name = tab.getText() != null ? tab.getText().toString()
                    : texts(tab.getCustomView(), new ArrayList<>()).toString();
            names.add(tab.isSelected() ? "[" + name + "]" : name);
        }
        // Names are joined with " | ", for example "Home | [Mine]" when the second tab is
        // selected.
        return String.join(" | ", names);
    }

    private static List<String> texts(View view, List<String> into) {
        // Works depth-first and adds the text of each shown TextView with non-empty text, in view
        // order, passing the same list down and returning it.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            into.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }
}
