/*
 * Builds and shows dialogs from one fixed layout. AlertDialogBuilder collects a title, an HTML
 * message or a custom view, the button texts and their listeners, and an optional numeric input.
 * create() inflates the layout, wires those values into its views and returns the dialog.
 * Listeners receive the dialog and either BUTTON_POSITIVE, BUTTON_NEGATIVE or the typed number.
 * When the dialog starts, it hands a height check to the main-thread executor, and that check caps
 * the content container at 60% of the display height.
 */
package app.emulator.download;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.Spanned;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.xiawaninstall.tool.R;

import executor.AppExecutors;

/**
 * A Dialog whose only added behaviour is the height cap applied on start; all content setup lives
 * in AlertDialogBuilder.
 */
public class DialogFactory extends Dialog {
    
    public DialogFactory(Context context, int theme) {
        super(context, theme);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The check reads the container's current height, which is 0 before layout; in that case
        // it is never above the cap, so nothing is changed.
        AppExecutors.getInstance().mainThread().execute(
            () -> limitDialogHeight()
        );
    }
    
    // Caps the content height at 60% of the screen height.
    private void limitDialogHeight() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        Window window = getWindow();
        // A dialog without a window has nothing to measure, so it is left as it is.
        if (window == null) {
            return;
        }
        // The layout must contain a LinearLayout with id content under the window's content frame;
        // otherwise the lookup or the height read below fails.
        LinearLayout linearLayout = window.getDecorView()
                .findViewById(android.R.id.content)
                .findViewById(R.id.content);
        Display display = window.getWindowManager().getDefaultDisplay();
        display.getMetrics(displayMetrics);
        // Example: heightPixels 2000 gives a cap of 1200, so a 1500 px container is set to 1200
        // px, while a 1100 px one keeps its height.
        if (linearLayout.getHeight() > displayMetrics.heightPixels * 0.6) {
            ViewGroup.LayoutParams layoutParams = linearLayout.getLayoutParams();
            layoutParams.height = (int) (displayMetrics.heightPixels * 0.6);
            linearLayout.setLayoutParams(layoutParams);
        }
    }
    
    /**
     * The fields are public, and those without setters, such as inputValue and inputEnabled, are
     * assigned directly before create() is called.
     */
    public static class AlertDialogBuilder {
        
        public Context context;
        
        public String positiveText;
        
        public String negativeText;
        
        public DialogInterface.OnClickListener positiveListener;
        
        public DialogInterface.OnClickListener negativeListener;
        
        public String message;
        
        public String title;
        
        public View customView;
        
        /**
         * This is the number prefilled in the input box, written as text, so the default shows as
         * "-1".
         */
        public int inputValue = -1;
        
        /**
         * The box is made visible and prefilled only when this is true. It also switches the
         * positive listener from BUTTON_POSITIVE to the typed number.
         */
        public boolean inputEnabled = false;
        
        public AlertDialogBuilder(Context context) {
            this.context = context;
        }
        
        public AlertDialogBuilder setCustomView(View customView) {
            this.customView = customView;
            return this;
        }
        
        public AlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }
        
        public AlertDialogBuilder setNegativeButton(String negativeText,
                                                    DialogInterface.OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }
        
        public AlertDialogBuilder setPositiveButton(String positiveText,
                                                    DialogInterface.OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }
        
        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }
        
        /**
         * Each call inflates a new layout and builds a new dialog, so one builder can create
         * several independent dialogs.
         */
        public DialogFactory create() {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            
            // The dialog uses the Dialog style and is added to the window at full width and
            // wrapping height.
            DialogFactory dialog = new DialogFactory(context, R.style.Dialog);
            View layout = layoutInflater.inflate(R.layout.dialog_normal_layout, null);
            
            dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            
            EditText editText = layout.findViewById(R.id.edit_number);
            if (inputEnabled) {
                editText.setVisibility(View.VISIBLE);
                editText.setText(inputValue + "");
            }
            
            // A null positiveText hides the button. Text without a listener shows a button that
            // does nothing when clicked.
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                if (positiveListener != null)
                    layout.findViewById(R.id.positiveButton).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    // Without input, which is BUTTON_POSITIVE. With input, the
                                    // typed number is passed as which instead. Empty text, and
                                    // text that is no int such as "99999999999", do nothing.
                                    // Nothing here dismisses the dialog.
                                    if (!inputEnabled)
                                        positiveListener.onClick(dialog, BUTTON_POSITIVE);
                                    else {
                                        String strValue = editText.getText().toString();
                                        if (!strValue.equals("")) {
                                            int value;
                                            try {
                                                value = Integer.valueOf(strValue);
                                            } catch (NumberFormatException e) {
                                                return;
                                            }
                                            positiveListener.onClick(dialog, value);
                                        }
                                    }
                                }
                            });
            } else
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            
            // The close icon is wired only when negativeText is set. It reports BUTTON_NEGATIVE,
            // the same as the negative button, and like it does nothing without a listener.
            if (negativeText != null) {
                layout.findViewById(R.id.img_close).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                if (negativeListener != null)
                                    negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                            }
                        });
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                // Without a listener the negative button keeps its text but gets no click handler.
                if (negativeListener != null)
                    layout.findViewById(R.id.negativeButton).setOnClickListener(
                            new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, BUTTON_NEGATIVE);
                                }
                            });
            } else
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            
            // A message takes precedence: when both a message and customView are set, customView
            // is ignored. The message is parsed as HTML, so "<b>Hi</b>" shows bold.
            if (message != null) {
                Spanned toShow = Html.fromHtml(message);
                TextView textView = layout.findViewById(R.id.message);
                Display display =
                        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Only in landscape, with rotation 90 or 270, is the text capped at a third of the
                // display height, for example 1080 px gives 360 px.
                if (display.getRotation() == Surface.ROTATION_90 || display.getRotation() == Surface
                        .ROTATION_270) {
                    textView.setMaxHeight(display.getHeight() / 3);
                }
                // Scrolling movement lets text longer than the cap be scrolled inside the
                // TextView.
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                textView.setText(toShow);
            } else if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();
                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView);
            }
            // This sets the same inflated layout that was added earlier as the dialog's content.
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
