package cn.telvobex.feoa.commonality.util;

import cn.telvobex.android.protocol.entity.ListRequest;
import cn.telvobex.android.protocol.entity.ListResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.protocol.model.ListDataItem;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;
import cn.telvobex.feoa.commonality.bean.FEListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads one page of a server list (ListRequest) and turns its table into FEListItems.
 * <p>
 * Columns of a row: 0 id, 1 title, 2 sender, 3 send time, then for the location history
 * (type 22) 4 day "yyyy-MM-dd", 5 weekday, 6 picture path; for every other list 4 message id,
 * 5 the item's own list type value (e.g. "9" for a meeting notice, "-2" for a system message;
 * the requested type when absent), 6 message type text shown when there is no sender. Missing
 * trailing columns stay null.
 */
public class ListDataLoader {
    /**
     * Rows asked for per page.
     */
    public static final String PAGE_SIZE = "10";

    private ListLoadCallback callback;

    /**
     * Told about every load. It is read when the answer arrives, so it may be set after load.
     */
    public void setLoadCallback(ListLoadCallback callback) {
        this.callback = callback;
    }

    /**
     * Loads page (from 1) of the list type, filtered by keyword (null or "" for all).
     */
    public void load(FEEnum.ListRequestType type, int page, String keyword) {
        ListRequest request = createRequest(type, page);
        request.setSearchKey(keyword == null ? "" : keyword);
        ApiClient.sendRequest(request, new ListCallback(type, page));
    }

    /**
     * Loads page (from 1) of the location history of month ("yyyy-MM"), sent as the search key;
     * userId is the user id of the person whose history is shown, null for one's own.
     */
    public void loadLocationHistory(FEEnum.ListRequestType type, String month, int page, String userId) {
        ListRequest request = createRequest(type, page);
        request.setSearchKey(month == null ? "" : month);
        request.setId(userId);
        ApiClient.sendRequest(request, new ListCallback(type, page));
    }

    private static ListRequest createRequest(FEEnum.ListRequestType type, int page) {
        ListRequest request = new ListRequest();
        request.setRequestType(type);
        request.setPage(String.valueOf(page));
        request.setPerPageNums(PAGE_SIZE);
        request.setOrderBy("");
        request.setOrderType("");
        return request;
    }

    /**
     * The rows of the answer as items; an answer without a table gives an empty list.
     */
    static ArrayList<FEListItem> parseItems(ListResponse response, FEEnum.ListRequestType type) {
        ArrayList<FEListItem> items = new ArrayList<>();
        if (response.getTable() == null || response.getTable().getTableRows() == null) {
            return items;
        }
        boolean history = type == FEEnum.ListRequestType.ListRequestTypeLocationHistory;
        for (List<ListDataItem> row : response.getTable().getTableRows()) {
            if (row == null) {
                continue;
            }
            FEListItem item = new FEListItem();
            item.setId(cell(row, 0));
            item.setTitle(cell(row, 1));
            item.setSendUser(cell(row, 2));
            item.setSendTime(cell(row, 3));
            item.setRequestType(type == null ? null : String.valueOf(type.getValue()));
            if (history) {
                item.setDate(cell(row, 4));
                item.setWhatDay(cell(row, 5));
                item.setImageHerf(cell(row, 6));
            } else {
                item.setMsgId(cell(row, 4));
                if (StringUtils.isInteger(cell(row, 5))) {
                    item.setRequestType(cell(row, 5).trim());
                }
                item.setMsgType(cell(row, 6));
            }
            items.add(item);
        }
        return items;
    }

    private static String cell(List<ListDataItem> row, int index) {
        if (index >= row.size() || row.get(index) == null) {
            return null;
        }
        return row.get(index).getValue();
    }

    private class ListCallback extends ModelResponseHandler<ListResponse> {
        private final FEEnum.ListRequestType type;
        private final int page;

        ListCallback(FEEnum.ListRequestType type, int page) {
            this.type = type;
            this.page = page;
        }

        @Override
        public void onSuccess(Response<ListResponse> response) {
            ListResponse content = response.getRspContent();
            if (callback == null) {
                return;
            }
            if ("0".equals(content.getErrorCode())) {
                int total = StringUtils.isInteger(content.getTotalNums())
                        ? Integer.parseInt(content.getTotalNums().trim()) : 0;
                callback.onLoadSuccess(parseItems(content, type), total, type, page == 1);
            } else {
                callback.onLoadFailed(null, content.getErrorMessage(), false);
            }
        }

        @Override
        public void onFailure(Throwable error, String content) {
            super.onFailure(error, content);
            if (callback != null) {
                callback.onLoadFailed(error, content, true);
            }
        }
    }

    /**
     * The answer of a load.
     */
    public interface ListLoadCallback {

        /**
         * items of one page, totalNums the size of the whole list, requestType the list type
         * asked for, firstPage true for page 1.
         */
        void onLoadSuccess(ArrayList<FEListItem> items, int totalNums, FEEnum.ListRequestType requestType,
                           boolean firstPage);

        /**
         * The server answered with an error (error null, connectFail false) or could not be
         * reached (connectFail true); message is the server's or the HTTP error text.
         */
        void onLoadFailed(Throwable error, String message, boolean connectFail);
    }
}
