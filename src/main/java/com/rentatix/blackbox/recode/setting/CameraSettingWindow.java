/*
 * Shows a popup list of camera settings, titled from a string resource, with one row highlighted
 * as selected. The constructor builds the whole popup: it inflates the layout, sets the title,
 * fills a CameraParamListAdapter and scrolls to the selected row. show places the popup either at
 * given screen coordinates or centred under an anchor view. Once the popup is on screen,
 * getNextAnchorPosition reports where a second popup can start. The remaining public methods pass
 * list edits on to the adapter, and resizeListView sets the list height for the current
 * orientation setting.
 */
package com.rentatix.blackbox.recode.setting;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.Common;
import com.rentatix.blackbox.common.YWMLog;
import com.rentatix.blackbox.common.core.PopupWindows;
import com.rentatix.blackbox.recode.CameraParamListAdapter;

import java.util.List;

public class CameraSettingWindow extends PopupWindows {
    private final YWMLog logger = new YWMLog(CameraSettingWindow.class);
    private Context context;
    private ListView listView;
    private CameraParamListAdapter adapter;

    /**
     * selectedIndex is used twice: the adapter uses it to mark the chosen row and the list scrolls
     * to it. resId must be a string resource id for the title, and the caller's
     * onItemClickListener handles taps on rows.
     */
    public CameraSettingWindow(Context context, List<DropDownListItem> items, AdapterView.OnItemClickListener onItemClickListener, int selectedIndex, int resId) {
        super(context);
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout contentView = (LinearLayout) inflater.inflate(R.layout.camera_setting_list, null);
        TextView text_title = (TextView) contentView.findViewById(R.id.text_title);
        text_title.setText(context.getResources().getString(resId));
        listView = (ListView) contentView.findViewById(R.id.list_view);
        
        // Create the adapter that will return a view for each item.
        adapter = new CameraParamListAdapter(context, items, selectedIndex);

        // Set the adapter
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(onItemClickListener);
        // Scrolls the list so that the preselected row is visible when the popup first opens.
        listView.setSelection(selectedIndex);

        Drawable bg = context.getResources().getDrawable(android.R.drawable.editbox_dropdown_dark_frame);
        setBackgroundDrawable(bg);

        setContentView(contentView);
    }
 
    /**
     * Passing 0 for both xPos and yPos asks for automatic placement, so an explicit position of
     * (0, 0) cannot be requested.
     */
    public void show(View anchor, int xPos, int yPos) {
        preShow();

        /**
         * Without an explicit position, place the popup centered below the anchor
         */
        if (xPos == 0 && yPos == 0) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            Rect anchorRect =
                    new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
                            + anchor.getHeight());

            /**
             * calculate xPos position for dropdown list window
             */
            int dropDownWidth = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_width);
            int stackPadding = anchor.getContext().getResources().getDimensionPixelSize(R.dimen.camera_setting_layer_padding);
            // The popup is centred horizontally on the anchor. For example, with anchor right edge
            // 400, anchor width 100 and popup width 300, xPos = 400 - 50 - 150 = 200, so the popup
            // spans 200 to 500 and its centre (350) matches the anchor's centre.
            xPos = anchorRect.right - (anchor.getWidth() / 2) - dropDownWidth / 2;
            yPos = anchorRect.bottom + stackPadding;
        }
        // With NO_GRAVITY, xPos and yPos are taken as screen coordinates for the popup's top-left
        // corner.
        mWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    /**
     * Returns the screen point at the middle of the right edge of the popup content.
     */
    public Point getNextAnchorPosition() {
        Point point = new Point();
        int xPos = 0;
        int yPos = 0;
        int[] location = new int[2];
        // This gives meaningful values only after the popup has been shown and laid out. Before
        // layout, the content view's width and height are 0. Example: content at (200, 300) with
        // size 300x400 gives (500, 500).
        mWindow.getContentView().getLocationOnScreen(location);

        xPos = location[0] + mWindow.getContentView().getWidth();
        yPos = location[1] + mWindow.getContentView().getHeight() / 2;

        point.x = xPos;
        point.y = yPos;
        return point;
    }

    /**
     * setItems is the only method here that calls notifyDataSetChanged itself; setValue,
     * removeItem, addItem and setMask leave any refresh to the adapter.
     */
    public void setValue(int pos, String value) {
        adapter.setValue(pos, value);
    }

    public void setItems(List<DropDownListItem> items) {
        if (adapter != null) {
            adapter.setItems(items);
            adapter.notifyDataSetChanged();
        }
    }

    public void removeItem(int position) {
        adapter.removeItem(position);
    }

    public void addItem(DropDownListItem item, int position) {
        adapter.addItem(item, position);
    }

    public void setMask(int position, boolean isMask) {
        adapter.setMask(position, isMask);
    }
    
    /**
     * Sets the list height according to the portrait setting
     */
    public void resizeListView() {
        ViewGroup.LayoutParams params = listView.getLayoutParams();

        int height = 0;
        
        // Reads the portrait-setting flag through the application context, and that flag picks
        // between the two height resources.
        boolean isPortraitSetting = Common.isPortraitSetting(context.getApplicationContext());
        
        if (isPortraitSetting) {
            height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height_portait);
        } else {
            height = context.getResources().getDimensionPixelSize(R.dimen.camera_setting_popup_height);
        }

        // Changes the existing layout params and then sets them back on the list, so that the list
        // is laid out again with the new height.
        params.height = height;

        listView.setLayoutParams(params);
    }
}
