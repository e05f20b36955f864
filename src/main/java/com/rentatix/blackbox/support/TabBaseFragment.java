/*
 * Tab fragment that gives out a scroll listener. The listener hides the host's action bar when the
 * content scrolls up and shows it when the content scrolls down. onKeyDown returns false, so key
 * events are never treated as consumed.
 */
package com.rentatix.blackbox.support;

import android.view.KeyEvent;
import android.view.View;

import com.rentatix.blackbox.common.core.TabControlScrollListener;

public class TabBaseFragment extends BaseFragment {
    public TabControlScrollListener.ScrollChangeListener scrollChangeListener =
            new TabControlScrollListener.ScrollChangeListener() {

                @Override
                public void onScrollUp() {
                    // The isShowing checks make repeated scroll events leave the bar alone once it
                    // is already in the wanted state. The calls need the fragment to be attached
                    // to a Sherlock activity.
                    if (getSherlockActivity().getSupportActionBar().isShowing()) {
                        getSherlockActivity().getSupportActionBar().hide();
                    }
                }

                @Override
                public void onScrollDown() {
                    if (!getSherlockActivity().getSupportActionBar().isShowing()) {
                        getSherlockActivity().getSupportActionBar().show();
                    }
                }
            };

    @Override
    public boolean onKeyDown(View v, int keyCode, KeyEvent event) {
        return false;
    }
}
