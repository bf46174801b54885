/*
 * Draws the selected string and its neighbours as rows around a middle band and turns vertical
 * drags into index changes. Touch moves add to offset; each time offset passes half an item
 * height, the index steps by one and the listener hears onWheelScrolled. On release, offset drops
 * to zero and onWheelSelected fires. setData, refreshData and setDefault change the index without
 * calling the listener.
 */
package com.melnodex.picturebooks.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melnodex.picturebooks.util.DensityUtil;

import java.util.ArrayList;

/**
 * A wheel of strings with the selected one in the middle row. Dragging scrolls it one item per
 * item height; on release it snaps to the middle item and reports it.
 */
public class WheelView extends View {

    /**
     * Rows in the default height; onDraw also paints one extra row above and below.
     */
    private static final int VISIBLE_ITEMS = 5;

    private ArrayList<String> data = new ArrayList<>();
    /**
     * Index into data; setDefault keeps it in range while the list is non-empty.
     */
    private int selected;
    /** How far the items are dragged from their rows, in pixels. */
    private float offset;
    private float lastY;
    /**
     * 36 dip in pixels; both the measuring and the drag steps use it.
     */
    private final int itemHeight;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener onSelectListener;

    public interface OnSelectListener {
        void onWheelSelected(int index, String text);

        void onWheelScrolled(int index, String text);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = DensityUtil.dipToPx(context, 36.0F);
        paint.setTextSize(DensityUtil.dipToPx(context, 18.0F));
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setData(ArrayList<String> data) {
        this.data = data;
        // On an empty list setDefault does nothing, so selected keeps its old value.
        setDefault(0);
    }

    /**
     * Keeps the selected index, or the last item if the new list is shorter.
     */
    public void refreshData(ArrayList<String> data) {
        this.data = data;
        // A selected index of 30 with a new 28-item list gives 27; an empty list gives -1, which
        // setDefault ignores.
        setDefault(Math.min(selected, data.size() - 1));
    }

    public void setDefault(int index) {
        // Out-of-range indexes are dropped without a redraw.
        if (index >= 0 && index < data.size()) {
            selected = index;
            offset = 0;
            invalidate();
        }
    }

    public int getSelected() {
        return selected;
    }

    public String getSelectedText() {
        // Null when the list is empty or shorter than the kept index.
        return selected < data.size() ? data.get(selected) : null;
    }

    public int getListSize() {
        return data.size();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        this.onSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wrap content asks for five rows; an exact or at-most height takes precedence through
        // resolveSize.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(itemHeight * VISIBLE_ITEMS, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2.0F;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - itemHeight / 2.0F, getWidth(), centerY - itemHeight / 2.0F, paint);
        canvas.drawLine(0, centerY + itemHeight / 2.0F, getWidth(), centerY + itemHeight / 2.0F, paint);
        // Rows -3 to 3, so items sliding in from beyond the five visible rows are drawn during a
        // drag.
        for (int row = -VISIBLE_ITEMS / 2 - 1; row <= VISIBLE_ITEMS / 2 + 1; row++) {
            int index = selected + row;
            if (index >= 0 && index < data.size()) {
                paint.setColor(row == 0 ? Color.DKGRAY : Color.GRAY);
                // Subtracting half of ascent plus descent centres the glyphs on the row's middle
                // rather than sitting them on it.
                float baseline = centerY + row * itemHeight + offset - (paint.ascent() + paint.descent()) / 2;
                canvas.drawText(data.get(index), getWidth() / 2.0F, baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops parents such as a scrolling container from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // offset is not clamped, so at either end of the list the items keep following the
                // finger until release.
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Dragging down brings the earlier items to the middle row.
                while (offset > itemHeight / 2.0F && selected > 0) {
                    offset -= itemHeight;
                    selected--;
                    report(false);
                }
                while (offset < -itemHeight / 2.0F && selected < data.size() - 1) {
                    offset += itemHeight;
                    selected++;
                    report(false);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The jump back to the middle row is not animated, and onWheelSelected fires even
                // when the index did not change.
                offset = 0;
                invalidate();
                report(true);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void report(boolean released) {
        // Nothing is reported when no listener is set or selected is past the list end.
        if (onSelectListener != null && selected < data.size()) {
            if (released) {
                onSelectListener.onWheelSelected(selected, data.get(selected));
            } else {
                onSelectListener.onWheelScrolled(selected, data.get(selected));
            }
        }
    }
}
