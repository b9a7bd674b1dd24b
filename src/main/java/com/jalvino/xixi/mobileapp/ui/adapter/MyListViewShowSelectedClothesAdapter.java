/*
 * Adapter for a basket list in which each row shows a check box, image, name, unit price, line
 * total and quantity, with plus and minus buttons. The buttons change the item's count in place,
 * rewrite the row's total and count text, and post an EditBasketEvent of kind 1 with the signed
 * unit price on the default EventBus. Ticking or unticking the box flips the item's selected flag
 * and posts kind 2 with the signed line total read back from the row. The list is exposed live
 * through getBasketAllData, and every mutator here redraws the rows.
 */
package com.jalvino.xixi.mobileapp.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.ui.Model.ClothWithNameAndPrice;
import com.jalvino.xixi.mobileapp.ui.events.EditBasketEvent;
import com.squareup.picasso.Picasso;

import de.greenrobot.event.EventBus;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * 该listView是展示选中去清洗的衣服
 */
public class MyListViewShowSelectedClothesAdapter extends BaseAdapter {

    /**
     * Scratch values written on every getView call and shared by all rows; only the row being
     * bound reads them.
     */
    float curPrice,sumPrice;

    private LayoutInflater layoutInflater;
    /**
     * Items are held by reference, so the count and selection changes the rows make land on the
     * caller's objects.
     */
    private List<ClothWithNameAndPrice> xiYiLanClothList = new LinkedList<>();  // 购洗蓝中的衣服

    public MyListViewShowSelectedClothesAdapter(Context ctx) {
        layoutInflater = LayoutInflater.from(ctx);
    }

    /**
     * Returns the live list, not a copy; a caller that changes it must call notifyDataSetChanged
     * itself for the rows to update.
     */
    public List<ClothWithNameAndPrice> getBasketAllData(){

        return xiYiLanClothList;
    }

    public void addBasketData(Collection<ClothWithNameAndPrice> xixiClothes) {

        xiYiLanClothList.addAll(xixiClothes);
        notifyDataSetChanged();
    }

    public void addBasketOneData(ClothWithNameAndPrice xixiCloth) {

        xiYiLanClothList.add(xixiCloth);
        notifyDataSetChanged();
    }

    public void clearBasketAllData() {
        xiYiLanClothList.clear();
        notifyDataSetChanged();
    }

    /**
     * The rows are redrawn afterwards, and getView sets each box with its listener detached, so a
     * bulk change posts no kind-2 events.
     */
    public void setAllSelectOrNot(boolean isSelected) {

        for (int i = 0; i < xiYiLanClothList.size(); i++) {
            xiYiLanClothList.get(i).setClothIsSelected(isSelected);
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return xiYiLanClothList.size();
    }

    @Override
    public Object getItem(int position) {
        return xiYiLanClothList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.xiyi_lan_show_clothes_details_list, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.xiyi_lan_cloth_check_box);
            viewHolder.clothImage = (ImageView) convertView.findViewById(R.id.xiyi_lan_cloth_image);
            viewHolder.clothName = (TextView) convertView.findViewById(R.id.xiyi_lan_cloth_name);
            viewHolder.clothUnitPrice = (TextView) convertView.findViewById(R.id.xiyi_lan_cloth_unit_price);
            viewHolder.clothSumPrice = (TextView) convertView.findViewById(R.id.xiyi_lan_cloth_sum_price);
            viewHolder.clothNumber = (TextView) convertView.findViewById(R.id.xiyi_lan_cloth_num);
            viewHolder.clothNumAdd = (Button) convertView.findViewById(R.id.basket_add_btn);
            viewHolder.clothNumSub = (Button) convertView.findViewById(R.id.basket_sub_btn);

            convertView.setTag(viewHolder); // 将一个view的控件的数据暂时保存起来
        } else {

            viewHolder = (ViewHolder) convertView.getTag();
        }

        final ClothWithNameAndPrice cloth = xiYiLanClothList.get(position);

        // Example: a unit price of 12.5 and a count of 3 give a line total of 37.5.
        curPrice=cloth.getClothCurrentPrice();
        sumPrice=curPrice * cloth.getClothNumber();

        // The listener of the row's previous item is taken off first, so setting this item's state
        // does not reach it.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(cloth.isClothIsSelected()); // 设置是否开启checkbox
        Picasso.with(viewHolder.clothImage.getContext()).load(cloth.getUrl()).into(viewHolder.clothImage);  // 设置图片
        viewHolder.clothName.setText(cloth.getClothName());           // 设置衣服的名称
        viewHolder.clothUnitPrice.setText("" + curPrice);  // 设置衣服的单价
        // Float concatenation writes Float.toString text such as 37.5, which the check box
        // listener later parses back.
        viewHolder.clothSumPrice.setText("" + sumPrice);   // 设置衣服的总价(单价*个数)
        viewHolder.clothNumber.setText("" + cloth.getClothNumber()); // 设置衣服的个数

        // Final copy of the holder so the anonymous listeners below write to this row's views.
        final ViewHolder holder = viewHolder;
        // 对衣服的加和减进行操作
        viewHolder.clothNumSub.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count never drops below 1 through this button; at 1 the click does nothing
                // and posts no event. Example: 3 at 12.5 becomes 2, the total shows 25.0 and the
                // event carries -12.5.
                if (cloth.getClothNumber() > 1) {

                    cloth.setClothNumber(cloth.getClothNumber() - 1);
                    // 更新界面上的衣服的价格
                    holder.clothSumPrice.setText("" + cloth.getClothCurrentPrice() * cloth.getClothNumber());
                    // 更新界面上的衣服的数目
                    holder.clothNumber.setText(String.valueOf(cloth.getClothNumber()));
                    // 使用eventbus通知总价进行变化：减少一件的单价
                    EventBus.getDefault().post(new EditBasketEvent(cloth.getClothNumber(),cloth.getId(), -cloth.getClothCurrentPrice(),1));
                }
            }
        });

        viewHolder.clothNumAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The count has no upper bound; the event carries the new count and the positive
                // unit price, such as 12.5.
                cloth.setClothNumber(cloth.getClothNumber() + 1);
                // 更新界面上的衣服的价格
                holder.clothSumPrice.setText("" + cloth.getClothCurrentPrice() * cloth.getClothNumber());
                // 更新界面上的衣服的数目
                holder.clothNumber.setText(String.valueOf(cloth.getClothNumber()));
                // 使用eventbus通知总价进行变化：增加一件的单价
                EventBus.getDefault().post(new EditBasketEvent(cloth.getClothNumber(), cloth.getId(),cloth.getClothCurrentPrice(),1));
            }
        });

        // Attached only after setChecked above, so binding a row never fires it.
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {


            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // The amount is read from the row's total text rather than recomputed; it parses
                // because that text is always written from a float here, so formatting it
                // differently would make parseFloat throw.
                float Price=Float.parseFloat(holder.clothSumPrice.getText().toString());

                    if (isChecked) {

                        // Looks the item up by the position captured at binding, which is the same
                        // object as cloth only while the list stays unchanged.
                        xiYiLanClothList.get(position).setClothIsSelected(true); // 将当前的位置的衣服设置为选中状态

                        // Posts the positive line total as kind 2, such as 37.5; unticking posts
                        // -37.5.
                        EventBus.getDefault().post(new EditBasketEvent(cloth.getClothNumber(), cloth.getId(), Price,2));

                    } else {                                                    // 如果取消选中该复选框

                        // 将当前的位置的衣服设置为非选中状态
                        xiYiLanClothList.get(position).setClothIsSelected(false);

                        EventBus.getDefault().post(new EditBasketEvent(cloth.getClothNumber(), cloth.getId(), -Price,2));

                    }

            }
        });

        return convertView;
    }

    /**
     * Row views found once at inflation and kept in the row's tag.
     */
    private static class ViewHolder {
        CheckBox checkBox = null;
        ImageView clothImage = null;
        TextView clothName = null;
        TextView clothUnitPrice = null;
        TextView clothSumPrice = null;
        TextView clothNumber = null;
        Button clothNumAdd = null;
        Button clothNumSub = null;
    }

    }
