/*
 * Adapter that feeds a grid with one cell per cloth item, showing its image, name and current
 * price. Items live in an internal list that grows through addData and empties through
 * clearAllData, and each of these redraws the grid. getView reuses recycled cells through a
 * ViewHolder kept in the view's tag, so the layout lookups happen once per inflated cell.
 */
package com.jalvino.xixi.mobileapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.ui.Model.ClothWithNameAndPrice;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 展示衣服信息，一个衣服即是一个gridview的元素
 */
public class MyGridViewShowAllClothes extends BaseAdapter {

    private Context ctx;
    /**
     * Created empty in the constructor and never reassigned, so it is not null here.
     */
    private List<ClothWithNameAndPrice> gridClothList;
    private LayoutInflater layoutInflater;

    public MyGridViewShowAllClothes(Context context) {
        ctx = context;
        gridClothList = new ArrayList<>();
        layoutInflater = LayoutInflater.from(ctx);
    }

    /**
     * Appends after the existing items in the collection's iteration order and keeps duplicates; a
     * null collection throws from addAll.
     */
    public void addData(Collection<ClothWithNameAndPrice> clothList) {
        gridClothList.addAll(clothList);
        notifyDataSetChanged();
    }

    public void clearAllData() {
        gridClothList.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridClothList != null ? gridClothList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside the list.
        return gridClothList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so an item's id changes when the list is cleared and
        // refilled.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MyGridViewShowAllClothes.ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.cloth_gridview_layout, null);
            viewHolder = new MyGridViewShowAllClothes.ViewHolder();
            viewHolder.clothImage = (ImageView) convertView.findViewById(R.id.grid_cloth_image);
            viewHolder.clothName = (TextView) convertView.findViewById(R.id.grid_cloth_name);
            viewHolder.clothCurrentPrice = (TextView) convertView.findViewById(R.id.grid_cloth_current_price);
            // The holder is stored in the tag so the else branch can fetch it from a recycled
            // cell.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (MyGridViewShowAllClothes.ViewHolder) convertView.getTag();
        }

        ClothWithNameAndPrice clothes = gridClothList.get(position);
        // Picasso loads the image asynchronously; on a recycled cell it replaces the earlier
        // request for the same ImageView, so an old image does not land in a reused cell.
        Picasso.with(ctx).load(clothes.getUrl()).into(viewHolder.clothImage);
        viewHolder.clothName.setText(clothes.getClothName());
        viewHolder.clothCurrentPrice.setText(String.valueOf(clothes.getClothCurrentPrice()));
        // 原价的文本框没有从布局中取得，可能为空
        if (viewHolder.clothOriginalPrice != null) {
            viewHolder.clothOriginalPrice.setText(String.valueOf(clothes.getClothOriginalPrice()));
        }

        return convertView;
    }

    private static class ViewHolder {
        ImageView clothImage = null;
        TextView clothName = null;
        TextView clothCurrentPrice = null;
        TextView clothOriginalPrice = null;
    }
}
