/*
 * Base list adapter like the recycling one, except that every getView inflates a fresh row and
 * hands its ViewHolderNoCache to the subclass's convertView.
 */
package com.jalvino.xixi.mobileapp.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器（不复用行视图）：每次getView都新建一行
 *
 * Used where rows keep per-item state, such as countdown threads, that a recycled row would mix up.
 */
public abstract class CommonAdapterNormal<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> mData;
    private int mLayoutId;

    public CommonAdapterNormal(Context context, List<T> data, int layoutId) {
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
        // Ids are positions, not item identities.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The convertView the list offers is ignored. Each call pays for an inflation, but no row
        // ever carries another item's state.
        ViewHolderNoCache holder = new ViewHolderNoCache(mContext, parent, mLayoutId);
        convertView(holder, getItem(position), position);
        return holder.getConvertView();
    }

    /**
     * 绑定一行的数据
     */
    public abstract void convertView(ViewHolderNoCache holder, T item, int position);
}
