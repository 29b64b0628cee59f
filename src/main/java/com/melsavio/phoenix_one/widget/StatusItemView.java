/*
 * Sets a status item's title text and the scale type of its image, using CENTER_CROP when no scale
 * type is given.
 */
package com.melsavio.phoenix_one.widget;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class StatusItemView extends LinearLayout {

    private TextView titleText;
    private ImageView scaleTypeImage;

    public void setStatusItemTitle(String title) {
        titleText.setText(title);
    }

    public void setIconScaleType(ImageView.ScaleType type) {
        if (type != null) {
            scaleTypeImage.setScaleType(type);
        } else {
            // A null type falls back to CENTER_CROP, so callers can pass null to restore that fit.
            scaleTypeImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    protected StatusItemView() {
        super(null);
    }

}
