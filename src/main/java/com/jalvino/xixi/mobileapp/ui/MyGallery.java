/*
 * A RecyclerView that keeps its adapter with the concrete MyGalleryAdapter type, together with
 * that adapter and its view holder for clothes items. Rows are inflated from one layout, and each
 * holder looks up its image and three text views once. Each bind fills in the name, both prices
 * and a Picasso image load. Items live in the adapter's list and change only through its add,
 * delete and clear methods, each of which notifies the RecyclerView.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.net.responses.GetAllOrdersResponse;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MyGallery extends RecyclerView {

	public MyGallery(Context context) {
		super(context);
	}

	/**
	 * Only adapters set through this overload are stored. getAdapter returns the stored field, so
	 * an adapter set through the base class's method is not returned.
	 */
	public void setAdapter(MyGalleryAdapter adapter) {
		this.adapter = adapter;
		super.setAdapter(adapter);
	}
	
	@Override
	public MyGalleryAdapter getAdapter() {
		return adapter;
	}

	private static class MyGalleryViewHolder extends ViewHolder {
		ImageView image;
		TextView txtName;
		TextView txtPriceBefore;
		TextView txtPriceNow;

		public MyGalleryViewHolder(View itemView) {
			super(itemView);
			// Views are looked up once per holder, so each bind only sets content.
			image = (ImageView) itemView
					.findViewById(R.id.image_show_one_clothes_image);
			txtName = (TextView) itemView.findViewById(R.id.clothes_detail_name);
			txtPriceNow = (TextView) itemView.findViewById(R.id.clothes_detail_current_price);
			txtPriceBefore = (TextView) itemView.findViewById(R.id.clothes_detail_previous_price);
		}

	}

	public static class MyGalleryAdapter extends Adapter<MyGalleryViewHolder> {
		private ArrayList<GetAllOrdersResponse.ClothesInfo> items = null;
		private Context ctx = null;

		public MyGalleryAdapter() {
			items = new ArrayList<GetAllOrdersResponse.ClothesInfo>();
		}

		/**
		 * Adapters built with the no-argument constructor leave ctx null; rows load their images
		 * with their own view's context.
		 */
		public MyGalleryAdapter(Context ctx) {
			this();
			this.ctx = ctx;
		}

		@Override
		public MyGalleryViewHolder onCreateViewHolder(ViewGroup viewGroup,
				int viewType) {
			// Inflating against the parent with attachToRoot false applies the row layout's
			// parameters without adding the row, which RecyclerView does itself.
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(
					R.layout.layout_one_clothes_detail, viewGroup, false);
			MyGalleryViewHolder holder = new MyGalleryViewHolder(v);
			return holder;
		}

		@Override
		public void onBindViewHolder(MyGalleryViewHolder holder, int position) {
			GetAllOrdersResponse.ClothesInfo item = items.get(position);
			holder.txtName.setText(item.clothesName);
			holder.txtPriceBefore.setText("/" + item.fixedPrice);
			holder.txtPriceNow.setText(" ￥" + item.salePrice);
			// The image path in mainPic is appended to a fixed host, and Picasso loads it
			// asynchronously into the row's own image view.
			Picasso.with(holder.image.getContext()).load("http://img.laundry-shop.example" + item.mainPic).into(holder.image);
		}

		public void addItem(GetAllOrdersResponse.ClothesInfo newItem) {
			items.add(newItem);
			notifyDataSetChanged();
		}

		/**
		 * Appends rather than replaces; a null list makes ArrayList.addAll throw
		 * NullPointerException.
		 */
		public void addItems(List<GetAllOrdersResponse.ClothesInfo> newItems) {
			items.addAll(newItems);
			notifyDataSetChanged();
		}

		public void deleteItem(int index) {
			// Bad indexes are rejected before the list is touched; notifying a one-item range lets
			// RecyclerView update just the removed row instead of rebinding every row.
			if (index < 0 || index >= items.size()) {
				throw new IndexOutOfBoundsException("no item at position "
						+ index);
			}
			items.remove(index);
			notifyItemRangeRemoved(index, 1);
		}

		public void clear() {
			items.clear();
			notifyDataSetChanged();
		}

		@Override
		public int getItemCount() {
			return items.size();
		}
	}

	/**
	 * Plain holder of clothes fields with getters and setters and no logic.
	 */
	public static final class ClothesDetailModel {
		/**
		 * 衣服名字
		 */
		private String name;
		/**
		 * 商品图片
		 */
		private String imageUrl;

		private int id;

		/**
		 * 原价
		 */
		private float originalPrice;

		/**
		 * 折后价
		 */
		private float discountedPrice;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public float getOriginalPrice() {
			return originalPrice;
		}

		public void setOriginalPrice(float originalPrice) {
			this.originalPrice = originalPrice;
		}

		public float getDiscountedPrice() {
			return discountedPrice;
		}

		public void setDiscountedPrice(float discountedPrice) {
			this.discountedPrice = discountedPrice;
		}

		public String getImageUrl() {
			return imageUrl;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}
	}

	/**
	 * Typed copy of the adapter, set only by setAdapter(MyGalleryAdapter).
	 */
	private MyGalleryAdapter adapter = null;

}
