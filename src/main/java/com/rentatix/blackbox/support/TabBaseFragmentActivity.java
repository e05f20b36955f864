/*
 * Tab activity whose replaceable scroll listener hides the activity's own action bar on scroll up
 * and shows it on scroll down. It checks isShowing first, so repeated events of the same kind have
 * no further effect. getScrollChangeListener hands the listener to scrolling views, and
 * setScrollChangeListener replaces it with different behaviour.
 */
package com.rentatix.blackbox.support;

import com.rentatix.blackbox.common.core.TabControlScrollListener;

public class TabBaseFragmentActivity extends BaseFragmentActivity {
    public TabControlScrollListener.ScrollChangeListener getScrollChangeListener() {
        return scrollChangeListener;
    }

    public void setScrollChangeListener(TabControlScrollListener.ScrollChangeListener scrollChangeListener) {
        this.scrollChangeListener = scrollChangeListener;
    }

    /**
     * Assigned when the activity is constructed, so getScrollChangeListener returns this default
     * until setScrollChangeListener replaces it.
     */
    private TabControlScrollListener.ScrollChangeListener scrollChangeListener =
            new TabControlScrollListener.ScrollChangeListener() {

                @Override
                public void onScrollUp() {
                	if (getSupportActionBar().isShowing()) {
                		getSupportActionBar().hide();
                	}
                }

                @Override
                public void onScrollDown() {
                	if (!getSupportActionBar().isShowing()) {
                		getSupportActionBar().show();
                	}
                }
            };
}
