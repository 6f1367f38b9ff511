/*
 * Builds a toast whose view is a plain TextView with a rounded, partly transparent coloured
 * background and an optional left icon. The setters only store values. Nothing is built until
 * show, so they must be called before it, and later changes never reach a toast already shown.
 * Each show call builds a fresh drawable, view and Toast.
 */
package com.miledor.customtoast;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A Toast that shows its text with the given background colour, text colour and icon.
 */
public class StyleableToast {

    private final Context context;
    private final String text;
    private final int duration;
    /**
     * The defaults are a dark grey background, white text, alpha 200 of 255, and no icon: a
     * resource id of 0 passed to setCompoundDrawablesWithIntrinsicBounds sets no drawable.
     */
    private int backgroundColor = Color.DKGRAY, textColor = Color.WHITE, icon, alpha = 200;

    public StyleableToast(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    /**
     * Makes the background opaque.
     */
    public void setMaxAlpha() {
        alpha = 255;
    }

    public void show() {
        // This is 12 dp in pixels, so a density of 2.0 gives 24 px. The same value serves as
        // corner radius, icon gap and padding.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        GradientDrawable background = new GradientDrawable();
        background.setColor(backgroundColor);
        background.setAlpha(alpha);
        background.setCornerRadius(padding);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(textColor);
        view.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        view.setCompoundDrawablePadding(padding);
        view.setPadding(padding, padding, padding, padding);
        view.setBackground(background);
        Toast toast = new Toast(context);
        toast.setDuration(duration);
        toast.setView(view);
        toast.show();
    }
}
