/*
 * Lists plain text menu rows from a titles list, with each row's id taken from a parallel ids list
 * at the same index. Rows are reused through a ViewHolder tag, and setTitle changes one title and
 * redraws.
 */
package cn.telvobex.feoa.more.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.feoa.R;

import java.util.ArrayList;
import java.util.List;

public class MenuAdapter extends BaseAdapter {

    private List<String> titles = new ArrayList<>();
    /**
     * Must have an entry for every title index, because getItemId reads ids at the row's position.
     */
    private List<Integer> ids = new ArrayList<>();
    private Context context;

    public MenuAdapter(Context context, List<String> titles, List<Integer> ids){
        this.context = context;
        this.titles = titles;
        this.ids = ids;
    }

    @Override
    public int getCount() {
        return null != titles && 0 != titles.size() ? titles.size() : 0 ;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a stored item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return ids.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ViewHolder holder = null ;

        LayoutInflater inflater = LayoutInflater.from(context) ;
        if ( null == view ) {
            holder = new ViewHolder() ;
            view = inflater.inflate(R.layout.more_listitem, null) ;
            holder.titleView = (TextView) view.findViewById(R.id.more_item_title) ;
            view.setTag(holder) ;
        } else {
            holder = (ViewHolder) view.getTag() ;
        }
        view.setBackgroundResource(R.drawable.form_dispose_listview_item_selecter);
        if(null != titles){
            holder.titleView.setText(titles.get(position)) ;
        }

        return view ;
    }

    public void setTitle(int index, String title){

    	// An index at or past the end of titles is ignored and nothing is redrawn; with three
    	// titles, index 3 does nothing.
    	if(titles.size() > index){
    		titles.set(index, title) ;
    		notifyDataSetChanged() ;
    	}
    }

    class ViewHolder {
    	TextView titleView ;
    }
}
