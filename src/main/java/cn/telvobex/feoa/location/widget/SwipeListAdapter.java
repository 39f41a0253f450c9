/*
 * Wraps another ListAdapter and keeps an ItemState per position, so a swipe-to-delete list can
 * draw each row as normal, deleted or confirmed-deleted. Both getView and getItemViewType look the
 * state up through getItemState, which creates it on first use, and choose a row builder or view
 * type from it. Count, items and ids are passed straight through to the wrapped adapter.
 * removeItem drops one state and moves every later key down by one, so keys keep matching
 * positions once that data row is gone.
 */
package cn.telvobex.feoa.location.widget;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 实际上的Adapter
 *
 */
class SwipeListAdapter extends BaseAdapter {

    //where to remember the item state
    private SparseArray<ItemState> itemStates = new SparseArray<ItemState>();

    //the listView
    private SwipeToDeleteListView listView;

    //wrapped adapter
    private ListAdapter wrappedAdapter;

    public SwipeListAdapter(SwipeToDeleteListView listView, ListAdapter wrappedAdapter) {
        this.listView = listView;
        this.wrappedAdapter = wrappedAdapter;
    }

    public ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemState itemState = getItemState(position);
        View view = null;

        switch (itemState.getState()) {
            case DeletionConfirmed:
                view = getConfirmedItemView(position, convertView, parent, itemState);
                break;
            case Deleted:
                view = getDeletedItemView(position, convertView, parent, itemState);
                break;
            default:
                view = getNormalItemView(position, convertView, parent, itemState);
                break;
        }
        return view;
    }

    //建立跟item的映射关系
    public ItemState getItemState(int position) {
        if (position < 0) {
            return null;
        } else {
            ItemState state = itemStates.get(position);
            if (state == null) {
                state = new ItemState(position);
                itemStates.put(position, state);
            }
            return state;
        }
    }

    /**
     * 返回已经删除item的旧
     *
     * @param position
     * @param convertView
     * @param parent
     * @param itemState
     * @return
     */
    private View getConfirmedItemView(int position, View convertView, ViewGroup parent, ItemState itemState) {
        // A recycled view is reused as it is, and a new view is built only when none is given.
        // With confirmed content shown, the new view comes from the wrapped adapter; otherwise it
        // is a bare placeholder View. The ListView recycles views by view type, and
        // getItemViewType gives these two cases different types (3 and 2), so a recycled view
        // always comes from the same mode.
        if (convertView == null) {
            if (listView.isShowingConfirmedContent()) {
                convertView = getNormalItemView(position, convertView, parent, itemState);
            } else {
                convertView = new View(listView.getContext());
            }
        }
        applyItemHeight(convertView, itemState);
        return convertView;
    }

    /**
     * 返回已经删除itemlayout
     *
     * @param position
     * @param convertView
     * @param parent
     * @param itemState
     * @return
     */
    private View getDeletedItemView(int position, View convertView, ViewGroup parent, ItemState itemState) {
        // The list view's separate deleted-view adapter builds this row, and its height is then
        // forced to the item's scaled height.
        View view = listView.getDeletedViewAdapter().getView(position, convertView, parent);
        applyItemHeight(view, itemState);
        return view;
    }

    /**
     * 返回正常的item
     *
     * @param position
     * @param convertView
     * @param parent
     * @param itemState
     * @return
     */
    private View getNormalItemView(int position, View convertView, ViewGroup parent, ItemState itemState) {
        View view = wrappedAdapter.getView(position, convertView, parent);
        // Stores the wrapped row's current height in the state, which getScaledHeight later works
        // from.
        itemState.setHeight(view.getHeight());
        // Tags the row with its ItemState, using the list view's id as the tag key, so anything
        // holding the row can read the state back with getTag(listView.getId()).
        view.setTag(listView.getId(), itemState);
        return view;
    }

    /**
     * 设置新的item大小
     *
     * @param view
     * @param itemState
     */
    private void applyItemHeight(View view, ItemState itemState) {
        // Each call replaces the row's layout params with new ones: full parent width, and the
        // state's scaled height in place of the 0 placeholder.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        params.height = itemState.getScaledHeight();
        view.setLayoutParams(params);
    }

    /**
     * 移除的item，同时更新数据
     *
     * @param itemState
     */
    public void removeItem(ItemState itemState) {
        int removedItemId = itemState.getPosition();
        // The removed position's state is discarded first, which frees its key for the next state
        // to move into.
        itemStates.remove(removedItemId);

        List<Integer> keys = new ArrayList<Integer>();
        for (int i = 0; i < itemStates.size(); i++) {
            int key = itemStates.keyAt(i);
            if (key > removedItemId) {
                keys.add(key);
            }
        }
        // Keys are shifted in ascending order, so each move lands on a key that is already free.
        // For example, with states at 3, 5 and 6 and position 4 removed: 5 moves into the freed 4,
        // then 6 moves into 5. In descending order, 6 would overwrite 5 before 5 had moved.
        Collections.sort(keys);


        for (Integer key : keys) {
            ItemState state = itemStates.get(key);
            itemStates.remove(key);
            // The state's own position is decremented together with its key, so the two stay
            // equal.
            state.setPosition(state.getPosition() - 1);
            itemStates.put(state.getPosition(), state);
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        ItemState itemState = getItemState(position);

        // The returned types are 0, 1, 2 and 3, so each must stay below getViewTypeCount.
        switch (itemState.getState()) {
            case Deleted:
                viewType = 1;
                break;
            case DeletionConfirmed:
                viewType = listView.isShowingConfirmedContent() ? 3 : 2;
                break;
            default:
                viewType = 0;
                break;
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getCount() {
        return wrappedAdapter.getCount();
    }

    @Override
    public Object getItem(int position) {
        return wrappedAdapter.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return wrappedAdapter.getItemId(position);
    }


    /**
     * 返回已经删除的item
     *
     * @return
     */
    public List<Integer> getDeletedPositions() {
        // Only positions that have been looked up have a state, so rows never drawn are not
        // listed. SparseArray iterates keys in ascending order, so the list comes back sorted.
        List<Integer> positions = new ArrayList<Integer>();
        for (int i = 0; i < itemStates.size(); i++) {
            ItemState state = itemStates.valueAt(i);
            if (state.getState() == ItemState.State.Deleted) {
                positions.add(state.getPosition());
            }
        }
        return positions;
    }

}
