/*
 * Holds one inflated row and a per-row cache of its child views by id. The holder is stored as the
 * row's tag, so a recycled row leads straight back to it. setTextView and loadImageView return the
 * holder so that calls can be chained.
 */
package com.jalvino.xixi.mobileapp.ui.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.xixi.mobileapp.utils.ApplicationUtil;

/**
 * 通用ViewHolder：保存在行视图的tag里，随行视图一起复用
 */
public class ViewHolder {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;

    protected ViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // get() depends on this tag, so any convertView passed to it must have been made by this
        // class.
        mConvertView.setTag(this);
    }

    /**
     * Returns the holder of a recycled row, or inflates a new row when there is none.
     */
    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
        if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过id获取控件，查找过的控件会被缓存
     */
    public View getView(int viewId) {
        // Each id is searched with findViewById only on its first use in a row.
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolder setTextView(int viewId, CharSequence text) {
        // The id must name a TextView, or the cast throws ClassCastException.
        TextView textView = (TextView) getView(viewId);
        textView.setText(text);
        return this;
    }

    public ViewHolder loadImageView(int viewId, String url) {
        ImageView imageView = (ImageView) getView(viewId);
        ApplicationUtil.loadImageView(url, imageView);
        return this;
    }
}
