package com.jalnenor.weather.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The image view used for the title bar's buttons.
 */
public class BvImageView extends AppCompatImageView {
    public BvImageView(Context context) {
        super(context);
    }

    public BvImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
