// Stand-in for the QuadFlask colour picker's ColorPickerDialogBuilder: build() makes an AlertDialog
// with a grid of colour swatches built in code (the initial colour, white, grey, black, then
// `density` hues bright and dark) and, if asked, a hex field. Tapping a swatch or typing a valid
// colour selects it and tells the OnColorSelectedListener; the positive button reports the
// selected colour, the negative button calls its listener.
package com.flask.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerDialogBuilder {

    private static final int SWATCHES_PER_ROW = 7;

    private final Context context;
    private String title;
    private int initialColor = Color.WHITE;
    private ColorPickerView.WHEEL_TYPE wheelType = ColorPickerView.WHEEL_TYPE.FLOWER;
    private int density = 10;
    private OnColorSelectedListener onColorSelectedListener;
    private CharSequence positiveText;
    private ColorPickerClickListener positiveListener;
    private CharSequence negativeText;
    private DialogInterface.OnClickListener negativeListener;
    private boolean showColorEdit;
    private int colorEditTextColor = Color.BLACK;

    private int selectedColor;
    private final List<View> swatches = new ArrayList<>();
    private EditText colorEdit;
    private boolean settingEditText;

    private ColorPickerDialogBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerDialogBuilder with(Context context) {
        return new ColorPickerDialogBuilder(context);
    }

    public ColorPickerDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerDialogBuilder initialColor(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    /**
     * The wheel type is stored but never read in this stub, so every dialog shows the same swatch
     * grid; in the library it chooses how the colour wheel is drawn.
     */
    public ColorPickerDialogBuilder wheelType(ColorPickerView.WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        return this;
    }

    /**
     * Here density is the number of hues in each of the bright and dark passes of swatchColors (a
     * value below 1 acts as 1); in the library it sets how densely the wheel is drawn.
     */
    public ColorPickerDialogBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerDialogBuilder setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.onColorSelectedListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setPositiveButton(CharSequence text, ColorPickerClickListener listener) {
        this.positiveText = text;
        this.positiveListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public ColorPickerDialogBuilder showColorEdit(boolean showColorEdit) {
        this.showColorEdit = showColorEdit;
        return this;
    }

    public ColorPickerDialogBuilder setColorEditTextColor(int color) {
        this.colorEditTextColor = color;
        return this;
    }

    public AlertDialog build() {
        final Integer[] colors = swatchColors();
        selectedColor = initialColor;
        float dp = context.getResources().getDisplayMetrics().density;
        int size = (int) (36 * dp);
        int margin = (int) (3 * dp);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding((int) (16 * dp), (int) (8 * dp), (int) (16 * dp), 0);

        LinearLayout row = null;
        swatches.clear();
        for (int i = 0; i < colors.length; i++) {
            if (i % SWATCHES_PER_ROW == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            final int color = colors[i];
            View swatch = new View(context);
            swatch.setTag(color);
            swatch.setOnClickListener(v -> select(color, true));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            row.addView(swatch, params);
            swatches.add(swatch);
        }

        if (showColorEdit) {
            colorEdit = new EditText(context);
            colorEdit.setSingleLine(true);
            colorEdit.setTextColor(colorEditTextColor);
            colorEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    if (settingEditText) {
                        return;
                    }
                    try {
                        select(Color.parseColor(s.toString().trim()), false);
                    } catch (IllegalArgumentException e) {
                        // Not a colour (yet); keep the current one.
                    }
                }
            });
            content.addView(colorEdit);
        } else {
            colorEdit = null;
        }
        showSelection();

        AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(content);
        if (title != null) {
            builder.setTitle(title);
        }
        if (positiveListener != null) {
            builder.setPositiveButton(positiveText, (dialog, which) ->
                    positiveListener.onClick(dialog, selectedColor, colors));
        }
        if (negativeListener != null) {
            builder.setNegativeButton(negativeText, negativeListener);
        }
        return builder.create();
    }

    private Integer[] swatchColors() {
        List<Integer> colors = new ArrayList<>();
        colors.add(initialColor);
        for (int color : new int[]{Color.WHITE, Color.GRAY, Color.BLACK}) {
            if (color != initialColor) {
                colors.add(color);
            }
        }
        int hues = Math.max(density, 1);
        for (float value : new float[]{1f, 0.55f}) {
            for (int i = 0; i < hues; i++) {
                colors.add(Color.HSVToColor(new float[]{360f * i / hues, 1f, value}));
            }
        }
        return colors.toArray(new Integer[0]);
    }

    private void select(int color, boolean updateEditText) {
        selectedColor = color;
        if (updateEditText) {
            showSelection();
        } else {
            showSwatches();
        }
        if (onColorSelectedListener != null) {
            onColorSelectedListener.onColorSelected(color);
        }
    }

    private void showSelection() {
        showSwatches();
        if (colorEdit != null) {
            settingEditText = true;
            colorEdit.setText(String.format("#%08X", selectedColor));
            settingEditText = false;
        }
    }

    // Each swatch is its colour; the selected one gets a thick contrasting border.
    private void showSwatches() {
        float dp = context.getResources().getDisplayMetrics().density;
        for (View swatch : swatches) {
            int color = (Integer) swatch.getTag();
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(color);
            if (color == selectedColor) {
                drawable.setStroke((int) (3 * dp), Color.rgb(255, 140, 0));
            } else {
                drawable.setStroke((int) Math.max(1, dp), Color.DKGRAY);
            }
            swatch.setBackground(drawable);
        }
    }
}
