/*
 * Pairs a dynamic link with its button width, its margin and an optional drawable built from the
 * icon bitmap, and reports whether the link is still live.
 */
package com.telletia.infra.protocol.dataobjects;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class DynamicLinkWrapperData {

    public BitmapDrawable mBitmapDrawable;
    public int mButtonWidth;
    public int mButtonMargin;
    public DynamicLinkGenData mDynamicLinkGenData;

    public DynamicLinkWrapperData(DynamicLinkGenData dynamicLinkGenData, Bitmap bitmap, int buttonWidth, int buttonMargin) {

        this.mDynamicLinkGenData = dynamicLinkGenData;
        this.mButtonWidth = buttonWidth;
        this.mButtonMargin = buttonMargin;
        if (bitmap != null) {
            this.mBitmapDrawable = new BitmapDrawable(bitmap);
        }
    }

    public boolean isValid() {
        // True when expires is zero or negative, or when the current clock time is still before
        // it; mDynamicLinkGenData must be non-null.
        return mDynamicLinkGenData.expires <= 0 || System.currentTimeMillis() < mDynamicLinkGenData.expires;
    }

}
