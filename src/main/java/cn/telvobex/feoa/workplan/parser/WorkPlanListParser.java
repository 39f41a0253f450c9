/*
 * Turns a table response into a flat list in which a section-title item precedes each run of rows
 * sharing one section name in column 4. Columns 0 to 5 of each row give id, title, sender, send
 * time, section name and status.
 */
package cn.telvobex.feoa.workplan.parser;

import cn.telvobex.android.protocol.entity.ListResponse;
import cn.telvobex.android.protocol.model.ListDataItem;
import cn.telvobex.feoa.workplan.bean.WorkPlanListItemBean;

import java.util.ArrayList;
import java.util.List;

public class WorkPlanListParser {
	public static ArrayList<WorkPlanListItemBean> parse(ListResponse response) {
		// The first row opens a section unless its column-4 value equals this starting text.
		String titleName = "null";
		ArrayList<WorkPlanListItemBean> items = new ArrayList<WorkPlanListItemBean>();
		if (response != null && response.getTable() != null) {

			List<List<ListDataItem>> rows = response.getTable().getTableRows();
			int len = rows.size();
			for (int i = 0; i < len; i++) {
				List<ListDataItem> row = rows.get(i);
				WorkPlanListItemBean item = new WorkPlanListItemBean();
				if (titleName == null ? row.get(4).getValue() == null : titleName
						.equals(row.get(4)
								.getValue())) {
					item.setId(row.get(0).getValue());
					item.setTitle(row.get(1)
							.getValue());
					item.setSendUser(row.get(2)
							.getValue());
					item.setSendTime(row.get(3)
							.getValue());
					item.setSectionName(row.get(
							4).getValue());
					item.setStatus(row.get(5)
							.getValue());
				} else {
					// a new section starts: add a title item, then handle the same row again
					titleName = row.get(4)
							.getValue();
					item.setIstitle(true);
					item.setSectionName(row.get(
							4).getValue());
					// Rows with sections A, A, B give five items: title A, A, A, title B, B.
					i--;
				}
				items.add(item);
			}
		}
		return items;

	}

}
