package com.galtarel.shamir.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.support.design.widget.TabLayout;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.TypefaceUtils;

/**
 * Applies an asset font and a text size to the titles of a TabLayout's tabs.
 */
public class TabLayoutHandler {

    private TabLayout mTabLayout;
    private DisplayMetrics mDisplayMetrics;
    private AssetManager mAssetManager;

    public TabLayoutHandler(TabLayout tabLayout, DisplayMetrics displayMetrics, AssetManager assetManager) {
        mTabLayout = tabLayout;
        mDisplayMetrics = displayMetrics;
        mAssetManager = assetManager;
    }

    /**
     * Call after the tabs exist (after setupWithViewPager).
     *
     * @param fontPath   font path under assets, e.g. "fonts/x.ttf"
     * @param textSizeSp text size in sp
     */
    public void setTabFonts(String fontPath, int textSizeSp) {
        Typeface typeface = TypefaceUtils.load(mAssetManager, fontPath);
        float textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizeSp, mDisplayMetrics);
        // The tab strip is the TabLayout's only child; each tab view holds the title TextView.
        ViewGroup tabStrip = (ViewGroup) mTabLayout.getChildAt(0);
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            ViewGroup tabView = (ViewGroup) tabStrip.getChildAt(i);
            for (int j = 0; j < tabView.getChildCount(); j++) {
                View child = tabView.getChildAt(j);
                if (child instanceof TextView) {
                    ((TextView) child).setTypeface(typeface);
                    ((TextView) child).setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                }
            }
        }
    }
}
