/*
 * Base list adapter that recycles rows. getView takes the ViewHolder stored on a reused row, or
 * inflates a new one, and lets the subclass fill it through convertView.
 */
package com.jalvino.xixi.mobileapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：复用行视图，通过ViewHolder绑定数据
 *
 * The list passed in is kept as is, so callers may change it and call notifyDataSetChanged().
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    private int mLayoutId;

    public CommonAdapter(Context context, List<T> data, int layoutId) {
        this.mContext = context;
        this.mData = data;
        this.mLayoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list shows as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public T getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not follow an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still shows its previous item, so convertView must set every view it
        // uses.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mLayoutId);
        convertView(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 绑定一行的数据
     */
    public abstract void convertView(ViewHolder holder, T item, int position);
}
