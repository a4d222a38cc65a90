package com.cysafen.wateraidemojicreator;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The choosers' next control: an ImageView coloured by the tint colour state list of its layout
 * (app:tint), so that a disabled or pressed control looks different from an enabled one.
 */
public class TintableImageView extends ImageView {
    private ColorStateList tint;

    public TintableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TintableImageView);
        tint = a.getColorStateList(R.styleable.TintableImageView_tint);
        a.recycle();
        refreshDrawableState();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // The super constructor calls this before the tint is read.
        if (tint != null) {
            setColorFilter(tint.getColorForState(getDrawableState(), tint.getDefaultColor()), PorterDuff.Mode.MULTIPLY);
        }
    }
}
