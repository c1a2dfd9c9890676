/*
 * Stand-in for IconSwitch (com.polyak.iconswitch), which no registry serves: a two-state (LEFT/RIGHT) switch
 * drawn as a track and a thumb; a click or toggle() flips it, and every change is reported to its listener.
 */
package com.polyak.iconswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Repaints and tells its listener on each flip between LEFT and RIGHT. It draws only a grey track
 * and a blue thumb, with no icons and no sliding animation, unlike the IconSwitch library, which
 * draws its left and right icons.
 */
public class IconSwitch extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Checked checked = Checked.LEFT;
    private CheckedChangeListener listener;

    public enum Checked {
        LEFT, RIGHT;

        public Checked toggle() {
            return this == LEFT ? RIGHT : LEFT;
        }
    }

    public interface CheckedChangeListener {
        void onCheckChanged(Checked current);
    }

    public IconSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                toggle();
            }
        });
    }

    public void setChecked(Checked newChecked) {
        if (newChecked != checked) {
            toggle();
        }
    }

    public void toggle() {
        checked = checked.toggle();
        invalidate();
        if (listener != null) {
            listener.onCheckChanged(checked);
        }
    }

    public void setCheckedChangeListener(CheckedChangeListener listener) {
        this.listener = listener;
    }

    // Without a set size it is 56 x 28 dp.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float radius = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), radius, radius, paint);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        float centreX = checked == Checked.LEFT ? radius : getWidth() - radius;
        canvas.drawCircle(centreX, radius, radius, paint);
    }
}
