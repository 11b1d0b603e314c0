/*
 * Abstract base for a pager adapter. Subclasses supply the page count, create and destroy page
 * objects, and say whether a view belongs to an object. The other hooks have defaults: every page
 * has full width, saved state is null, and -1 is the position for every object. Change notices go
 * to one observer set through setDataSetObserver and to any observers registered on the
 * observable.
 */
package app.pager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PageAdapter {
    
    /**
     * Holds any number of registered observers, notified after the single observer.
     */
    public final DataSetObservable observable = new DataSetObservable();
    
    /**
     * Set and read under this adapter's lock, so a notification never sees a half-replaced
     * observer.
     */
    public DataSetObserver observer;
    
    public abstract void destroyItem(ViewGroup container, int position, Object object);
    
    /**
     * The deprecated View hooks are called by the matching ViewGroup methods below, so overriding
     * either form takes effect.
     */
    @Deprecated
    public void onStartUpdate(View view) {
    }
    
    @Deprecated
    public void onSetPrimaryItem(View container, int position, Object object) {
    }
    
    @Deprecated
    public void onFinishUpdate(View view) {
    }
    
    /**
     * Returns -1 for every object unless overridden.
     */
    public int getItemPosition(Object object) {
        return -1;
    }
    
    public float getPageWidth(int position) {
        // 1.0 means each page takes the whole width.
        return 1.0F;
    }
    
    public abstract int getCount();
    
    public abstract Object instantiateItem(ViewGroup container, int position);
    
    public void setDataSetObserver(DataSetObserver dataSetObserver) {
        synchronized (this) {
            observer = dataSetObserver;
        }
    }
    
    public void startUpdate(ViewGroup viewGroup) {
        onStartUpdate(viewGroup);
    }
    
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        onSetPrimaryItem(container, position, object);
    }
    
    public void finishUpdate(ViewGroup viewGroup) {
        onFinishUpdate(viewGroup);
    }
    
    public abstract boolean isViewFromObject(View view, Object object);
    
    public Parcelable saveState() {
        return null;
    }
    
    public void restoreState(Parcelable parcelable, ClassLoader classLoader) {
        
    }
    
    /**
     * The single observer is called while this adapter's lock is held, and the observable is
     * notified after the lock is released.
     */
    public void notifyDataSetChanged() {
        synchronized (this) {
            DataSetObserver dataSetObserver = observer;
            if (dataSetObserver != null) {
                dataSetObserver.onChanged();
            }
        }
        observable.notifyChanged();
    }
}
