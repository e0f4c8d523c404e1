/*
 * An AppCompatImageView that adds nothing; the two constructors let it be built in code or
 * inflated from layout XML.
 */
package com.ralrivia.cctool.widget.icon;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RatioImageView extends AppCompatImageView {

    public RatioImageView(Context context) {
        super(context);
    }

    public RatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
