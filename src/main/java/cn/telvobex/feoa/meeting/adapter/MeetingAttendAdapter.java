/*
 * RecyclerView adapter that lists meeting attendees, showing each name and a coloured attendance
 * status. The list passed to the constructor is held by reference, not copied. The framework's
 * create and bind callbacks forward to typed helpers, and the status styling comes from
 * MeetingStatusHelper.
 */
package cn.telvobex.feoa.meeting.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.telvobex.android.protocol.model.MeetingAttendUser;
import cn.telvobex.feoa.R;
import cn.telvobex.feoa.meeting.helper.MeetingStatusHelper;

import java.util.List;

public class MeetingAttendAdapter extends RecyclerView.Adapter
{

    private Context                context;
    private List<MeetingAttendUser> attendUsers;

  
    /**
     * Holds the name and status TextViews so they are looked up once per inflated row.
     */
    class AttendViewHolder extends RecyclerView.ViewHolder
    {

        public TextView nameView;
        public TextView statusView;

        public AttendViewHolder(View itemView)
        {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            statusView = (TextView) itemView.findViewById(R.id.status);

        }

    }

    public MeetingAttendAdapter(Context context, List<MeetingAttendUser> attendUsers)
    {
        this.context = context;
        this.attendUsers = attendUsers;
    }

    

    public AttendViewHolder createAttendViewHolder(ViewGroup parent, int viewType)
    {

        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.meeting_attend_content, parent, false);

        return new AttendViewHolder(view);
    }

    public void bindAttendItem(AttendViewHolder holder, int position)
    {
        // Positions map directly to list indexes because this adapter has no header rows.
        MeetingAttendUser item = this.attendUsers.get(position);
        holder.nameView.setText(item.getMeetingAttendUser());

        // Sets the status view's background colour and label from the status code; see
        // MeetingStatusHelper for the codes.
        MeetingStatusHelper.setStatusStyle(context, holder.statusView, item.getMeetingAttendStatus());

    }

    @Override
    public int getItemCount()
    {
        // A null list shows as empty instead of failing.
        return attendUsers == null ? 0 : attendUsers.size();
    }

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Every holder comes from createAttendViewHolder, so the cast always matches.
		bindAttendItem((AttendViewHolder)holder, position);
		
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		
		return createAttendViewHolder(parent, viewType);
	}

}
