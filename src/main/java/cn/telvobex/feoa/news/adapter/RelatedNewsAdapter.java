package cn.telvobex.feoa.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.telvobex.feoa.R;
import cn.telvobex.feoa.news.bean.RelatedNews;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the related-news list under a news item: the title, then the sender and the time.
 * getItem returns the RelatedNews itself, so a tapped row can be reloaded by its id and msgId.
 */
public class RelatedNewsAdapter extends BaseAdapter {

    private Context context;
    private List<RelatedNews> items = new ArrayList<RelatedNews>();

    public RelatedNewsAdapter(Context context) {
        this.context = context;
    }

    /**
     * Replaces the rows with the given list; null gives an empty list.
     */
    public void setItems(List<RelatedNews> items) {
        this.items = items != null ? items : new ArrayList<RelatedNews>();
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.related_news_item, parent, false);
            holder = new ViewHolder();
            holder.titleView = (TextView) convertView.findViewById(R.id.related_news_item_title);
            holder.infoView = (TextView) convertView.findViewById(R.id.related_news_item_info);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        convertView.setBackgroundResource(R.drawable.listview_item_bg);

        RelatedNews news = items.get(position);
        holder.titleView.setText(news.getTitle());
        StringBuilder info = new StringBuilder();
        if (news.getSendUser() != null) {
            info.append(news.getSendUser());
        }
        if (news.getSendTime() != null) {
            if (info.length() > 0) {
                info.append("  ");
            }
            info.append(news.getSendTime());
        }
        holder.infoView.setText(info.toString());
        holder.infoView.setVisibility(info.length() > 0 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class ViewHolder {
        TextView titleView;
        TextView infoView;
    }
}
