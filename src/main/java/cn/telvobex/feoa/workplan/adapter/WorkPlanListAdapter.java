/*
 * Backs a sectioned work-plan list whose items are either section titles or plan rows. Section
 * titles are drawn as centered, colored headers; plan rows show sender, time and a read icon
 * chosen by status. setDataList installs a list as is, addDataList appends a page and merges a
 * repeated section title at the seam, and refreshItem marks one item as status "1". Each change
 * invalidates the list so rows rebind.
 */
package cn.telvobex.feoa.workplan.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.workplan.bean.WorkPlanListItemBean;

import java.util.ArrayList;

public class WorkPlanListAdapter extends BaseAdapter {
	private ArrayList<WorkPlanListItemBean> items = new ArrayList<WorkPlanListItemBean>();
	private Context context;
	private static class ViewHolder {
		public TextView titleView;
		public TextView nameView;
		public TextView timeView;
		public ImageView readView;
		public ImageView arrowView;
	}
	public WorkPlanListAdapter(Context context) {
		this.context=context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		// A recycled row is reused only when its read icon is visible. Title rows hide that icon
		// and set a centered gravity and a title color that the plan-row branch never resets. Rows
		// with a hidden icon are therefore inflated again instead of passing that styling on.
		if(convertView==null||((ViewHolder)convertView.getTag()).readView.getVisibility()==View.GONE){
			holder=new ViewHolder();
			convertView=LayoutInflater.from(this.context).inflate(R.layout.fe_list_item, null);
			
			holder.titleView=(TextView)convertView.findViewById(R.id.fe_list_item_title);
			holder.nameView=(TextView)convertView.findViewById(R.id.fe_list_item_name);
			holder.timeView=(TextView)convertView.findViewById(R.id.fe_list_item_time);
			holder.readView=(ImageView)convertView.findViewById(R.id.read);
			holder.arrowView=(ImageView)convertView.findViewById(R.id.fe_list_item_icon_arrow);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		
		if(items.get(position).isIstitle()){
			convertView.setBackgroundColor(this.context.getResources().getColor(R.color.activity_bg));
			holder.titleView.setText(items.get(position).getSectionName());
			holder.titleView.setGravity(Gravity.CENTER);
			holder.titleView.setTextColor(this.context.getResources().getColor(R.color.message_name_color));
			holder.readView.setVisibility(View.GONE);
			holder.arrowView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.GONE);
			holder.timeView.setVisibility(View.GONE);
		}else{
			convertView.setBackgroundResource(R.drawable.listview_item_bg);
			holder.titleView.setText(items.get(position).getTitle());
			holder.nameView.setText(items.get(position).getSendUser());
			holder.timeView.setText(items.get(position).getSendTime());
			holder.arrowView.setVisibility(View.GONE);
			holder.nameView.setVisibility(View.VISIBLE);
			holder.timeView.setVisibility(View.VISIBLE);
			String status=items.get(position).getStatus();
			// Status "0" hides the icon and "1" shows it; any other value leaves the icon as the
			// row view already had it.
			if("0".equals(status)){
				holder.readView.setVisibility(View.GONE);
			}else if("1".equals(status)){
				holder.readView.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}
	
	public ArrayList<WorkPlanListItemBean> getDataList(){
		return items;
	}
	public void setDataList(ArrayList<WorkPlanListItemBean> itemList) {
		// A null list is ignored and the current items stay. The list is kept without copying, so
		// addDataList and refreshItem change the caller's list too.
		if(itemList!=null){
			this.items = itemList;
			notifyDataSetInvalidated();
		}
	}
	public void addDataList(ArrayList<WorkPlanListItemBean> itemList){
		if(items.size()!=0){
			// When the last loaded item and the first incoming item share a section name, the
			// incoming one is removed. For WorkPlanListParser output that item is the section
			// title, so a section split across pages keeps one header. The caller's list is
			// changed too.
			String lessTitle=items.get(items.size()-1).getSectionName();
			if(itemList!=null && itemList.size()!=0){
				if(lessTitle.equals(itemList.get(0).getSectionName())){
					itemList.remove(0);
				}
				items.addAll(itemList);
			}
		}else{
			items.addAll(itemList);
		}
		notifyDataSetInvalidated();
	}
	/**
	 * The first item with this id gets status "1", so its next bind shows the read icon; a null or
	 * unknown id changes nothing.
	 */
	public void refreshItem(String id){
		if(id!=null){
			int size=items.size();
			for(int i=0;i<size;i++){
				if(id.equals(items.get(i).getId())){
					items.get(i).setStatus("1");
					notifyDataSetInvalidated();
					break;
				}
			}
		}
	}
}
