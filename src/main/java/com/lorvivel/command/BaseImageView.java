package com.lorvivel.command;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

/**
 * Image view that loads its picture from a URL through the shared Volley image loader. Setting a
 * new URL cancels the load still running for the previous one.
 */
public class BaseImageView extends ImageView {

    private String imageUrl;
    private ImageLoader.ImageContainer imageContainer;

    public BaseImageView(Context context) {
        super(context);
        init();
    }

    public BaseImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Runs from every constructor; subclasses set up their own state here.
     */
    protected void init() {
        setScaleType(ScaleType.CENTER_CROP);
    }

    /**
     * Cancels a running load and forgets the URL, so a late response cannot replace a newer image.
     */
    public void resetImage() {
        if (imageContainer != null) {
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        imageUrl = null;
    }

    public void setImageUrl(String url) {
        if (TextUtils.isEmpty(url) || isInEditMode()) {
            return;
        }
        if (url.equals(imageUrl) && imageContainer != null) {
            return;
        }
        resetImage();
        imageUrl = url;
        final String requestedUrl = url;
        imageContainer = RequestQueueManager.getInstance(getContext()).getImageLoader().get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The loader answers at once with a null bitmap when the image is not cached yet.
                if (response.getBitmap() != null && requestedUrl.equals(imageUrl)) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        });
    }
}
