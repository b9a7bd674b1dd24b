package com.jalvino.xixi.mobileapp.ui.ViewPaper.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * 翻页动画的基类：先复位页面属性，再交给子类的onTransform
 */
public abstract class ABaseTransformer implements ViewPager.PageTransformer {

    /**
     * @param view     the page
     * @param position the page's place relative to the centre: 0 is centred, -1 one page left,
     *                 1 one page right
     */
    protected abstract void onTransform(View view, float position);

    /**
     * True when the pages move with the pager's own scrolling. False keeps every page in place
     * over the current one, so that onTransform alone moves them.
     */
    public boolean isPagingEnabled() {
        return false;
    }

    @Override
    public void transformPage(View page, float position) {
        onPreTransform(page, position);
        onTransform(page, position);
    }

    /**
     * Clears what an earlier transform may have left on a page that is now reused.
     */
    protected void onPreTransform(View page, float position) {
        page.setRotationX(0);
        page.setRotationY(0);
        page.setRotation(0);
        page.setScaleX(1);
        page.setScaleY(1);
        page.setTranslationY(0);
        page.setTranslationX(isPagingEnabled() ? 0 : -page.getWidth() * position);
        // Pages wholly off screen are hidden.
        page.setAlpha(position <= -1f || position >= 1f ? 0f : 1f);
    }
}
