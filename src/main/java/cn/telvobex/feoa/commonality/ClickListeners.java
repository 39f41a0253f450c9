/*
 * Holds the shared callback used to report a tapped list item together with its position.
 */
package cn.telvobex.feoa.commonality;

public class ClickListeners {

    public interface OnItemClickListener<T> {
        void onItemClick(T item, int position);
    }
}
