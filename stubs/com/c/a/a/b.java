// Stands in for the colour picker library's dialog builder (not served), under its decompiled name:
// an AlertDialog with `density` colour swatches around the hue circle and the chosen colour in the middle.
package com.c.a.a;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.c.a.c_2;
import com.c.a.e;

public class b {

    private final Context context;
    private String title;
    private int initialColor;
    private int density = 10;
    private e selectedListener;
    private String positiveText;
    private a positiveListener;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    private b(Context context) {
        this.context = context;
    }

    public static b a(Context context) {
        return new b(context);
    }

    public b a(String title) {
        this.title = title;
        return this;
    }

    public b a(int initialColor) {
        this.initialColor = initialColor;
        return this;
    }

    // Only one wheel is drawn, whatever the type.
    public b a(c_2.a wheelType) {
        return this;
    }

    public b b(int density) {
        this.density = density;
        return this;
    }

    public b a(e listener) {
        selectedListener = listener;
        return this;
    }

    public b a(String text, a listener) {
        positiveText = text;
        positiveListener = listener;
        return this;
    }

    public b a(String text, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeListener = listener;
        return this;
    }

    public AlertDialog a() {
        final SwatchView swatches = new SwatchView(context);
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(swatches)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveListener.a(dialog, swatches.selected, swatches.colors);
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    class SwatchView extends View {

        final Integer[] colors = new Integer[density];
        int selected = initialColor;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float dp = getResources().getDisplayMetrics().density;

        SwatchView(Context context) {
            super(context);
            for (int i = 0; i < density; i++) {
                // This stub offers only one ring of fully saturated hues, while the library's
                // colour wheel also offers paler colours on its inner rings.
                colors[i] = Color.HSVToColor(new float[]{i * 360f / density, 1f, 1f});
            }
        }

        private float ringRadius() {
            return Math.min(getWidth(), getHeight()) * 0.35f;
        }

        private float swatchRadius() {
            return (float) Math.min(ringRadius() * 0.3, ringRadius() * Math.sin(Math.PI / density) * 0.9);
        }

        private float swatchX(int i) {
            return getWidth() / 2f + ringRadius() * (float) Math.cos(2 * Math.PI * i / density);
        }

        private float swatchY(int i) {
            return getHeight() / 2f + ringRadius() * (float) Math.sin(2 * Math.PI * i / density);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            setMeasuredDimension(resolveSize((int) (240 * dp), widthMeasureSpec),
                    resolveSize((int) (240 * dp), heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int i = 0; i < density; i++) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(colors[i]);
                canvas.drawCircle(swatchX(i), swatchY(i), swatchRadius(), paint);
                if (colors[i] == selected) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(3 * dp);
                    paint.setColor(0xFF333333);
                    canvas.drawCircle(swatchX(i), swatchY(i), swatchRadius() + 4 * dp, paint);
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(selected);
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, ringRadius() * 0.45f, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                for (int i = 0; i < density; i++) {
                    if (Math.hypot(event.getX() - swatchX(i), event.getY() - swatchY(i)) <= swatchRadius()) {
                        selected = colors[i];
                        invalidate();
                        selectedListener.a(selected);
                    }
                }
            }
            return true;
        }
    }
}
