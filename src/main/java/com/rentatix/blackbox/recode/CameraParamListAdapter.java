/*
 * Feeds a list of DropDownListItem entries to a list view, drawing each one as a title with an
 * optional value. One position is highlighted as selected, and items flagged through setMask are
 * drawn in gray instead of the normal colors. The add, remove, mask and value mutators edit the
 * list in place and call notifyDataSetChanged so the view redraws, while setItems and
 * setSelectedPosition only store the new state. The context must be an Activity, because rows are
 * inflated through its layout inflater.
 */
package com.rentatix.blackbox.recode;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentatix.blackbox.R;
import com.rentatix.blackbox.common.UaTools;
import com.rentatix.blackbox.recode.setting.DropDownListItem;

import java.util.ArrayList;
import java.util.List;

public class CameraParamListAdapter extends BaseAdapter {

	private Context context;
	private List<DropDownListItem> items = new ArrayList<DropDownListItem>();
	private int selectedPosition;

	public CameraParamListAdapter(Context context, List<DropDownListItem> items, int selectPosition) {
		this.context = context;
		// The caller's list is kept as is, not copied, so outside edits to it appear here after
		// the next refresh.
		this.items = items;
		this.selectedPosition = selectPosition;
	}

	@Override
	public int getCount() {
		return (items == null) ? 0 : items.size();
	}

	@Override
	public DropDownListItem getItem(int position) {
		return (items == null) ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids shift whenever items are added or removed.
		return (items == null) ? 0 : position;
	}

	public void addItem(DropDownListItem item, int index) {

		if (items != null) {
			// Inserting shifts later items down, which also changes which item the stored selected
			// position points at.
			items.add(index, item);
			notifyDataSetChanged();
		}
	}

	public void removeItem(int position) {

		if (items != null) {
			items.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void setMask(int position, boolean enable) {

		if (items != null) {
			items.get(position).setMask(enable);
			notifyDataSetChanged();
		}
	}

	public void setItems(List<DropDownListItem> items) {
		this.items = items;
	}

	public void setValue(int position, String value) {

		if (items != null) {
			items.get(position).setValue(value);
			notifyDataSetChanged();
		}
	}

	/**
	 * Holds the holder of the row bound most recently, and is reassigned on every getView call.
	 */
	ViewHolder holder;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		DropDownListItem param = items.get(position);

		// A recycled row keeps its ViewHolder in the view tag, so the findViewById lookups run
		// only once per row.
		if (convertView == null) {
			LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
			convertView = mInflater.inflate(R.layout.list_item_focus, null);
			holder = new ViewHolder();

			holder.item_text = (TextView) convertView.findViewById(R.id.item_text);
			holder.item_value = (TextView) convertView.findViewById(R.id.item_value);
			holder.layout_item = (LinearLayout) convertView.findViewById(R.id.layout_item);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.item_text.setText(param.getTitle());
		// When UaTools.isNull accepts the value, the value text is set to GONE so it takes no
		// space in the row.
		if(UaTools.isNull(param.getValue())) {
			holder.item_value.setVisibility(View.GONE);
		} else {
			holder.item_value.setVisibility(View.VISIBLE);
			holder.item_value.setText(param.getValue());
		}

		// Both branches set the background and colors explicitly, because a recycled row may still
		// show the look of another position.
		if (selectedPosition == position) {
			holder.layout_item.setBackgroundColor(context.getResources().getColor(R.color.btn_blue));
		} else {
			holder.layout_item.setBackgroundResource(R.drawable.selector_list_row);
		}
		
		if(param.isMask()) {
			holder.item_value.setTextColor(context.getResources().getColor(R.color.gray));
			holder.item_text.setTextColor(context.getResources().getColor(R.color.gray));
		} else {
			holder.item_value.setTextColor(context.getResources().getColor(R.color.Aqua));
			holder.item_text.setTextColor(context.getResources().getColor(R.color.white));
		}
		return convertView;
	}
	
	@SuppressWarnings("unused")
	private class ViewHolder {
		private TextView item_text;
		private TextView item_value;
		private LinearLayout layout_item;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}
}
