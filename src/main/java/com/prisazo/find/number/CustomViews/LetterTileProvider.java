package com.prisazo.find.number.CustomViews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.prisazo.find.number.R;

import java.util.Locale;

/**
 * Draws square avatar tiles: letters or the default avatar on a coloured background, or an icon
 * on a given colour. The key (a row position or colour index as text) picks the colour from
 * R.array.letter_tile_colors.
 */
public class LetterTileProvider {

    private final Context context;
    private final int[] colors;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Rect bounds = new Rect();

    public LetterTileProvider(Context context) {
        this.context = context;
        TypedArray tileColors = context.getResources().obtainTypedArray(R.array.letter_tile_colors);
        colors = new int[tileColors.length()];
        for (int i = 0; i < colors.length; i++) {
            colors[i] = tileColors.getColor(i, Color.GRAY);
        }
        tileColors.recycle();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }

    /**
     * Tile with the default avatar, for a number or a name without letters.
     */
    public Bitmap getDefaultTile(String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(pickColor(key));
        Drawable avatar = ContextCompat.getDrawable(context, R.drawable.ic_user_default_white);
        if (avatar != null) {
            avatar.setBounds(width / 4, height / 4, width * 3 / 4, height * 3 / 4);
            avatar.draw(canvas);
        }
        return bitmap;
    }

    /**
     * Tile with the given letters (usually one or two initials), in upper case.
     */
    public Bitmap getLetterTile(String letters, String key, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(pickColor(key));
        String text = letters.toUpperCase(Locale.getDefault());
        textPaint.setTextSize(Math.min(width, height) * (text.length() > 1 ? 0.4f : 0.5f));
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text, width / 2f, height / 2f - bounds.exactCenterY(), textPaint);
        return bitmap;
    }

    /**
     * Tile with the icon scaled into its middle half, on the given colour.
     */
    public Bitmap getIconTile(int width, int height, int color, Bitmap icon) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        if (icon != null) {
            canvas.drawBitmap(icon, null, new Rect(width / 4, height / 4, width * 3 / 4, height * 3 / 4), bitmapPaint);
        }
        return bitmap;
    }

    private int pickColor(String key) {
        int index;
        try {
            index = Integer.parseInt(key.trim());
        } catch (NumberFormatException e) {
            index = key.hashCode();
        }
        return colors[Math.abs(index % colors.length)];
    }
}
