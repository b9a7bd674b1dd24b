/*
 * Turns each page about a vertical edge, 90 degrees per unit of position; a page left of centre
 * hinges on its right edge, otherwise on its left.
 */
package com.jalvino.xixi.mobileapp.ui.ViewPaper.transform;

import android.view.View;

public class CubeOutTransformer extends ABaseTransformer {

    @Override
    public boolean isPagingEnabled() {
        return true;
    }

    @Override
    protected void onTransform(View view, float position) {
        view.setPivotX(position < 0f ? view.getWidth() : 0f);
        view.setPivotY(view.getHeight() * 0.5f);
        view.setRotationY(90f * position);
    }
}
