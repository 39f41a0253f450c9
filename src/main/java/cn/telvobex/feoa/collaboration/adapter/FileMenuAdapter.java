/*
 * Holds the chain of directories opened so far, one row per directory, each shown by name except
 * the first row, which has a fixed label. Directories are appended with addFile and cut back with
 * removeFilesFrom. Neither method refreshes the list, so the view changes only after
 * notifyDataSetChanged is called.
 */
package cn.telvobex.feoa.collaboration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.feoa.R;

import java.io.File;
import java.util.ArrayList;

public class FileMenuAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<File> files = new ArrayList<File>();
    private int selectedPosition;

    public FileMenuAdapter(Context context) {
        this.context = context;
    }

    public int getCount() {
        if (files == null || files.size() == 0) {
            return 0;
        }
        return files.size();
    }

    public Object getItem(int position) {
        return files.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        FileMenuViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.collaboration_choose_att_menu_list_item, null);
            holder = new FileMenuViewHolder();
            holder.iconView = (ImageView) convertView.findViewById(R.id.choose_att_menu_list_item_image);
            holder.nameView = (TextView) convertView.findViewById(R.id.choose_att_menu_list_item_name);
            convertView.setTag(holder);
        } else {
            holder = (FileMenuViewHolder) convertView.getTag();
        }
        // Clears any pressed look left over on a recycled row.
        convertView.setPressed(false);
        // The first entry is always labelled "sdcard", whatever directory it holds.
        if (position == 0) {
            holder.nameView.setText("sdcard");
        } else {
            holder.nameView.setText(files.get(position).getName());

        }
        return convertView;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public void addFile(File file) {
        files.add(file);
    }

    public void removeFilesFrom(int position) {
        // Removes from the end downward, keeping indices 0 through position. With 5 entries,
        // removeFilesFrom(1) removes indices 4, 3 and 2 and leaves 2 entries. A position at or
        // past the last index removes nothing.
        for (int i = files.size() - 1; i > position; i--) {
            files.remove(i);
        }
    }

    private static class FileMenuViewHolder {
        public ImageView iconView;
        public TextView nameView;
    }
}
