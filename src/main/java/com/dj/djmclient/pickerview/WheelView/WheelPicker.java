/*
 * Draws a list of strings as a vertical wheel and turns finger drags into selection steps.
 * onTouchEvent adds drag distance to offset. Each full item height of it moves current by one
 * through step, which wraps when cyclic and stops at the ends otherwise, and every change is
 * reported to the listener. onDraw paints the items around current shifted by the leftover offset,
 * so they follow the finger between steps. Releasing clears offset and snaps back.
 */
package com.dj.djmclient.pickerview.WheelView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain wheel: shows visibleItemCount items, the centre one selected. Dragging moves the
 * selection one item per item height.
 */
public class WheelPicker extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, String item, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * setData stores the caller's list itself, so later changes to that list show on the next
     * draw.
     */
    private List<String> data = new ArrayList<>();
    private int visibleItemCount = 5;
    private boolean indicator;
    private boolean cyclic;
    /**
     * Not range-checked by setSelectedItemPosition; notifySelected and onDraw cope with an
     * out-of-range value.
     */
    private int current;
    private float lastY;
    private float offset;//未满一项高度的拖动距离
    private OnItemSelectedListener listener;

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20 * getResources().getDisplayMetrics().density);
    }

    public void setData(List<String> data) {
        this.data = data;
        // Resets to the first item without calling the listener.
        current = 0;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        visibleItemCount = count;
        invalidate();
    }

    public void setIndicator(boolean indicator) {
        this.indicator = indicator;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    /**
     * Notifies even when the position is unchanged; an out-of-range position is stored but not
     * reported.
     */
    public void setSelectedItemPosition(int position) {
        current = position;
        notifySelected();
        invalidate();
    }

    public int getCurrentItemPosition() {
        return current;
    }

    /** Selects the item equal to the given text; an unknown text changes nothing. */
    public void setSelected(String item) {
        // indexOf matches with equals, so with duplicate texts the first one is chosen.
        int position = data.indexOf(item);
        if (position >= 0) {
            setSelectedItemPosition(position);
        }
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private void notifySelected() {
        // The bounds check keeps an empty list or a position set out of range from reaching
        // data.get.
        if (listener != null && current >= 0 && current < data.size()) {
            listener.onItemSelected(this, data.get(current), current);
        }
    }

    /** Moves the selection by one item; false at an end of a non-cyclic wheel. */
    private boolean step(int delta) {
        int next = current + delta;
        if (cyclic) {
            // Java's % keeps the sign, so adding size makes it non-negative: with 16 items,
            // current 0 and delta -1, next is (-1 % 16 + 16) % 16 = 15.
            next = (next % data.size() + data.size()) % data.size();
        } else if (next < 0 || next >= data.size()) {
            return false;
        }
        current = next;
        notifySelected();
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no data the view declines the gesture, which also keeps step from taking a modulo
        // by zero.
        if (data.isEmpty()) {
            return false;
        }
        float itemHeight = (float) getHeight() / visibleItemCount;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over vertical drags meant for the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                offset += event.getY() - lastY;
                lastY = event.getY();
                // 向下拖动显示前一项，向上拖动显示后一项
                while (offset >= itemHeight) {
                    // Example with itemHeight 40 and offset 95: two steps back leave offset 15. If
                    // step fails at an end, offset becomes 0 and the loop stops.
                    offset = step(-1) ? offset - itemHeight : 0;
                }
                while (offset <= -itemHeight) {
                    offset = step(1) ? offset + itemHeight : 0;
                }
                // 非循环时到头不再移动
                if (!cyclic && ((offset > 0 && current == 0) || (offset < 0 && current == data.size() - 1))) {
                    // Without this, a drag past the first or last item would still slide the text
                    // even though the selection can't move.
                    offset = 0;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The partial drag is discarded; the selection stays on the last item reached by
                // step.
                offset = 0;
                invalidate();
                break;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = data.size();
        if (size == 0) {
            return;
        }
        float itemHeight = (float) getHeight() / visibleItemCount;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // ascent is negative, so subtracting half of descent plus ascent centres the text's height
        // on centerY.
        float baseline = centerY - (paint.descent() + paint.ascent()) / 2;
        // One item more than half on each side, so an item being dragged in is drawn. For 5
        // visible items, half is 3 and i runs from -3 to 3.
        int half = visibleItemCount / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = current + i;
            if (cyclic) {
                index = (index % size + size) % size;
            } else if (index < 0 || index >= size) {
                // A non-cyclic wheel leaves blank rows past its ends.
                continue;
            }
            paint.setColor(i == 0 ? 0xFF1F1F1F : 0xFF999999);//中间项高亮
            canvas.drawText(data.get(index), centerX, baseline + i * itemHeight + offset, paint);
        }
        if (indicator) {
            paint.setColor(0xFF999999);
            // The two lines frame the centre item, one item height apart.
            canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
            canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        }
    }
}
