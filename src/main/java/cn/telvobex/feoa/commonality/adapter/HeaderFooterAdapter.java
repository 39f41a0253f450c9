/*
 * RecyclerView adapter base that orders positions as an optional header at 0, then the subclass's
 * content, then an optional footer last. A layout id of -1 means that slot is absent. getItemCount
 * and getItemViewType both read the ids, so they stay in step whenever an id changes. Header and
 * footer holders are inflated from their layout ids and never bound; content creation and binding
 * are left to the subclass.
 */
package cn.telvobex.feoa.commonality.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter子类, 增加显示头，脚功能
 */
public abstract class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected int headerLayoutId = -1;
    protected int footerLayoutId = -1;
    private static final int HEADER_VIEW = 1;
    private static final int FOOTER_VIEW = 2;

    @Override
    public int getItemViewType(int position) {
        // Example: with header and footer set and 3 content rows, the header is at 0, content at 1
        // to 3 and the footer at 4. Content rows get view type 0, which is what
        // onCreateContentViewHolder receives.
        return position == 0 && headerLayoutId != -1 ? HEADER_VIEW :
                (footerLayoutId != -1) && ((headerLayoutId != -1 && position == getContentCount() + 1) || (headerLayoutId == -1 && position == getContentCount())) ? FOOTER_VIEW :
                        0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == HEADER_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(headerLayoutId, parent, false);
            return new HeaderViewHolder(view);
        } else if (viewType == FOOTER_VIEW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(footerLayoutId, parent, false);
            return new FooterViewHolder(view);
        } else {
            return onCreateContentViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder || holder instanceof FooterViewHolder) {
        } else {
            // The adapter position is passed on unchanged, so with a header present the first
            // content row arrives as position 1.
            onBindContentViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        int count = getContentCount();
        if (headerLayoutId != -1) {
            count++;
        }
        if (footerLayoutId != -1) {
            count++;
        }
        return count;
    }

    /**
     * No notification is sent here; the footer appears on the adapter's next refresh.
     */
    public void setFooterLayoutId(int layoutId) {
        footerLayoutId = layoutId;
    }

    public void removeFooter() {
        // Notifies only when a footer was actually present.
        if (footerLayoutId != -1) {
            footerLayoutId = -1;
            notifyDataSetChanged();
        }
    }

    protected class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    //will be ignored header and footer
    public abstract int getContentCount();

    public abstract void onBindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    public abstract RecyclerView.ViewHolder onCreateContentViewHolder(ViewGroup parent, int viewType);

}
