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
 * 不复用行视图的ViewHolder：每个实例都新建一行
 */
public class ViewHolderNoCache {

    private final SparseArray<View> mViews = new SparseArray<View>();
    private View mConvertView;

    public ViewHolderNoCache(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    }

    public View getConvertView() {
        return mConvertView;
    }

    /**
     * 通过id获取控件，查找过的控件会被缓存
     */
    public View getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return view;
    }

    public ViewHolderNoCache setTextView(int viewId, CharSequence text) {
        TextView textView = (TextView) getView(viewId);
        textView.setText(text);
        return this;
    }

    public ViewHolderNoCache loadImageView(int viewId, String url) {
        ImageView imageView = (ImageView) getView(viewId);
        ApplicationUtil.loadImageView(url, imageView);
        return this;
    }
}
