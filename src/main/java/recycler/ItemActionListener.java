package recycler;

/**
 * What a list row reports: an action done on the item at a position (each adapter numbers its
 * actions, e.g. 0 a tap, 1 delete). The default does nothing, so an override may call it.
 */
public interface ItemActionListener<T, VH> {

    /**
     * With no abstract method, an implementer overrides this only when its rows report actions.
     */
    default void onItemAction(int position, T item, int actionId, VH viewHolder) {
    }
}
