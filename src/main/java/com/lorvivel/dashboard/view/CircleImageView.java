/*
 * Draws a bitmap cropped to a circle, with an optional shadow image behind it and a stroke circle
 * on top. The image can come from a bitmap, a drawable or a resource id. If the view has no size
 * yet, the work waits in pendingUpdate or resourceId and runs in onSizeChanged. buildShader
 * center-crops the bitmap into the padded area through a BitmapShader, and onDraw fills a circle
 * with that shader.
 */
package com.lorvivel.dashboard.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lorvivel.android.utils.BitmapUtils;
import com.lorvivel.standalonesdk.R;
import com.lorvivel.command.BaseImageView;

public class CircleImageView extends BaseImageView {

    private boolean strokeEnabled = true;

    private Bitmap bitmap;

    private Bitmap shadowBitmap;

    /**
     * Resource waiting to be decoded once the view has a size. -1 means none is waiting.
     */
    private int resourceId = -1;

    Paint fillPaint = new Paint();

    Paint strokePaint = new Paint();

    /**
     * Set when an image arrives before the view has a size. onSizeChanged then calls refreshShader
     * and clears the flag.
     */
    private boolean pendingUpdate = false;

    /**
     * Covers the whole shadow bitmap. Drawn into dstRect, it stretches the shadow over the view.
     */
    private Rect srcRect = new Rect();

    private Rect dstRect = new Rect();

    private boolean drawShadow = false;

    private Paint shadowPaint = new Paint();

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Decodes the shadow image once. onSizeChanged reads its size, so it relies on this having run
     * first.
     */
    @Override
    protected void init() {
        super.init();
        if (shadowBitmap == null) {
            shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.lorvivel_sdk_circle_image_shadow);
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * A null bitmap also sets pendingUpdate. onSizeChanged then calls refreshShader, which with no
     * bitmap only invalidates.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.resourceId = -1;
        if (this.bitmap != null) {
            if (getWidth() != 0 && getHeight() != 0) {
                refreshShader();
            }
            else {
                pendingUpdate = true;
            }
        }
        else {
            pendingUpdate = true;
        }
    }

    /**
     * Decoding passes the view's width and height to BitmapUtils.decodeSampledResource. With no
     * size yet, only resourceId is kept, and onSizeChanged decodes it.
     */
    @Override
    public void setImageResource(int resource) {
        resetImage();
        this.resourceId = resource;
        this.bitmap = null;
        if (getWidth() != 0 && getHeight() != 0) {
            decodeResource();
            invalidate();
        }
        else {
            this.resourceId = resource;
            pendingUpdate = false;
        }
    }

    private void decodeResource() {
        bitmap = BitmapUtils.decodeSampledResource(getContext(), resourceId, getWidth(), getHeight());
        resourceId = -1;
        refreshShader();
    }

    /**
     * The drawable is turned into a bitmap at once. Only building the shader waits for the view to
     * have a size.
     */
    @Override
    public void setImageDrawable(Drawable drawable) {
        if (drawable == null) {
            bitmap = null;
            resourceId = -1;
            invalidate();
        }
        else {
            resourceId = -1;
            bitmap = BitmapUtils.drawableToBitmap(drawable);

            if (getWidth() != 0 && getHeight() != 0) {
                refreshShader();
                invalidate();
            }
            else {
                pendingUpdate = true;
            }
        }
    }

    /**
     * Clearing resourceId keeps onSizeChanged from decoding an older resource over the newer
     * bitmap.
     */
    private void refreshShader() {
        buildShader();
        resourceId = -1;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (isInEditMode()) {
            return;
        }

        // For a 100x100 view, dstRect runs from 0 to 99 on each axis. srcRect is set the same way
        // from the shadow bitmap's size.
        dstRect.left = 0;
        dstRect.right = w-1;
        dstRect.top = 0;
        dstRect.bottom = h-1;

        srcRect.left = 0;
        srcRect.right = shadowBitmap.getWidth()-1;
        srcRect.top = 0;
        srcRect.bottom = shadowBitmap.getHeight()-1;

        // Order matters: a pending image comes first, then a waiting resource, and otherwise the
        // current bitmap's shader is rebuilt for the new size.
        if (pendingUpdate) {
            pendingUpdate = false;
            refreshShader();
        }
        else if (resourceId != -1) {
            decodeResource();
            invalidate();
        }
        else if (bitmap != null) {
            refreshShader();
        }
    }

    /**
     * Example: a 200x100 bitmap in a 100x100 padded area gives 20000 > 10000. So scale = 100/100 =
     * 1.0, dx = (100 - 200) * 0.5 = -50 and dy = 0, which centers the wider image and crops 50 px
     * from each side.
     */
    private void buildShader() {
        if (bitmap != null) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            int paddedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
            int paddedHeight = getHeight() - getPaddingTop() - getPaddingBottom();

            BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

            float scale, dx, dy;
            Matrix shaderMatrix = new Matrix();

            // Scale to fill the padded area (center crop)
            if (bitmapWidth * paddedHeight > paddedWidth * bitmapHeight) {
                scale = paddedHeight / (float)bitmapHeight;
                dx = (paddedWidth - bitmapWidth * scale) * 0.5f;
                dy = 0.0f;
            }
            else {
                scale = paddedWidth / (float)bitmapWidth;
                dx = 0.0f;
                dy = (paddedHeight - bitmapHeight * scale) * 0.5f;
            }
            shaderMatrix.setScale(scale, scale);
            // The padding offsets move the cropped image into the padded area, where onDraw
            // centers the circle.
            shaderMatrix.postTranslate(dx + getPaddingLeft(), dy + getPaddingTop());
            bitmapShader.setLocalMatrix(shaderMatrix);
            fillPaint.setAntiAlias(true);
            fillPaint.setShader(bitmapShader);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The circle is centred in the padded area, with a radius of half its shorter side.
        int paddedWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int paddedHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float centerX = getPaddingLeft() + paddedWidth / 2f;
        float centerY = getPaddingTop() + paddedHeight / 2f;
        float radius = Math.min(paddedWidth, paddedHeight) / 2f;

        // Stroke settings are reapplied on every draw, with a transparent color.
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.TRANSPARENT);
        strokePaint.setAntiAlias(true);

        // The shadow is drawn only when drawShadow is set and a bitmap exists, and it goes first
        // so the image circle covers it.
        if (drawShadow && bitmap != null && fillPaint != null) {
            canvas.drawBitmap(shadowBitmap, srcRect, dstRect, shadowPaint);
        }

        if (bitmap != null && fillPaint != null) {
            canvas.drawCircle(centerX, centerY, radius, fillPaint);
        }

        if (strokeEnabled) {
            canvas.drawCircle(centerX, centerY, radius, strokePaint);
        }
    }

    /**
     * Redraws at once so the stroke appears or disappears right away.
     */
    public void setStrokeEnabled(boolean enabled) {
        this.strokeEnabled = enabled;
        invalidate();
    }
}
