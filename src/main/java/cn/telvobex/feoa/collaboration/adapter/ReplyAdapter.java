/*
 * Binds a list of replies to rows that show the sender, time, text or a content image, tips,
 * attitude, an attachment count and a nested list of sub-replies. The server base URL is read once
 * from the application's user info in the constructor and prefixed to relative content-image
 * paths. Every bind resets each view's visibility and builds a new SubReplyAdapter for the row.
 * bindItemActions wires the reply and attachment clicks to the listeners given through the setter
 * methods. Sub-reply attachment clicks go through a forwarding listener, so
 * setOnAttachmentClickListener and release also govern the nested rows.
 */
package cn.telvobex.feoa.collaboration.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvobex.android.library.view.ListViewWithoutScroll;
import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.Reply;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.feoa.FEApplication;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.commonality.util.StringUtils;
import cn.telvobex.feoa.detail.ImageLoader;

import java.util.List;

public class ReplyAdapter extends BaseAdapter {

    private Context context;
    /**
     * The list given to the constructor is used directly, not copied in this class, so
     * clearReplies empties the caller's list too.
     */
    private List<Reply> replies;
    private OnReplyClickListener replyClickListener;
    private OnAttachmentClickListener attachmentClickListener;
    /**
     * When false, the reply button is kept invisible but still takes its space in the layout.
     */
    private boolean canReply;
    private final String baseUrl;
    // Reads the current attachment listener when clicked, so sub-reply rows follow later changes.
    private final OnAttachmentClickListener subReplyAttachmentClickListener = new OnAttachmentClickListener() {
        @Override
        public void onAttachmentClick(View view, List<Attachment> attachments) {
            if (attachmentClickListener != null) {
                attachmentClickListener.onAttachmentClick(view, attachments);
            }
        }
    };

    public ReplyAdapter(Context context, List<Reply> replies, boolean canReply) {
        this.context = context;
        this.replies = replies;
        this.canReply = canReply;
        // The application context must be an FEApplication with user info already set, since the
        // cast and the URL lookup run here.
        FEApplication application = (FEApplication) context.getApplicationContext();
        baseUrl = application.getUserInfo().getUrl();
    }

    public int getCount() {
        return replies.size();
    }

    public Object getItem(int position) {
        return replies.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        // The holder is built only on fresh inflation; recycled rows reuse the holder stored in
        // their tag.
        if (convertView == null) {
            try {
                convertView = LayoutInflater.from(context).inflate(R.layout.collaboration_reply_listitem, null);
            } catch (Exception e) {
                e.printStackTrace();
                return convertView;
            }
            ReplyViewHolder holder = new ReplyViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.attitudeView = (TextView) convertView.findViewById(R.id.viewType);
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.contentView = (EditText) convertView.findViewById(R.id.content);
            holder.tipView = (TextView) convertView.findViewById(R.id.tip);
            holder.avatarView = (ImageView) convertView.findViewById(R.id.avatar);
            holder.attachmentView = (TextView) convertView.findViewById(R.id.reply_attachment);
            holder.subReplyIcon = (ImageView) convertView.findViewById(R.id.subReply);
            holder.dealView = (TextView) convertView.findViewById(R.id.deal);
            holder.replyButtonLayout = (LinearLayout) convertView.findViewById(R.id.reply_btn_layout);
            holder.subReplyList = (ListViewWithoutScroll) convertView.findViewById(R.id.sub_reply_list);
            holder.contentImageView = (ImageView) convertView.findViewById(R.id.content_image);
            holder.subReplyList.setDividerHeight(0);
            convertView.setTag(holder);
        }
        Reply reply = replies.get(position);
        ReplyViewHolder holder = (ReplyViewHolder) convertView.getTag();

        holder.nameView.setText(reply.getSendUser());
        holder.timeView.setText(reply.getSendTime());
        // The text view is hidden first and shown only for non-blank content, so a recycled row
        // never keeps an earlier reply's text.
        holder.contentView.setVisibility(View.GONE);
        if (!StringUtils.isBlank(reply.getContent())) {
            holder.contentView.setVisibility(View.VISIBLE);
            holder.contentView.setText(reply.getContent());
        }

        // Uses the image href, falling back to the plain image field only when the href is null,
        // and passes the reply id along with the URL.
        loadAvatar(replies.get(position).getSendUserImageHref() == null ? reply.getSendUserImg() : replies.get(position).getSendUserImageHref(), holder.avatarView, reply.getId());

        String url = null;
        // True only when the first written-content entry has a non-null, non-empty href. The
        // assignment inside the condition keeps that href in url for loading.
        boolean isHasAtt = replies.get(position).getWrittenContentHref().size() > 0 && (url = replies.get(position).getWrittenContentHref().get(0).getHref()) != null && !url.equals("");
        holder.contentImageView.setVisibility(isHasAtt ? View.VISIBLE : View.GONE);
        if (isHasAtt) {
            replies.get(position).getWrittenGUID();

            // When a content image is present, it replaces the text view even if the reply has
            // text.
            holder.contentView.setVisibility(View.GONE);
            loadAttachmentImage(holder.contentImageView,url);
        }


        // Tapping the text clears its focus if it has it, so the EditText does not stay focused.
        holder.contentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v.hasFocus()) {
                    v.clearFocus();
                }
            }
        });

        // Each bind shows the view first, then hides it when tips are null or empty, so recycled
        // rows are reset; attitude below follows the same pattern.
        holder.tipView.setVisibility(View.VISIBLE);
        if (replies.get(position).getTips() != null && !"".equals(replies.get(position).getTips()))
            holder.tipView.setText(replies.get(position).getTips());
        else
            holder.tipView.setVisibility(View.GONE);
        holder.attitudeView.setVisibility(View.VISIBLE);
        if (replies.get(position).getAttitude() != null && !"".equals(replies.get(position).getAttitude()))
            holder.attitudeView.setText(replies.get(position).getAttitude());
        else
            holder.attitudeView.setVisibility(View.GONE);
        if (!canReply)
            holder.replyButtonLayout.setVisibility(View.INVISIBLE);
        else
            holder.replyButtonLayout.setVisibility(View.VISIBLE);
        /*设置回复附件*/
        List<Attachment> attachments = replies.get(position).getAttachments();
        // For example, two attachments show the localized attachment label followed by "(2)"; with
        // none, the view is hidden.
        if (attachments.size() > 0) {
            holder.attachmentView.setVisibility(View.VISIBLE);
            holder.attachmentView.setText(context.getString(R.string.collaboration_attachment) + "(" + attachments.size() + ")");
        } else {
            holder.attachmentView.setVisibility(View.GONE);
        }

        // 设置子回复列表数据
        SubReplyAdapter subReplyAdapter = new SubReplyAdapter(context, replies.get(position).getSubReplies(), subReplyAttachmentClickListener);
        // A new sub-reply adapter is built on each bind, so the nested list always reflects this
        // row's reply.
        holder.subReplyList.setAdapter(subReplyAdapter);
        // Form-type collaborations hide the reply button entirely, overriding the canReply setting
        // above, so this check must stay after it.
        if (replies.get(position).getCollaborationType() == FEEnum.CollaborationType.CollaborationTypeForm) {
            holder.replyButtonLayout.setVisibility(View.GONE);
        }

        bindItemActions(holder, position);
        return convertView;
    }

    private void loadAttachmentImage(ImageView view, String url) {
        if (!StringUtils.isBlank(url)) {
            // The path is appended to baseUrl as it is, so it must be relative to the server
            // address; a blank path loads nothing.
            url = baseUrl + url;
            ImageLoader.loadUrlWithResId(context,
                    view,
                    url,
                    R.drawable.ic_manage_albums_bg_white);
        }
    }

    private void loadAvatar(String url, ImageView avatarView, String uuid) {
        ImageLoader.loadServerImage(context,
                avatarView,
                url,
                uuid);
    }

    private void bindItemActions(ReplyViewHolder holder, int position) {
        // The reply is captured when the row is bound, but the listeners are read at click time.
        // After release sets them to null, clicks do nothing.
        final Reply reply = replies.get(position);
        holder.replyButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (replyClickListener != null) {
                    replyClickListener.onReplyClick(v, reply.getCollaborationID(),
                            reply.getId());
                }
            }
        });
        holder.attachmentView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (attachmentClickListener != null) {
                    attachmentClickListener.onAttachmentClick(v,
                            reply.getAttachments());
                }
            }
        });
    }

    public void setOnReplyClickListener(OnReplyClickListener listener) {
        this.replyClickListener = listener;
    }

    public void setOnAttachmentClickListener(OnAttachmentClickListener listener) {
        this.attachmentClickListener = listener;
    }

    public static interface OnReplyClickListener {
        public void onReplyClick(View view, String collaborationID,
                                 String replyID);
    }

    public static interface OnAttachmentClickListener {
        public void onAttachmentClick(View view, List<Attachment> attachments);
    }

    private static class ReplyViewHolder {
        public TextView nameView;
        public TextView attitudeView;
        public TextView timeView;
        public EditText contentView;
        public TextView tipView;
        public ImageView avatarView;
        public TextView attachmentView;
        public ImageView subReplyIcon;
        public TextView dealView;
        public LinearLayout replyButtonLayout;
        public ListViewWithoutScroll subReplyList;
        public ImageView contentImageView;
    }

    /**
     * 清除回复
     */
    public void clearReplies() {
        // notifyDataSetChanged runs even when there was nothing to clear.
        if (replies != null && replies.size() > 0) {
            replies.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * 释放监听器
     * Drops the click listeners when the owning screen goes away, so rows still on screen no
     * longer call into it. The replies stay, so the adapter can still draw.
     */
    public void release() {
        replyClickListener = null;
        attachmentClickListener = null;
    }
}
