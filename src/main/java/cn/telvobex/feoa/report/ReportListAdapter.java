/*
 * Renders report names using a shared form-list row layout, restyled here with larger text, left
 * padding, a 60 dp minimum height and a visible arrow. Rows are recycled through a ViewHolder kept
 * in the view's tag. setReports swaps in a list and redraws.
 */
package cn.telvobex.feoa.report;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.protocol.model.ReportListItem;
import cn.telvobex.feoa.R;

import java.util.ArrayList;
import java.util.List;

public class ReportListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Starts empty so getCount is 0 before setReports; a null list passed later also yields 0.
	 */
	private List<ReportListItem> reports = new ArrayList<ReportListItem>();

	public ReportListAdapter(Context context) {
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return null == reports ? 0 : reports.size();
	}

	@Override
	public Object getItem(int position) {
		return reports.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater mInflater = LayoutInflater.from(context);
		
		ViewHolder holder = null;
		
		// Styling runs only when a row is inflated. Recycled rows keep it, so any per-item change
		// has to go after this branch.
		if (convertView == null) {

			convertView = mInflater.inflate(R.layout.form_list_item, null);

			// dip2px converts 60 dp into pixels for this screen.
			convertView.setMinimumHeight(DensityUtil.dip2px(60));

			holder = new ViewHolder();

			holder.name = (TextView) convertView
					.findViewById(R.id.form_list_item_name);

			holder.name.setTextSize(18.0f) ;

			holder.name.setPadding(10, 0, 0, 0) ;

			holder.icon = (ImageView) convertView
					.findViewById(R.id.form_list_item_headimage);

			// Made visible at inflate, but hidden for every non-null item below, so the icon
			// remains only on rows whose item is null.
			holder.icon.setVisibility(View.VISIBLE) ;

			convertView.findViewById(R.id.form_list_item_arrow).setVisibility(View.VISIBLE) ;

			convertView.setTag(holder);

		}else{
			
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Reset on every bind, recycled rows included.
		convertView.setBackgroundResource(R.drawable.listview_item_bg);

		ReportListItem item = reports.get(position);
		
		// For a null entry, the row keeps whatever text and icon state it last had.
		if(null != item){
			
			holder.name.setText(item.getReportName());

			holder.icon.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	public void setReports(List<ReportListItem> reports){
		
		// Keeps the caller's list object itself, so the caller's later changes appear on the next
		// notifyDataSetChanged.
		this.reports = reports ;
		
		notifyDataSetChanged();
	}
	
	class ViewHolder{
		
		ImageView icon ;
		TextView name ;
		
	}
}
