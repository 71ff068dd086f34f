/*
 * Draws a 3x3 dot grid and turns a finger drag into a pattern string. onTouchEvent begins a
 * drawing on ACTION_DOWN, joins dots through selectCellAt as the finger moves, and on ACTION_UP
 * finishPattern reports the pattern or rejects a short one. The selected list is the only pattern
 * state, shared with onDraw, which links the joined dots in order and, while drawing, runs a line
 * to the finger. A delayed clear uses one reusable Runnable, so rescheduling or a new touch
 * cancels the pending clear.
 */
package com.cyvelor.photovault.patternlock;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots joined by dragging across them. A pattern is the string of the joined cell
 * indexes in drawing order, cells numbered 0-8 row by row (e.g. "0125").
 */
public class PatternLockView extends View {
    /**
     * Example: "012" has three dots and is reported as too short; "0125" is reported as complete.
     */
    private static final int MIN_DOTS = 4;

    /**
     * onPatternTooShort is reported instead of onPatternComplete for fewer than MIN_DOTS dots; the
     * grid then clears itself and reports onPatternCleared. onPatternReset follows the clear that
     * clearPatternDelayed schedules. clearPattern itself reports nothing.
     */
    public interface PatternLockListener {
        default void onPatternStarted() {}

        default void onPatternComplete(String pattern) {}

        default void onPatternTooShort() {}

        default void onPatternReset() {}

        default void onPatternCleared() {}
    }

    private final List<Integer> selected = new ArrayList<>();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * One instance, so removeCallbacks can find and cancel the scheduled clear; a fresh lambda
     * would not match.
     */
    private final Runnable delayedClear = this::clearAfterDelay;
    private PatternLockListener listener;
    /**
     * True from ACTION_DOWN to ACTION_UP; only then does onDraw draw the trailing line to the
     * finger.
     */
    private boolean drawing;
    /**
     * Last touch point, kept for the trailing line in onDraw.
     */
    private float touchX, touchY;

    public PatternLockView(Context context) {
        this(context, null);
    }

    public PatternLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dotPaint.setColor(Color.LTGRAY);
        selectedPaint.setColor(0xFF3F8CFF);
        linePaint.setColor(0x993F8CFF);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setPatternLockEventListener(PatternLockListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the grid at once and accepts input again.
     */
    public void clearPattern() {
        removeCallbacks(delayedClear);
        resetGrid();
        // While disabled, onTouchEvent ignores all input; this turns it back on.
        setEnabled(true);
    }

    /**
     * Keeps the pattern on screen for ms, then clears it and reports onPatternReset.
     */
    public void clearPatternDelayed(long ms) {
        // Cancels any earlier schedule first, so only the latest delay counts.
        removeCallbacks(delayedClear);
        postDelayed(delayedClear, ms);
    }

    private void clearAfterDelay() {
        clearPattern();
        if (listener != null)
            listener.onPatternReset();
    }

    private void resetGrid() {
        selected.clear();
        drawing = false;
        invalidate();
    }

    private float cellSize() {
        // Based on the shorter side so the grid stays square; e.g. a 900x1200 view gives 300-pixel
        // cells.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        // The first term centres the grid in the spare width. For 900x1200, cell 4 is at x = 0 +
        // 1.5 * 300 = 450.
        return (getWidth() - 3 * cellSize()) / 2 + (cell % 3 + 0.5f) * cellSize();
    }

    private float centerY(int cell) {
        // For 900x1200 the spare height is 300, so cell 4 is at y = 150 + 1.5 * 300 = 600.
        return (getHeight() - 3 * cellSize()) / 2 + (cell / 3 + 0.5f) * cellSize();
    }

    /**
     * Joins the dot under (x, y), if there is one not joined yet.
     */
    private void selectCellAt(float x, float y) {
        // 0.35 of a cell, e.g. 105 pixels for 300-pixel cells; two such circles never overlap, so
        // at most one dot matches a point.
        float hitRadius = cellSize() * 0.35f;
        for (int cell = 0; cell < 9; cell++) {
            // Joined dots are skipped, so each cell appears at most once in a pattern.
            if (selected.contains(cell))
                continue;
            if (Math.hypot(x - centerX(cell), y - centerY(cell)) <= hitRadius) {
                selected.add(cell);
                // Reported on the first joined dot, not the touch itself; a touch that starts
                // between dots reports it on a later move.
                if (selected.size() == 1 && listener != null)
                    listener.onPatternStarted();
                return;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets the event go to other views.
        if (!isEnabled())
            return false;
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new drawing replaces whatever pattern is still shown.
                removeCallbacks(delayedClear);
                selected.clear();
                drawing = true;
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                selectCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                selectCellAt(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                finishPattern();
                break;
            case MotionEvent.ACTION_CANCEL:
                resetGrid();
                break;
        }
        // Redraws after every event so the trailing line follows the finger.
        invalidate();
        return true;
    }

    private void finishPattern() {
        // A tap that joined no dot ends with nothing reported.
        if (selected.isEmpty())
            return;
        if (selected.size() < MIN_DOTS) {
            if (listener != null)
                listener.onPatternTooShort();
            // Order is onPatternTooShort, then the clear, then onPatternCleared.
            resetGrid();
            if (listener != null)
                listener.onPatternCleared();
            return;
        }
        StringBuilder pattern = new StringBuilder();
        // Cells are 0-8, so each adds one digit and the string length equals the dot count.
        for (int cell : selected)
            pattern.append(cell);
        if (listener != null)
            listener.onPatternComplete(pattern.toString());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dotRadius = cellSize() * 0.1f;
        linePaint.setStrokeWidth(dotRadius * 0.6f);
        for (int i = 1; i < selected.size(); i++) {
            int from = selected.get(i - 1), to = selected.get(i);
            canvas.drawLine(centerX(from), centerY(from), centerX(to), centerY(to), linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
        // Dots are drawn after the lines, so they sit on top of them.
        for (int cell = 0; cell < 9; cell++) {
            canvas.drawCircle(centerX(cell), centerY(cell), dotRadius,
                    selected.contains(cell) ? selectedPaint : dotPaint);
        }
    }
}
