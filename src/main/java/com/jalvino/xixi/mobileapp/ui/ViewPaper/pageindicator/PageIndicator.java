package com.jalvino.xixi.mobileapp.ui.ViewPaper.pageindicator;

import android.support.v4.view.ViewPager;

/**
 * Implementers take the pager's page events themselves and pass them on to a wrapped listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

    /**
     * Set viewPaper and listener for pageIndicator.
     *
     * @param viewPaper ViewPager
     * @param listener  Listener of wrapper class
     */
    public void setViewPaperAndListener(ViewPager viewPaper, ViewPager.OnPageChangeListener listener);

    /**
     * Should reset current item to zero.
     */
    public void resetCurrentItem();

    /**
     * Notify that the data set has changed.
     */
    public void notifyDataSetChanged();

    /**
     * Bind the ViewPager which controlled by this PageIndicator before.
     *
     * @param viewPaper
     */
    public void setViewPaper(ViewPager viewPaper);


    /**
     * Set a page change listener which will receive forwarded events.
     *
     * @param listener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
