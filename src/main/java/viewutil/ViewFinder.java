package viewutil;

import android.view.View;

/**
 * Looks up the views of a binding's layout. Every form returns null when rootView holds no view
 * with that id, so the binding can name the missing view itself.
 */
public final class ViewFinder {

    /**
     * Only static lookups; no instances.
     */
    private ViewFinder() {
    }

    public static <T extends View> T findChildViewById(View rootView, int id) {
        // findViewById checks rootView itself and then its descendants. The cast to T is
        // unchecked, so a wrong type fails where the caller uses it.
        return rootView.findViewById(id);
    }

    public static <T extends View> T findChild(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    public static <T extends View> T findView(View rootView, int id) {
        return findChildViewById(rootView, id);
    }

    /**
     * Despite its name it returns null for a missing view, like the other forms.
     */
    public static <T extends View> T requireViewById(View rootView, int id) {
        return findChildViewById(rootView, id);
    }
}
