/*
 * A DialogFragment that shows one line of text in the waiting-progress layout, across the full
 * display and with a transparent background. newInstance stores the text in the arguments.
 * onCreateView inflates the layout, then readArguments copies the text into a field and bindViews
 * shows it; that order matters, since binding first would show null. onStart then stretches the
 * window to the display size.
 */
package app.emulator.download;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.xiawaninstall.tool.R;

public class DialogUtil extends DialogFragment {
    
    /**
     * Simple class name, usable as the fragment tag.
     */
    public static final String TAG = DialogUtil.class.getSimpleName();
    
    private static final String BUNDLE_KEY_TEXT = "BUNDLE_KEY_TEXT";
    
    public String text;
    
    public TextView textView;
    
    public static DialogUtil newInstance(String text) {
        Bundle args = new Bundle();
        
        args.putString(BUNDLE_KEY_TEXT, text);
        
        DialogUtil fragment = new DialogUtil();
        fragment.setArguments(args);
        return fragment;
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // When getActivity() yields null, the window keeps its default size.
        if (getActivity() == null) return;
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        Window window = getDialog().getWindow();
        if (window != null) {
            // The window is given the display's pixel width and height, so the dialog covers the
            // screen.
            window.setLayout(displayMetrics.widthPixels, displayMetrics.heightPixels);
            // Color 0 is fully transparent, so only the inflated layout is visible.
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
    }
    
    public final void readArguments() {
        Bundle args = getArguments();
        // Without arguments, text stays null and the TextView is set to empty.
        if (args == null) {
            return;
        }
        text = args.getString(BUNDLE_KEY_TEXT);
    }
    
    public final void bindViews(View view) {
        textView = view.findViewById(R.id.tv_text);
        
        textView.setText(text);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_waiting_progress, container, false);
        
        readArguments();
        bindViews(view);
        
        return view;
    }
    
}
