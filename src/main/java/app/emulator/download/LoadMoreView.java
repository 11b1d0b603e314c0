/*
 * A list footer row that places a 25 dp progress spinner beside a label, centred horizontally,
 * with 10 dp of vertical padding. Every constructor delegates down to the four-argument one, which
 * builds both child views. showLoading and showEnd switch between a loading state and an
 * end-of-data state.
 */
package app.emulator.download;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.emulator.DensityUtils;

public class LoadMoreView extends LinearLayout {
    
    public final ProgressBar progressBar;
    
    public final TextView textView;
    
    public LoadMoreView(Context context) {
        this(context, null);
    }
    
    public LoadMoreView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }
    
    public LoadMoreView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }
    
    public LoadMoreView(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        // The four-argument LinearLayout constructor exists only from API level 21.
        super(context, attributeSet, defStyleAttr, defStyleRes);
        // FrameLayout params make the row full width and as tall as its content.
        setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The 10 dp value in pixels serves both as the vertical padding and as the gap after the
        // spinner.
        int padding = (int) DensityUtils.dpToPx(context, 10.0f);
        int progressSize = (int) DensityUtils.dpToPx(context, 25.0f);
        setOrientation(HORIZONTAL);
        setPaddingRelative(0, padding, 0, padding);
        setGravity(Gravity.CENTER);
        ProgressBar progressBar = new ProgressBar(context);
        this.progressBar = progressBar;
        // End padding keeps the spinner apart from the label.
        progressBar.setPaddingRelative(0, 0, padding, 0);
        TextView textView = new TextView(context);
        this.textView = textView;
        addView(progressBar, new LayoutParams(progressSize, progressSize));
        addView(textView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }
    
    public void showLoading() {
        this.progressBar.setVisibility(View.VISIBLE);
        // The label reads "Loading".
        this.textView.setText("正在加载");
    }
    
    public void showEnd() {
        // GONE frees the spinner's space, so the label "No more data" is centred on its own.
        this.progressBar.setVisibility(View.GONE);
        this.textView.setText("没有更多数据");
    }
}
