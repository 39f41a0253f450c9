package cn.telvobex.feoa.email.parser;

import cn.telvobex.android.protocol.entity.ListResponse;
import cn.telvobex.android.protocol.model.ListDataItem;
import cn.telvobex.feoa.email.bean.EmailListItemBean;

import java.util.ArrayList;
import java.util.List;

public class EmailListParser {
	/**
	 * Columns are 0 id, 1 title, 2 send user, 3 send time, 4 status ("1" read). A null response
	 * or table gives an empty list; a missing column leaves its field null.
	 */
	public static ArrayList<EmailListItemBean> parse(ListResponse response) {
		ArrayList<EmailListItemBean> items = new ArrayList<EmailListItemBean>();
		if (response != null && response.getTable() != null && response.getTable().getTableRows() != null) {
			List<List<ListDataItem>> rows = response.getTable().getTableRows();
			for (List<ListDataItem> row : rows) {
				EmailListItemBean item = new EmailListItemBean();
				item.setId(column(row, 0));
				item.setTitle(column(row, 1));
				item.setSendUser(column(row, 2));
				item.setSendTime(column(row, 3));
				item.setStatus(column(row, 4));
				items.add(item);
			}
		}
		return items;
	}

	private static String column(List<ListDataItem> row, int index) {
		if (row == null || index >= row.size() || row.get(index) == null) {
			return null;
		}
		return row.get(index).getValue();
	}
}
