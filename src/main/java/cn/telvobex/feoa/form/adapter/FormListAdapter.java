/*
 * Lists the child form types of one parent FormListItemInfo, each row showing the form name and,
 * for types other than "0", an icon fetched from the user's base URL plus the icon path. Downloads
 * are tracked in loaderCache by icon path, so a second download of the same icon only starts once
 * the first is no longer loading. Scaled bitmaps are kept in bitmapCache as weak references. Each
 * successful download calls notifyDataSetChanged, so rows bind again and take the bitmap from the
 * cache; until then a placeholder drawable is shown.
 */
package cn.telvobex.feoa.form.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvobex.android.library.utility.BitmapUtils;
import cn.telvobex.android.library.utility.DensityUtil;
import cn.telvobex.android.protocol.model.FormTypeItem;
import cn.telvobex.android.shared.utility.ImageDownloadTask;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.form.bean.FormListItemInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormListAdapter extends BaseAdapter {

    class ViewHolder {
        TextView name;
        ImageView icon;
    }

    /**
     * May become null through setFormInfo; getCount guards against that, but getItem and getView
     * assume a list.
     */
    private List<FormListItemInfo> items = new ArrayList();

    /**
     * Keyed by the icon path without the base URL; an entry is removed when its download delivers
     * a bitmap.
     */
    private HashMap<String, ImageDownloadTask> loaderCache = new HashMap();

    /**
     * Weak references let the bitmaps be collected, and a collected bitmap counts as a miss and is
     * downloaded again.
     */
    private HashMap<String, WeakReference<Bitmap>> bitmapCache = new HashMap();
    private Context context;
    private String baseUrl;

    public FormListAdapter(Context context) {
        this.context = context;
        // The context must be an Activity whose Application is FEApplication, or these casts throw
        // ClassCastException.
        baseUrl = ((FEApplication) ((Activity) context).getApplication()).getUserInfo().getUrl();
    }

    @Override
    public int getCount() {
        // Null and empty lists both give 0 rows.
        if (null == items || 0 == items.size())
            return 0;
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
        LayoutInflater inflater = LayoutInflater.from(context);

        // Views are looked up once per new row and kept in the tag, so recycled rows skip
        // findViewById.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.form_list_item, null);
            convertView.setMinimumHeight(DensityUtil.dipToPx(70));

            holder.name = (TextView) convertView.findViewById(R.id.form_list_item_name);
            holder.name.setTextSize(20);

            holder.icon = (ImageView) convertView.findViewById(R.id.form_list_item_headimage);
            holder.icon.setVisibility(View.VISIBLE);

            convertView.findViewById(R.id.form_list_item_arrow).setVisibility(View.VISIBLE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The background is set on every bind, so recycled rows never keep another one.
        convertView.setBackgroundResource(R.drawable.listview_item_bg);
        FormListItemInfo info = items.get(position);

        FormTypeItem formTypeItem = info.getFormTypeItem();
        if (null != formTypeItem) {
            holder.name.setText(formTypeItem.getFormName());

            final ImageView finalView = holder.icon;
            final String iconUrl = formTypeItem.getFormIconUrl();

            // Padding is reset before the type check so a recycled row does not keep the left
            // padding of a type "0" row.
            holder.name.setPadding(0, 0, 0, 0);
            // Type "0" rows get no icon and 10 px of left padding instead.
            if ("0".equals(formTypeItem.getFormType())) {
                holder.name.setPadding(10, 0, 0, 0);
                holder.icon.setVisibility(View.GONE);
            } else {
                holder.name.setPadding(0, 0, 0, 0);
                holder.icon.setVisibility(View.VISIBLE);
                // A miss is no entry, a null reference, or a collected bitmap; in each case the
                // placeholder is decoded again and shown first.
                if (!bitmapCache.containsKey(iconUrl) || bitmapCache.get(iconUrl) == null || bitmapCache.get(iconUrl).get() == null) {
                    holder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_table_fe));
                    // Only one running download per icon path; a finished or failed one may be
                    // replaced.
                    if (shouldLoadIcon(iconUrl)) {
                        ImageDownloadTask loader = new ImageDownloadTask(baseUrl + iconUrl);
                        loaderCache.put(iconUrl, loader);
                        loader.setListener(new ImageDownloadTask.OnImageLoadedListener() {
                            @Override
                            public void onImageLoaded(Bitmap bitmap, String iconUrl2) {
                                // A null bitmap leaves the loaderCache entry in place, and
                                // shouldLoadIcon allows a new download once that loader stops
                                // loading.
                                if (bitmap != null) {
                                    try {
                                        Bitmap bp = BitmapUtils.scaleToView(finalView, bitmap);
                                        if (loaderCache.containsKey(iconUrl)) {
                                            loaderCache.remove(iconUrl);
                                        }
                                        if (null != bp) {
                                            bitmapCache.put(iconUrl, new WeakReference<>(bp));
                                            notifyDataSetChanged();
                                        }
                                    } catch (Exception e) {
                                        // A failure while scaling is printed and dropped, so the
                                        // placeholder stays.
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } else {
                    holder.icon.setImageBitmap(bitmapCache.get(iconUrl).get());
                }
            }
        }
        return convertView;
    }

    // Load only when no download for this icon is running yet
    private boolean shouldLoadIcon(String iconUrl) {
        // True when no loader exists for the path or the existing one reports isLoading false;
        // false only while a download for that path is running.
        return !(loaderCache.containsKey(iconUrl)) || (loaderCache.containsKey(iconUrl) && !loaderCache.get(iconUrl).isLoading());
    }

    public void setFormInfo(FormListItemInfo parentInfo) {
        // The adapter uses the parent's child list directly; a null parent empties the list.
        if (null != parentInfo)
            items = parentInfo.getChildFormTypeItems();
        else
            items = null;
        notifyDataSetChanged();
    }
}
