/*
 * Draws an image view clipped to a rounded rectangle or circle, with an optional border and an
 * optional cut-out path. onLayout builds the outline shapes for the current size, renders the
 * shape mask and a solid stroke-colour bitmap, and lets a path listener fill the cut-out path.
 * onDraw composites background, image, border and cut-out into an offscreen layer and then trims
 * the result to the shape mask with DST_IN. Setters only change state and request a layout or
 * redraw; bitmaps recycled on detach are recreated lazily in the next onDraw.
 */
package com.cyvelor.photovault.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.cyvelor.photovault.R;

import java.util.Arrays;

public class ShapedImageView extends AppCompatImageView {
    public final static int SHAPE_ROUNDED_RECT = 1;
    public final static int SHAPE_CIRCLE = 2;

    public interface PathListener {
        public void onPathChanged(Path path, int width, int height);
    }

    /**
     * shape covers the full view; strokeShape is the same outline inset by strokeWidth on each
     * side and is punched out of the stroke bitmap to leave the border.
     */
    private Shape shape;
    private Shape strokeShape;

    private int shapeMode = SHAPE_ROUNDED_RECT;
    /**
     * In circle mode onLayout overwrites it with half the shorter side.
     */
    private float shapeRadius = 0; // for SHAPE_ROUNDED_RECT
    private int strokeColor = 0x26000000;
    private int backgroundColor = Color.TRANSPARENT;
    private float strokeWidth = 0;
    private Path clipPath;
    private Paint cutoutPaint;
    private Paint backgroundPaint;
    private Paint strokePaint;
    private Paint maskPaint;
    private Bitmap strokeMask;
    private Bitmap shapeMask;
    private PorterDuffXfermode dstInMode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    private PorterDuffXfermode dstOutMode = new PorterDuffXfermode(PorterDuff.Mode.DST_OUT);

    /**
     * Set by updateShape and setPathListener so the next onLayout rebuilds even when the bounds
     * are unchanged.
     */
    private boolean shapeChanged;
    private PathListener pathListener;

    public ShapedImageView(Context context) {
        super(context);

        readAttributes(null);
    }

    @SuppressLint("WrongConstant")
    private void readAttributes(AttributeSet attrs) {
        // Runs from each constructor; the single-argument one passes null, so the field defaults
        // stay.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);

        if (attrs != null) {
            TypedArray a = getContext().obtainStyledAttributes(attrs,
                    R.styleable.ShapedImageView);
            shapeMode = a.getInt(R.styleable.ShapedImageView_siv_shapeMode, SHAPE_ROUNDED_RECT);
            shapeRadius = a.getDimension(R.styleable.ShapedImageView_siv_cornerRadius, 0);
            strokeWidth = a.getDimension(R.styleable.ShapedImageView_siv_strokeWidth, 0);
            strokeColor = a.getColor(R.styleable.ShapedImageView_siv_strokeColor, strokeColor);
            backgroundColor = a.getColor(R.styleable.ShapedImageView_siv_backgroundColor, backgroundColor);
            a.recycle();
        }

        // maskPaint keeps destination pixels only where the mask is opaque; cutoutPaint erases
        // wherever it draws.
        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setFilterBitmap(true);
        maskPaint.setColor(Color.BLACK);
        maskPaint.setXfermode(dstInMode);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setFilterBitmap(true);
        strokePaint.setColor(Color.BLACK);
        cutoutPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cutoutPaint.setFilterBitmap(true);
        cutoutPaint.setColor(Color.BLACK);
        cutoutPaint.setXfermode(dstOutMode);
        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.FILL);

        clipPath = new Path();
    }

    public ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        readAttributes(attrs);
    }

    public ShapedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        readAttributes(attrs);
    }

    /**
     * Renders the current shape into a view-sized bitmap; under DST_IN only its alpha matters, so
     * the red colour never shows. It needs shape to be set and does nothing before the view is
     * measured.
     */
    private void createShapeMask() {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width == 0 || height == 0)
            return;

        recycleBitmap(shapeMask);

        shapeMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(shapeMask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        shape.draw(maskCanvas, paint);
    }

    /**
     * A solid view-sized bitmap in the stroke colour; onDraw punches the inset shape out of it to
     * leave the border. Skipped with no stroke or before measurement.
     */
    private void createStrokeMask() {
        if (strokeWidth <= 0)
            return;

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (width == 0 || height == 0)
            return;

        recycleBitmap(strokeMask);

        strokeMask = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas strokeMaskCanvas = new Canvas(strokeMask);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(strokeColor);
        strokeMaskCanvas.drawRect(new RectF(0, 0, width, height), paint);
    }

    private void recycleBitmap(Bitmap b) {
        if (b != null && !b.isRecycled()) {
            b.recycle();
        }
    }

    /**
     * Only a real change drops the shapes. The shapeChanged flag makes the next onLayout rebuild
     * them; a call that changes nothing leaves a pending rebuild in place.
     */
    public void updateShape(int mode, float radius) {
        if ((shapeMode == mode) && (shapeRadius == radius)) return;
        shapeChanged = true;
        shapeMode = mode;
        shapeRadius = radius;
        shape = null;
        strokeShape = null;
        requestLayout();
    }

    /**
     * Does nothing while strokeWidth is zero or negative, so these setters only adjust an existing
     * border. A width change resizes strokeShape, which must already exist from a layout; a colour
     * change repaints the stroke bitmap.
     */
    public void updateStroke(int color, float width) {
        if (strokeWidth <= 0)
            return;
        if (strokeWidth != width) {
            strokeWidth = width;
            int w = getMeasuredWidth();
            int h = getMeasuredHeight();
            strokeShape.resize(w - strokeWidth * 2, h - strokeWidth * 2);
            postInvalidate();
        }
        if (strokeColor != color) {
            strokeColor = color;
            createStrokeMask();
            postInvalidate();
        }
    }

    public void setShapeMode(int mode) {
        updateShape(mode, shapeRadius);
    }

    public void setShapeRadius(float radius) {
        updateShape(shapeMode, radius);
    }

    public void setStrokeColor(int color) {
        updateStroke(color, strokeWidth);
    }

    public void setStrokeWidth(float width) {
        updateStroke(strokeColor, width);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        recycleBitmap(shapeMask);
        recycleBitmap(strokeMask);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Everything below is drawn into this offscreen layer so the DST modes affect only this
        // view's pixels; the layer is composited on restore.
        int saveCount = canvas.saveLayer(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), backgroundPaint);
        try {
            // Errors from drawing the image are swallowed so the background and masks still draw.
            super.onDraw(canvas);
        } catch (Throwable e) {
        }

        if (strokeWidth > 0 && strokeShape != null) {
            if (strokeMask == null || strokeMask.isRecycled())
                createStrokeMask();
            // A separate layer keeps the DST_OUT cut from erasing the image underneath, so only
            // the stroke bitmap loses its centre. With a 100×100 view and strokeWidth 4, the 92×92
            // shape drawn at offset 4 leaves a 4-pixel ring.
            int strokeSaveCount = canvas.saveLayer(0f, 0f, getMeasuredWidth(), getMeasuredHeight(), null, Canvas.ALL_SAVE_FLAG);
            strokePaint.setXfermode(null);
            if (strokeMask != null && !strokeMask.isRecycled())
                canvas.drawBitmap(strokeMask, 0, 0, strokePaint);
            canvas.translate(strokeWidth, strokeWidth);
            strokePaint.setXfermode(dstOutMode);
            strokeShape.draw(canvas, strokePaint);
            // Restoring also undoes the translate, so later draws use the original origin.
            canvas.restoreToCount(strokeSaveCount);
        }
        if (pathListener != null)
            canvas.drawPath(clipPath, cutoutPaint);
        if (shapeMode == SHAPE_ROUNDED_RECT || shapeMode == SHAPE_CIRCLE) {
            if (shapeMask == null || shapeMask.isRecycled())
                createShapeMask();
            // DST_IN clears every pixel outside the shape, border included, so the corners become
            // transparent.
            if (shapeMask != null && !shapeMask.isRecycled())
                canvas.drawBitmap(shapeMask, 0, 0, maskPaint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Rebuilds on a size change or a pending shape change; the flag is cleared first.
        if (changed || shapeChanged) {
            shapeChanged = false;
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();

            if (shapeMode == SHAPE_CIRCLE) {
                // A circle is a rounded rect whose radius is half the shorter side: 120×80 gives
                // 40.
                shapeRadius = Math.min(width, height) / 2.0f;
            }

            // New shapes are built when none exist or the radius is non-zero; the eight entries
            // are the x and y radii of the four corners. With a zero radius, existing shapes are
            // kept and only resized.
            if (shape == null || shapeRadius != 0) {
                float[] outerRadii = new float[8];
                Arrays.fill(outerRadii, shapeRadius);
                shape = new RoundRectShape(outerRadii, null, null);
                strokeShape = new RoundRectShape(outerRadii, null, null);
            }
            shape.resize(width, height);
            // Inset by strokeWidth on both sides to match the translate in onDraw.
            strokeShape.resize(width - strokeWidth * 2, height - strokeWidth * 2);
            createStrokeMask();
            createShapeMask();
            // The listener gets the shared clipPath to fill for the new size; onDraw then cuts it
            // out.
            if (pathListener != null)
                pathListener.onPathChanged(clipPath, width, height);
        }
    }

    public void setPathListener(PathListener listener) {
        pathListener = listener;
        // The next onLayout fills the path even when the size stays the same.
        shapeChanged = true;
        requestLayout();
    }

    /**
     * The colour fills the whole view under the image, before the shape mask trims it.
     */
    public void setMyBackgroundColor(int color) {
        backgroundColor = color;
        backgroundPaint.setColor(color);
        postInvalidate();
    }
}
