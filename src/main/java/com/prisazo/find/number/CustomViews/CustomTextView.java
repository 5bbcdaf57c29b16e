package com.prisazo.find.number.CustomViews;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.prisazo.find.number.Utils.PreferenceManager;

import java.util.HashMap;

/**
 * A TextView in the app's regular font, whose font can be changed to another one from assets.
 */
public class CustomTextView extends TextView {

    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    public CustomTextView(Context context) {
        super(context);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // The regular font is loaded once by PreferenceManager when the app starts.
        if (PreferenceManager.fontRegular != null) {
            setTypeface(PreferenceManager.fontRegular);
        }
    }

    /**
     * @param fontPath path of the font under assets, e.g. "fonts/montserrat_light.otf"
     */
    public void setFont(String fontPath) {
        Typeface typeface = fonts.get(fontPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
            fonts.put(fontPath, typeface);
        }
        setTypeface(typeface);
    }
}
