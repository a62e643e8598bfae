package brivinia.praise.util;

/**
 * Interface for drag and delete
 */

public interface ItemTouchHelperAdapter {
    /**
     * Move item in the list
     * @param fromPosition Original position
     * @param toPosition New position
     */
    void onItemMove(int fromPosition, int toPosition);

    /**
     * Remove item from the list
     * @param position Position of selected item
     */
    void onItemDismiss(int position);
}
