/*
 * ViewHolder with a public constructor, used to inflate a new row directly instead of reusing one
 * through get().
 */
package com.jalvino.xixi.mobileapp.ui.adapter;

import android.content.Context;
import android.view.ViewGroup;

/**
 * 不复用行视图的ViewHolder：每个实例都新建一行
 */
public class ViewHolderNoCache extends ViewHolder {

    public ViewHolderNoCache(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
    }
}
