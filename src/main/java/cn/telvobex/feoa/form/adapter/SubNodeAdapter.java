/*
 * Lists the next-step nodes of a form flow, one row per node with a name, an optional position
 * line and a switch showing the node's need-add state. setItems keeps separate lists for person
 * nodes and for other nodes and points items at whichever is current. refresh and setNeedAddState
 * change node state and redraw. Switch taps flip the node's state and report the row position to
 * the SelectionHandler.
 */
package cn.telvobex.feoa.form.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.ReferenceItem;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.form.FormSendToDisposeActivity;
import cn.telvobex.feoa.form.bean.FormSubNodeInfo;
import cn.telvobex.feoa.form.view.SwitchStateButton;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单流程点击下一步的详细节点列表数据适配器
 */

public class SubNodeAdapter extends BaseAdapter {

	private Context context;
	private List<FormSubNodeInfo> items = new ArrayList<FormSubNodeInfo>();
	private List<FormSubNodeInfo> personNodes = new ArrayList<FormSubNodeInfo>();
	private List<FormSubNodeInfo> otherNodes = new ArrayList<FormSubNodeInfo>();
	private FormSendToDisposeActivity.SelectionHandler selectListener;
	/**
	 * Shared by every getView call and reassigned each time, so it only refers to the row
	 * currently being bound.
	 */
	private ViewHolder viewHolder = null;

	public SubNodeAdapter(Context context, FormSendToDisposeActivity.SelectionHandler selectListener) {
		this.context = context;
		this.selectListener = selectListener;
	}

	@Override
	public int getCount() {
		if (items == null || items.size() == 0) {
			return 0;
		}
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return getNode(position);
	}

	public FormSubNodeInfo getNode(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(context);
			convertView = mInflater.inflate(R.layout.form_person_listitem, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView.findViewById(R.id.form_node_two_name);
			viewHolder.positionView = (TextView) convertView.findViewById(R.id.form_node_two_position);
			viewHolder.switchButton = (SwitchStateButton) convertView.findViewById(R.id.form_node_two_bnt);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		if (items != null) {
			final FormSubNodeInfo node = items.get(position);
			ReferenceItem referenceItem = node.getReferenceItem();

			// A node with no key is drawn in red with no switch, so it cannot be toggled; keyed
			// rows get the black and grey text and the selector background set again, which
			// matters because row views are recycled.
			if (referenceItem.getKey() == null) {
				viewHolder.switchButton.setVisibility(View.GONE);

				viewHolder.nameView.setTextColor(0XFFFF0000);
				viewHolder.positionView.setTextColor(0XFFFF0000);
				convertView.setBackgroundDrawable(new BitmapDrawable());
			} else {
				viewHolder.nameView.setTextColor(0XFF000000);
				viewHolder.positionView.setTextColor(0xFF555555);
				viewHolder.switchButton.setVisibility(View.VISIBLE);
				convertView.setBackgroundResource(R.drawable.form_dispose_listview_item_selecter);
			}

			// Read at bind time; the listener below negates this captured value, and
			// notifyDataSetChanged rebinds the row so the next tap sees the new state.
			final boolean needAddState = node.isNeedAddState();
			String name = referenceItem.getValue();
			viewHolder.nameView.setText(name == null ? "" : name);
			final String positionName = referenceItem.getDescription();
			if (positionName == null || positionName.length() == 0) {
				viewHolder.positionView.setVisibility(View.GONE);
			} else {
				viewHolder.positionView.setVisibility(View.VISIBLE);
				viewHolder.positionView.setText(positionName);
			}

			viewHolder.switchButton.setSwitchState(needAddState);

			viewHolder.switchButton.setOnEventClickListener(new SwitchStateButton.OnEventClickListener() {
				@Override
				public void onEventClick(View view) {
					node.setNeedAddState(!needAddState);
					selectListener.selectPerson(position);
					notifyDataSetChanged();
				}
			});
		}
		return convertView;
	}

	public void setItems(List<FormSubNodeInfo> items, boolean isSelectedPerson) {
		if (items != null) {
			if (isSelectedPerson) {// 当前是需要操作人员的时候
				// When the new list equals the stored one element by element, the stored list
				// object is kept rather than the new one.
				if (!items.equals(personNodes)) {
					this.personNodes = items;
				}
				this.items = personNodes;
			} else {
				if (!items.equals(otherNodes)) {
					this.otherNodes = items;
				}
				this.items = otherNodes;
			}
		} else {
			// A null list leaves the stored person and other lists untouched while getCount
			// returns 0.
			this.items = items;
		}
		notifyDataSetChanged();
	}

	/**
	 * Sets need-add on every node in both stored lists, not only the list currently shown.
	 */
	public void refresh() {
		markNeedAddState(personNodes);
		markNeedAddState(otherNodes);
		notifyDataSetChanged();
	}

	private void markNeedAddState(List<FormSubNodeInfo> needAddStateNodes) {
		if (needAddStateNodes != null) {
			for (FormSubNodeInfo node : needAddStateNodes) {
				if (!node.isNeedAddState()) {
					node.setNeedAddState(true);
				}
			}
		}
	}

	public void setNeedAddState(int position, boolean needAddState) {
		if (items != null) {
			FormSubNodeInfo node = items.get(position);
			// A null node returns before notifyDataSetChanged, so nothing is redrawn.
			if (node == null)
				return;

			node.setNeedAddState(needAddState);
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView nameView;
		public TextView positionView;
		public SwitchStateButton switchButton;
	}
}
