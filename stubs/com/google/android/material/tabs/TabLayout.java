// Stand-in for com.google.android.material.tabs.TabLayout: a horizontally scrolling row of clickable tabs (icon above text); the selected tab is drawn opaque.
package com.google.android.material.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class TabLayout extends HorizontalScrollView {
    /** Told when another tab gets selected. */
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);
    }

    public static class Tab {
        private final TabLayout parent;
        private final LinearLayout view;
        private final ImageView iconView;
        private final TextView textView;
        private int position = -1;

        Tab(TabLayout parent) {
            this.parent = parent;
            Context context = parent.getContext();
            int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
            view = new LinearLayout(context);
            view.setOrientation(LinearLayout.VERTICAL);
            view.setGravity(Gravity.CENTER);
            view.setPadding(padding, padding / 2, padding, padding / 2);
            view.setClickable(true);
            view.setOnClickListener(v -> parent.selectTab(this, true));
            iconView = new ImageView(context);
            iconView.setVisibility(View.GONE);
            textView = new TextView(context);
            textView.setGravity(Gravity.CENTER);
            textView.setVisibility(View.GONE);
            view.addView(iconView);
            view.addView(textView);
        }

        public Tab setText(CharSequence text) {
            textView.setText(text);
            textView.setVisibility(text == null || text.length() == 0 ? View.GONE : View.VISIBLE);
            return this;
        }

        /** The icon from a drawable resource; 0 removes the icon. */
        public Tab setIcon(int resId) {
            if (resId == 0) {
                iconView.setImageDrawable(null);
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setImageResource(resId);
                iconView.setVisibility(View.VISIBLE);
            }
            return this;
        }

        /** Index in its TabLayout, or -1 when not added. */
        public int getPosition() {
            return position;
        }
    }

    private final LinearLayout strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;

    public TabLayout(Context context, AttributeSet attrs) {
        // Attributes such as tab mode, gravity and indicator colour are not read here; the library
        // styles its tabs from them.
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        strip = new LinearLayout(context);
        strip.setOrientation(LinearLayout.HORIZONTAL);
        addView(strip, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab(this);
    }

    /** Appends the tab; with setSelected it becomes the selected one. */
    public void addTab(Tab tab, boolean setSelected) {
        if (tab.parent != this) throw new IllegalArgumentException("Tab belongs to a different TabLayout.");
        tab.position = tabs.size();
        tabs.add(tab);
        strip.addView(tab.view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
        updateTabViews();
        if (setSelected) selectTab(tab, true);
    }

    public void removeAllTabs() {
        for (Tab tab : tabs) tab.position = -1;
        tabs.clear();
        strip.removeAllViews();
        selected = null;
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    /** Null clears the selection; selecting the selected tab again does nothing. */
    public void selectTab(Tab tab, boolean updateIndicator) {
        // Reselecting gives no callback; the library's listener also has onTabUnselected and
        // onTabReselected, which this stub's interface lacks.
        if (tab == selected) return;
        if (tab != null && !tabs.contains(tab)) return;
        selected = tab;
        updateTabViews();
        if (tab != null) {
            if (updateIndicator) setScrollPosition(tab.position, 0f, true, true);
            for (OnTabSelectedListener listener : new ArrayList<>(listeners)) listener.onTabSelected(tab);
        }
    }

    /** Scrolls the row so that the tab at position (plus offset, a fraction of its width) is at the left edge, once laid out. */
    public void setScrollPosition(int position, float positionOffset, boolean updateSelectedText, boolean updateIndicatorPosition) {
        if (position < 0 || position >= tabs.size()) return;
        View target = tabs.get(position).view;
        // Both boolean flags are ignored and the tab goes to the left edge, whereas the library
        // centres the selected tab and moves its indicator.
        post(() -> scrollTo(target.getLeft() + Math.round(positionOffset * target.getWidth()), 0));
    }

    private void updateTabViews() {
        for (Tab tab : tabs) {
            tab.view.setSelected(tab == selected);
            // No indicator line is drawn, unlike the library; the selection shows only through
            // opacity and the selected state.
            tab.view.setAlpha(tab == selected ? 1f : 0.6f);
        }
    }
}
