/*
 * Builds paged address-book requests, sends them through ApiClient and passes each result to one
 * registered listener. loadChildItems records the item being expanded. requestPage then fills an
 * AddressBookRequest, and sendRequest dispatches it with a callback bound to that item and page
 * number. The item is shared state: sendRequest reads whatever loadChildItems stored last, so
 * calling requestPage or sendRequest directly reuses the previous item, which may be null. Results
 * that arrive with no listener set are dropped.
 */
package cn.telvobex.android.library.view.addressbooklistview.loader;

import android.content.Context;

import cn.telvobex.android.library.utility.FELog;
import cn.telvobex.android.library.view.addressbooklistview.been.AddressBookListItem;
import cn.telvobex.android.protocol.entity.AddressBookRequest;
import cn.telvobex.android.protocol.entity.AddressBookResponse;
import cn.telvobex.android.protocol.entity.base.Response;
import cn.telvobex.android.shared.utility.ApiClient;
import cn.telvobex.android.shared.utility.FEEnum;
import cn.telvobex.android.shared.utility.ModelResponseHandler;

public class AddressBookLoader {
    private AddressBookLoadListener listener;
    
    /**
     * Rows requested per page; requestPage sends this as the per-page count on every request it
     * builds.
     */
    public final int pageSize = 10;
    private Context context;
    /**
     * Item whose children are being loaded; loadChildItems sets it and sendRequest reads it when
     * the callback is built.
     */
    private AddressBookListItem currentItem;

    public AddressBookLoader(Context context) {
        this.context = context;
    }

    public void loadChildItems(FEEnum.AddressBookItemType parentItemType, String parentItemId, FEEnum.AddressBookItemType dataSourceType, FEEnum.AddressBookFilterType filterType, int page, boolean isHierarchical, String searchKey,
                               String searchUserID, boolean isCurrentDept, String currentDeptId, AddressBookListItem addressBookItem) {

        this.currentItem = addressBookItem;
        // A null item still replaces currentItem but sends nothing, so the caller gets no callback
        // at all.
        if (addressBookItem != null) {
            requestPage(parentItemType, dataSourceType, filterType, page, parentItemId, isHierarchical, searchKey, searchUserID, isCurrentDept, currentDeptId);
        }
    }

    public void requestPage(FEEnum.AddressBookItemType parentItemType, FEEnum.AddressBookItemType dataSourceType, FEEnum.AddressBookFilterType filterType, int page, String parentItemId, boolean isHierarchical, String searchKey,
                            String searchUserID, boolean isCurrentDept, String currentDeptId) {

        String pageCurrent = "" + page;
        String perPageNums = String.valueOf(pageSize);
        // A missing filter falls back to the register filter, so the request always carries a
        // filter type.
        if (filterType == null) {
            filterType = FEEnum.AddressBookFilterType.AddressBookFilterTypeRegister;
        }
        FELog.debug("---->page" + pageCurrent);
        AddressBookRequest addressBookRequest = new AddressBookRequest();
        addressBookRequest.setCurrentDeptID(currentDeptId);
        addressBookRequest.setDataSourceType(dataSourceType);
        FELog.debug("请求的类型" + dataSourceType);
        addressBookRequest.setFilterType(filterType);
        addressBookRequest.setIsCurrentDept(isCurrentDept);
        addressBookRequest.setPage(pageCurrent);
        addressBookRequest.setPerPageNums(perPageNums);
        addressBookRequest.setParentItemID(parentItemId);
        addressBookRequest.setParentItemType(parentItemType);
        addressBookRequest.setSearchKey(searchKey);
        addressBookRequest.setSearchUserID(searchUserID);
        sendRequest(addressBookRequest);
    }

    public void sendRequest(AddressBookRequest addressBookRequest) {

        // Copied now so the callback reports the item the request was sent for, even if
        // currentItem changes before the reply arrives.
        AddressBookListItem item = this.currentItem;
        int page;
        try {
            page = Integer.parseInt(addressBookRequest.getPage());
        } catch (Exception e) {
            page = 1;
        }
        ApiClient.sendRequest(addressBookRequest, createCallback(item, page));
    }

    private ModelResponseHandler<AddressBookResponse> createCallback(final AddressBookListItem item, final int pageIndex) {
        return new ModelResponseHandler<AddressBookResponse>() {
            @Override
            public void onSuccess(Response<AddressBookResponse> addressBookResponse) {
                super.onSuccess(addressBookResponse);
                AddressBookResponse response = addressBookResponse.getRspContent();
                // The listener is looked up when the reply arrives, so a listener set after
                // sending still receives the result.
                if (listener != null) {
                    listener.onLoadSuccess(response, pageIndex, item);
                }
            }

            @Override
            public void onFailure(Throwable throwable, String strMsg) {
                super.onFailure(throwable, strMsg);
                if (listener != null) {
                    listener.onLoadFailure(throwable, strMsg);
                }
            }
        };
    }

    public void setListener(AddressBookLoadListener listener) {
        this.listener = listener;
    }

    public interface AddressBookLoadListener {
        void onLoadSuccess(AddressBookResponse addressBookResponse, int pageIndex, AddressBookListItem item);
        void onLoadFailure(Throwable throwable, String strMsg);
    }
}
