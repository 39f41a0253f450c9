/*
 * Turns a ListResponse's table rows into MeetingListItemBean objects by reading cells at fixed
 * column positions. It also collects file paths from attachment info.
 */
package cn.telvobex.feoa.meeting.helper;

import cn.telvobex.android.protocol.entity.ListResponse;
import cn.telvobex.android.protocol.model.ListDataItem;
import cn.telvobex.feoa.collaboration.model.FileInfo;
import cn.telvobex.feoa.meeting.bean.MeetingListItemBean;

import java.util.ArrayList;
import java.util.List;

public class MeetingDataParser
{

	/*
	 * Each table row holds the columns: id, title, sender, status, time.
	 */
	public static ArrayList<MeetingListItemBean> parseMeetingList(ListResponse rsp)
	{

		// Returns null, not an empty list, when there is no response, table or row list;
		// MeetingList handles the null.
		if (rsp == null || rsp.getTable() == null)
		{
			return null;
		}
		List<List<ListDataItem>> data = rsp.getTable().getTableRows();
		if (data == null)
		{
			return null;
		}
		ArrayList<MeetingListItemBean> result = new ArrayList<MeetingListItemBean>();
		ArrayList<ListDataItem> fields = new ArrayList<ListDataItem>();
		int len = data.size();
		for (int i = 0; i < len; i++)
		{

			// Each row must be an ArrayList with at least five cells, read by index as id, title,
			// sender, status and time.
			fields = (ArrayList<ListDataItem>) data.get(i);
			MeetingListItemBean item = new MeetingListItemBean();
			item.setId(fields.get(0).getValue());
			item.setTitle(fields.get(1).getValue());
			item.setSendUser(fields.get(2).getValue());
			item.setStatus(fields.get(3).getValue());
			item.setTime(fields.get(4).getValue());
			result.add(item);
		}
		return result;

	}

	/**
	 * Returns the paths in attachment order; the list passed in must be non-null.
	 */
	public static ArrayList<String> extractFilePaths(ArrayList<FileInfo> attachment)
	{
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 0; i < attachment.size(); i++)
		{
			FileInfo file = attachment.get(i);
			paths.add(file.getPath());
		}
		return paths;
	}
}
