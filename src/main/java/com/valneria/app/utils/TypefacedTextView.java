/*
 * A TextView that loads its typeface from an asset path named in its layout attributes.
 */
package com.valneria.app.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.valneria.app.R;

public class TypefacedTextView extends TextView {

    public TypefacedTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // In the layout editor preview this returns early, so the preview shows the default
        // typeface.
        if (isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.TypefacedTextView);

        // Index 0 is the first attribute of the TypefacedTextView styleable. The string is read
        // before recycle, and a null or empty value leaves the default typeface; otherwise each
        // view loads its own Typeface from assets.
        String typefaceAssetPath = a.getString(0);
        a.recycle();

        if (typefaceAssetPath != null && !typefaceAssetPath.isEmpty()) {
            Typeface typeface = Typeface.createFromAsset(
                    context.getAssets(), typefaceAssetPath);

            setTypeface(typeface);
        }
    }
}
