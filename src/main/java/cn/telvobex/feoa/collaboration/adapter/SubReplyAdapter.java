/*
 * Renders the nested sub-replies under one reply row. Each row shows a single two-colour "sender :
 * content" text with its time, an attachment count and a divider line. Attachment clicks go to the
 * listener handed in by the parent adapter; in ReplyAdapter, that listener forwards to whatever
 * listener is current at click time. The adapter only reads the list it is given and never changes
 * it.
 */
package cn.telvobex.feoa.collaboration.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.Attachment;
import cn.telvobex.android.protocol.model.Reply;
import cn.telvobex.feoa.R;

import java.util.List;

public class SubReplyAdapter extends BaseAdapter {

    private List<Reply> subReplies;
    private ReplyAdapter.OnAttachmentClickListener attachmentClickListener;
    Context context;

    public SubReplyAdapter(Context context, List<Reply> subReplies, ReplyAdapter.OnAttachmentClickListener attachmentClickListener) {
        this.subReplies = subReplies;
        this.context = context;
        this.attachmentClickListener = attachmentClickListener;
    }

    public int getCount() {
        return subReplies.size();
    }

    public Object getItem(int position) {
        return subReplies.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.collaboration_sub_reply_listitem, null);
            SubReplyViewHolder holder = new SubReplyViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.time);
            holder.contentView = (EditText) convertView.findViewById(R.id.content);
            holder.attachmentView = (TextView) convertView.findViewById(R.id.subreply_attachment);
            holder.lineView = convertView.findViewById(R.id.line);
            convertView.setTag(holder);
        }
        if (subReplies != null) {
            String replyString = subReplies.get(position).getContent();
            // The " : " separator belongs to the name span. A sender "Li" gives "Li : " of length
            // 5, so the first colour covers 0 to 5 and the second covers 5 to 5 plus the content
            // length, which is the end of the string.
            String userNameString = subReplies.get(position).getSendUser() + " : ";
            SpannableString spanString = new SpannableString(userNameString
                    + replyString);
            spanString.setSpan(new ForegroundColorSpan(Color
                    .parseColor("#FF2DBCF8")), 0, userNameString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanString.setSpan(new ForegroundColorSpan(Color
                            .parseColor("#999999")), userNameString.length(),
                    userNameString.length() + replyString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            SubReplyViewHolder holder = (SubReplyViewHolder) convertView
                    .getTag();
            holder.timeView.setText(subReplies.get(position).getSendTime());
            holder.contentView.setText(spanString);

            // Kept final so the click listener from this bind sends this sub-reply's attachments.
            final List<Attachment> attachments = subReplies.get(position)
                    .getAttachments();
            if (attachments.size() > 0) {
                holder.attachmentView.setVisibility(View.VISIBLE);
                holder.attachmentView.setText(context.getString(R.string.collaboration_attachment) + "("
                        + attachments.size() + ")");
            } else {
                holder.attachmentView.setVisibility(View.GONE);
            }
            // The listener is set even when there are no attachments; in that case the view is
            // gone and cannot be tapped.
            holder.attachmentView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (attachmentClickListener != null) {
                        attachmentClickListener.onAttachmentClick(v,
                                attachments);
                    }
                }
            });
            // The divider is hidden on the last row only. With 3 sub-replies, the row at position
            // 2 has no line.
            if (position == subReplies.size() - 1) {
                holder.lineView.setVisibility(View.GONE);
            } else {
                holder.lineView.setVisibility(View.VISIBLE);
            }
        }
        return convertView;
    }

    class SubReplyViewHolder {
        TextView timeView;
        EditText contentView;
        TextView attachmentView;
        View lineView;
    }
}
