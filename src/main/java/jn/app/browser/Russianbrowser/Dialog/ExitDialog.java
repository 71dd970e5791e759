/*
 * Builds the whole dialog in code, so no layout file is involved. The constructor stacks a title,
 * a message and a trailing button row in a vertical LinearLayout and makes it the content view.
 * The fields keep the views so the setters can change text, colour and click handling in place.
 * Callers call the setters and then show(). The animation flag is read only in onStart, so it must
 * be set before show() to affect that showing.
 */
package jn.app.browser.Russianbrowser.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Confirmation dialog: a title bar, a message and a negative and a positive button. Each button
 * calls its listener with this dialog; the listener decides whether to dismiss it. The dialog type
 * colours the title bar; with the animation enabled the content pops in on show.
 */
public class ExitDialog extends Dialog {

    /**
     * Receives the dialog whose button was clicked, so the same listener can serve more than one
     * dialog.
     */
    public interface OnButtonClickListener {
        void onClick(ExitDialog dialog);
    }

    // Title bar colour of the one dialog type the callers use (4).
    private static final int TYPE_COLOR = Color.rgb(0xFF, 0x98, 0x00);

    private final LinearLayout content;
    private final TextView titleView;
    private final TextView contentView;
    private final Button negativeButton;
    private final Button positiveButton;
    /**
     * Read only in onStart, so a change made while the dialog is showing takes effect at the next
     * show.
     */
    private boolean animationEnable;

    public ExitDialog(Context context) {
        super(context);
        // Must come before setContentView below; Android refuses window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Converts 16 dp to pixels. At density 2.0 this is 32 px, and the button row then gets 16
        // px sides and bottom.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);

        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(18);
        titleView.setPadding(padding, padding, padding, padding);
        content.addView(titleView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        contentView = new TextView(context);
        contentView.setTextColor(Color.DKGRAY);
        contentView.setTextSize(16);
        contentView.setPadding(padding, padding, padding, padding);
        content.addView(contentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // END pushes both buttons to the trailing edge. The negative button is added first, so the
        // positive one sits last.
        buttons.setGravity(Gravity.END);
        buttons.setPadding(padding / 2, 0, padding / 2, padding / 2);
        negativeButton = new Button(context);
        positiveButton = new Button(context);
        buttons.addView(negativeButton);
        buttons.addView(positiveButton);
        content.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // A single content view holds everything, so the ScaleAnimation in onStart moves title,
        // message and buttons together.
        setContentView(content);
    }

    /**
     * Sets the title bar background to TYPE_COLOR. Without this call, the white title text sits on
     * the white content background.
     */
    public void setDialogType(int dialogType) {
        titleView.setBackgroundColor(TYPE_COLOR);
    }

    public void setAnimationEnable(boolean animationEnable) {
        this.animationEnable = animationEnable;
    }

    public void setTitleText(String title) {
        titleView.setText(title);
    }

    public void setContentText(String text) {
        contentView.setText(text);
    }

    public void setPositiveListener(String text, OnButtonClickListener listener) {
        positiveButton.setText(text);
        // The lambda hands over this dialog, not the clicked View. Calling the setter again
        // replaces the earlier listener, because a View keeps one click listener.
        positiveButton.setOnClickListener(v -> listener.onClick(this));
    }

    public void setNegativeListener(String text, OnButtonClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(v -> listener.onClick(this));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (animationEnable) {
            AnimationSet set = new AnimationSet(true);
            // Grows from 60% to full size about the content's own centre (pivots 0.5, 0.5) while
            // fading in. The set shares one interpolator (true) and runs both parts over 200 ms.
            set.addAnimation(new ScaleAnimation(0.6f, 1f, 0.6f, 1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f));
            set.addAnimation(new AlphaAnimation(0f, 1f));
            set.setDuration(200);
            content.startAnimation(set);
        }
    }
}
