/*
 * Backs a dropdown of names taken from either reference items or form-node entries. setData
 * filters the raw list, writing the names into items and the matching entries back into data, so
 * that a position picked in the dropdown maps through getItemAt to the entry behind it.
 * setSelectedPosition only changes which row getDropDownView tints with the checked color.
 */
package cn.telvobex.feoa.form.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.FormNodeItem;
import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.form.bean.FormNodeToSubNode;

import java.util.ArrayList;
import java.util.List;

/*******************************************************
 * 表单分发（下一步会办）选择下拉框的数据适配器
 *****************************************************/
public class DropDownAdapter extends ArrayAdapter<String> {

	private Context context;
	private List<String> items = new ArrayList<String>();
	/**
	 * This holds the entries that setData kept, which getItemAt indexes. Positions match items.
	 */
	private Object data = new Object();
	private int selectedPosition = 0;
	private boolean useReferenceItems = true;// 是否使用用户项，默认使用用户项

	public DropDownAdapter(Context context, int textViewResourceId, List<String> objects, boolean useReferenceItems) {
		super(context, textViewResourceId, objects);
		this.context = context;
		// items is the same list handed to the superclass, so when setData clears and refills it,
		// the adapter's count and rows follow without a new list being set.
		this.items = objects;
		this.useReferenceItems = useReferenceItems;
	}

	public Object getItemAt(int position) {
		// After setData(null), data is null and every position yields null.
		ArrayList<?> items = (ArrayList<?>) data;
		return items == null ? null : items.get(position);
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on each call, so the tint set below for the selected row is not
		// carried onto other rows through recycled views.
		TextView view = (TextView) LayoutInflater.from(context).inflate(android.R.layout.select_dialog_item, null);
		if (items != null) {
			view.setBackgroundResource(R.drawable.form_dispose_listview_item_selecter);
			view.setText(TextUtils.isEmpty(items.get(position)) ? "" : items.get(position));
			if (selectedPosition == position) {
				int color = context.getResources().getColor(R.color.text_checked_color);
				view.setTextColor(color);
			}
		}
		return view;
	}

	/**
	 * Entries are ReferenceItem when useReferenceItems is set, otherwise FormNodeToSubNode. Names
	 * replace earlier ones. Null entries and empty names are skipped, so
	 * data [A, null, ""] yields items [A].
	 */
	public void setData(Object data) {
		this.data = data;
		items.clear();
		if (data != null) {
			ArrayList<Object> shown = new ArrayList<Object>();
			String name;
			for (Object item : (ArrayList<?>) data) {
				if (item != null) {
					if (useReferenceItems) {
						name = ((ReferenceItem) item).getValue();
					} else {
						FormNodeItem nodeItem = ((FormNodeToSubNode) item).getFormNodeItem();
						name = nodeItem != null ? nodeItem.getName() : null;
					}

					if (!TextUtils.isEmpty(name)) {
						items.add(name);
						shown.add(item);
					}
				}
			}
			// data is replaced by the filtered entries so its indexes line up with items; it stays
			// null when null was passed.
			this.data = shown;
		}
		notifyDataSetChanged();
	}

}
