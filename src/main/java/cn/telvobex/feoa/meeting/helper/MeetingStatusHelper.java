/*
 * Styles a status TextView from a meeting attendance status code.
 */
package cn.telvobex.feoa.meeting.helper;

import android.content.Context;
import android.widget.TextView;

import cn.telvobex.feoa.R;

public class MeetingStatusHelper {
	/**
	 * Codes "0" to "3" set matching resource colours as the background and matching strings as the
	 * text. Any other code leaves the view unchanged, and a null status fails at equals.
	 */
	public static void setStatusStyle(Context context, TextView statusView, String status) {
        if (status.equals("0")) {
            statusView.setBackgroundColor(context.getResources().getColor(R.color.meeting_untreated_show));
            statusView.setText(context.getString(R.string.meeting_untreated_show));
        } else if (status.equals("1")) {
            statusView.setBackgroundColor(context.getResources().getColor(R.color.meeting_attend));
            statusView.setText(context.getString(R.string.meeting_attend));
        } else if (status.equals("2")) {
            statusView.setBackgroundColor(context.getResources().getColor(R.color.meeting_not_attend));
            statusView.setText(context.getString(R.string.meeting_not_attend));
        } else if (status.equals("3")) {
            statusView.setBackgroundColor(context.getResources().getColor(R.color.meeting_unknown));
            statusView.setText(context.getString(R.string.meeting_unknown));
        }

    }
}
