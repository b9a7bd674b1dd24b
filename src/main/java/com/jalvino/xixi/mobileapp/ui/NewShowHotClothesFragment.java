/*
 * Shows a banner slider row followed by rows of up to three clothing items, filled from a JSON API
 * call or, when the network call fails, from the last good response stored in SharedPreferences.
 * getData starts the request, and processResponse parses the body, stores a fresh successful one,
 * and posts a delayed message to the handler built in onViewCreated. That handler loads the
 * banners and items into HotClothesAdapter and attaches the adapter to the recycler. Tapping an
 * item opens ShowClothDetailDialogFragment through showInfo. The dialog's swipe callbacks ask this
 * fragment for the neighbouring item by flat index, and back press or the dialog's interaction
 * callback removes it.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.HotSpotResponse;
import com.jalvino.xixi.mobileapp.ui.Model.ClothWithNameAndPrice;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 显示热门 Fragment
 * <p/>
 * A simple {@link Fragment} subclass.
 * Use the {@link NewShowHotClothesFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewShowHotClothesFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, ShowClothDetailDialogFragment.OnFragmentInteractionListener {

    /**
     * Set in onViewCreated and read by the handler and by the CACHE branch of processResponse, so
     * neither may run before onViewCreated has assigned it.
     */
    SuperRecyclerView mRecycler;
    SliderLayout slider;

    /**
     * Holds the latest request from getData so onStop can cancel it; each refresh replaces it with
     * the new request.
     */
    Request request;

    private static final String TAG = "NewShowHotClothes";
    /**
     * Taken in onCreateView; showInfo and dismissFragment use it to add and remove the detail
     * dialog.
     */
    private FragmentManager fragmentManager = null;
    /**
     * The detail dialog now showing, or null. onKeyBackPressed treats non-null as an open dialog,
     * and the swipe callbacks call it with no null check, so they expect a dialog to be showing.
     */
    private ShowClothDetailDialogFragment fragment;
    private View fragmentView = null;
    /**
     * Created with the no-argument constructor in onViewCreated, so it delivers messages on that
     * thread's Looper, the main thread, where the adapter and views may be touched.
     */
    private Handler handler;

    private HotClothesAdapter mAdapter;

    /**
     * Set as the item animator of the inner RecyclerView in onViewCreated.
     */
    private SparseItemRemoveAnimator mSparseAnimator; //动画
    /**
     * The host activity captured in onCreateView; used for the layout manager, the adapter, and
     * the SharedPreferences cache.
     */
    private Activity ctx;

    public NewShowHotClothesFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return NewShowHotClothesFragment
     */
    public static NewShowHotClothesFragment newInstance() {
        // The Bundle is empty and no argument is read back, so every instance starts the same way.
        NewShowHotClothesFragment fragment = new NewShowHotClothesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ctx = getActivity();
        fragmentManager = getFragmentManager();

        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.fragment_new_show_hot_clothes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Consume all touches so they do not reach views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        fragmentView = view;

        mRecycler = (SuperRecyclerView) view.findViewById(R.id.list_show_hot_clothes);
        // One adapter item per line; the three columns come from the row layout in
        // HotClothesHolder, not from a grid layout manager.
        mRecycler.setLayoutManager(new LinearLayoutManager(ctx));
        mRecycler.addItemDecoration(new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }

            @Override
            public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDrawOver(c, parent, state);
                int size = parent.getChildCount();
                for (int i = 0; i < size; i++) {
                    View child = parent.getChildAt(i);
                    // The banner row gets no grid lines. mAdapter is read at draw time, and
                    // onViewCreated assigns it before it returns, so it is set before any draw.
                    if (mAdapter.isHeader(child)) {
                        continue;
                    }
                    int xTopLeft = child.getLeft();
                    int yTopLeft = child.getTop();
                    int yBottomLeft = child.getBottom();
                    // For a row with left 0 and width 1080, the two separators fall at x = 360 and
                    // x = 720.
                    int w = child.getRight() - child.getLeft();
                    paint.setColor(Color.parseColor("#f1f1f1"));
                    // Vertical separators between the three columns
                    c.drawLine(w / 3 + xTopLeft, yTopLeft, w / 3 + xTopLeft, yBottomLeft, paint);
                    c.drawLine(w * 2 / 3 + xTopLeft, yTopLeft, w * 2 / 3 + xTopLeft, yBottomLeft, paint);

                    // Top and bottom edges are drawn for every row; getItemOffsets adds no
                    // spacing, so one row's bottom line lies on the next row's top line.
                    c.drawLine(child.getLeft(), child.getTop(), child.getRight(), child.getTop(),
                            paint);
                    c.drawLine(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom(),
                            paint);
                }
            }

            // Keeps the default zero offsets, so the lines sit on the items' own edges rather than
            // in gaps between them.
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        // Fills the adapter from a parsed response (what == 1) or just refreshes it
        handler =
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // A what of 1 carries a ResponseBody in obj; processResponse sends it only
                        // when both the hot and the exhibition lists are non-null.
                        if (msg.what == 1) {
                            HotSpotResponse.ResponseBody hotClothesAll = (HotSpotResponse.ResponseBody) msg.obj;
                            List<HotSpotResponse.ExhibitionResponse> sliderImages = hotClothesAll.getExhibition();
                            // Replaces the banner list and rebinds adapter position 0, which
                            // rebuilds the slider.
                            mAdapter.setBanners(sliderImages);

                            List<HotSpotResponse.HotResponse> hotClothes = hotClothesAll.getHot();
                            // Clearing first makes a refresh replace the grid instead of appending
                            // to it.
                            mAdapter.clearGridItems();
                            for (HotSpotResponse.HotResponse hot : hotClothes) {
                                ClothWithNameAndPrice cloth = new ClothWithNameAndPrice();
                                cloth.setClothId(hot.getClothesId());
                                // The response carries a relative picture path, so a fixed image
                                // host prefix is put in front of it.
                                cloth.setUrl("http://image.clothes-shop.example" + hot.getMainPic());
                                cloth.setClothName(hot.getClothesName());
                                cloth.setClothCurrentPrice(hot.getSalePrice());
                                cloth.setClothOriginalPrice(hot.getFixedPrice());
                                // Items are packed into rows of three in list order, so the i-th
                                // hot item gets flat index i, the index that showInfo and the
                                // swipe callbacks use.
                                mAdapter.addGridItem(cloth);
                            }
                        } else {
                            mAdapter.notifyItemChanged(mAdapter.getItemCount());
                        }
                        // Runs for both message kinds, attaching the same adapter again after each
                        // load.
                        mRecycler.setAdapter(mAdapter);
                    }
                };

        mSparseAnimator = new SparseItemRemoveAnimator();
        mRecycler.getRecyclerView().setItemAnimator(mSparseAnimator);
        // A pull-to-refresh gesture calls onRefresh, which calls getData again.
        mRecycler.setRefreshListener(this);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light
                , android.R.color.holo_green_light, android.R.color.holo_red_light);
        // Built before getData, because the handler and the CACHE path both use it.
        mAdapter = new HotClothesAdapter(ctx);
        getData();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancelling stops the in-flight request's listener from calling processResponse after the
        // fragment has stopped.
        if (request != null) {
            request.cancel();
        }

    }

    public void getData() {
        RequestParams params = new RequestParams();
        // Sends the hot-home command, by its numeric id turned into a string, with empty
        // parameters; the listener receives the raw response text.
        request = HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.GET_HOT_HOME_CLOTHES.commandId), params, new VolleyRequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.d(TAG, response);
                // NEW marks the body as fresh, so processResponse also stores it in the cache when
                // its status is 0.
                processResponse(ResponseType.NEW, response);
            }

            @Override
            public void onNetError(VolleyError error) {
                Log.e(TAG, error.getMessage() +"ddddddd");
                // A network failure falls back to the stored copy. The empty string passed here is
                // replaced, because the CACHE branch reads the response from SharedPreferences.
                processResponse(ResponseType.CACHE, "");
            }
        });
    }

    /**
     * Picks the body (given, or read from the cache), parses it, and posts message 1 with the
     * parsed body or message 0 for a plain refresh, each after 500 ms. Only a status of 0 leads to
     * a message or a cache write.
     */
    private void processResponse(ResponseType type, String response) {

        if (type == ResponseType.CACHE) {
            SharedPreferences sp = ctx.getSharedPreferences("hot_response", Context.MODE_PRIVATE);
            // Gives an empty string when nothing has been stored yet, which leads to the
            // plain-refresh path below.
            response = sp.getString("hot_and_slider", "");
            // Attaches the adapter at once, so the rows already loaded stay visible after a failed
            // request.
            mRecycler.setAdapter(mAdapter);
        }
        if (StringUtils.isEmpty(response)) {
            // Nothing to parse, so message 0 is posted; it only refreshes the adapter and leaves
            // the data unchanged.
            handler.sendMessageDelayed(handler.obtainMessage(0), 500);
        } else {
            HotSpotResponse hotResponse = JsonMapper.fromJson(response, HotSpotResponse.class);
            HotSpotResponse.ResponseBody hotResponseBody = hotResponse.getResult();
            List<HotSpotResponse.HotResponse> hotResponseList = hotResponseBody.getHot();
            List<HotSpotResponse.ExhibitionResponse> exhiResponseList = hotResponseBody.getExhibition();
            // Any other status posts no message and writes no cache, so the list keeps what it
            // had.
            if (hotResponse.getResult().getOptStatus() == 0) {
                if (hotResponseList != null && exhiResponseList != null) {
                    handler.sendMessageDelayed(handler.obtainMessage(1, hotResponseBody), 500);
                } else {
                    handler.sendMessageDelayed(handler.obtainMessage(0), 500);
                }

                if (type == ResponseType.NEW) {
                    SharedPreferences sp = ctx.getSharedPreferences("hot_response", Context.MODE_PRIVATE);
                    // commit writes synchronously on this thread. Only fresh network bodies with
                    // status 0 are stored, and a body read from the cache is never written back.
                    sp.edit().putString("hot_and_slider", response).commit();
                }
            }
        }
    }

    @Override
    public void onRefresh() {
        getData();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns true when a detail dialog was open and has been removed, so the caller treats the
     * back press as handled. Returns false when there was nothing to close.
     */
    public boolean onKeyBackPressed() {
        if (fragment != null) {
            dismissFragment();
            return true;
        }
        return false;
    }

    /**
     * position is the flat item index (row * 3 + column). Each call builds a new dialog, stores it
     * in fragment, and adds it to the container with that id through this fragment's
     * FragmentManager.
     */
    public void showInfo(int position, int clothId, String clothName, float clothCurPrice, float clothOriPrice, String url) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = ShowClothDetailDialogFragment.newInstance(position, clothId, clothName, clothCurPrice, clothOriPrice, url);
        // Registers this fragment so the dialog's swipe and interaction callbacks come back here.
        fragment.setListener(this);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.add(R.id.tip_show_cloth_detail_container_new, fragment, "tag");
        ft.commit();
    }

    public void dismissFragment() {
        if (fragment != null) {
            // The listener is cleared before removal so the removed dialog can no longer call
            // back. fragment is then set to null so onKeyBackPressed returns false until the next
            // showInfo.
            fragment.setListener(null);
            fragmentManager.beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .remove(fragment).commit();
            fragment = null;
        }
    }

    @Override
    public void onFragmentInteraction(boolean exitApp) {

        dismissFragment();
    }

    @Override
    public void onFragmentSwipeLeft(int index) {
        // Index 0 is the first item, so there is no previous one; the detail view is only told it
        // reached an end. So it is when a refresh left no item before index.
        if (index == 0 || index > mAdapter.getGridItemCount()) {
            fragment.setLastOrFirstPosition(true);
        } else {
            fragment.setLastOrFirstPosition(false);
            // With 7 items and index 4, this loads flat index 3, which getGridItem finds at row 1,
            // column 0.
            ClothWithNameAndPrice clothes = mAdapter.getGridItem(index - 1);
            fragment.updateDisplayData(
                    index - 1, clothes.getClothId(),
                    clothes.getClothName(),
                    clothes.getClothCurrentPrice(),
                    clothes.getClothOriginalPrice(),
                    clothes.getUrl()
            );
        }
    }

    @Override
    public void onFragmentSwipeRight(int index) {
        // The last flat index is getGridItemCount() - 1; at that index, or past it after a refresh
        // brought fewer items, there is no next item to show.
        if (index >= (mAdapter.getGridItemCount() - 1)) {
            fragment.setLastOrFirstPosition(true);
        } else {
            fragment.setLastOrFirstPosition(false);
            // With 7 items the last index is 6; from index 4 this loads flat index 5, which is row
            // 1, column 2.
            ClothWithNameAndPrice clothes = mAdapter.getGridItem(index + 1);
            fragment.updateDisplayData(
                    index + 1, clothes.getClothId(),
                    clothes.getClothName(),
                    clothes.getClothCurrentPrice(),
                    clothes.getClothOriginalPrice(),
                    clothes.getUrl()
            );
        }
    }

    /**
     * CACHE means the body must be read from SharedPreferences; NEW means it came from the network
     * and may be stored.
     */
    private enum ResponseType {
        CACHE,
        NEW
    }

    /**
     * Adapter position 0 is the banner slider, and position p >= 1 shows mGridData row p - 1 as
     * three columns.
     */
    public final class HotClothesAdapter extends RecyclerView.Adapter {
        private Context ctx;
        /**
         * Rows of up to three items. addGridItem opens a new row only when the last one holds
         * three, so every row except the last is full, which the index arithmetic relies on.
         */
        private ArrayList<ArrayList<ClothWithNameAndPrice>> mGridData;
        private ArrayList<HotSpotResponse.ExhibitionResponse> banner;

        /**
         * Matches on view id, so it recognizes the banner row only when that row's root view
         * carries this id.
         */
        public boolean isHeader(View v) {
            return v.getId() == R.id.frame_my_slider;
        }

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
        }

        @Override
        public int getItemViewType(int position) {
            // Type 1 is the banner and type 2 a grid row; onCreateViewHolder checks the same
            // numbers.
            return position == 0 ? 1 : 2;
        }

        public HotClothesAdapter(Context context) {
            ctx = context;
            mGridData = new ArrayList<ArrayList<ClothWithNameAndPrice>>();
            banner = new ArrayList<HotSpotResponse.ExhibitionResponse>();
        }

        public void addBanner(HotSpotResponse.ExhibitionResponse banner) {
            this.banner.add(banner);
            // Rebinding position 0 rebuilds the slider with the new banner included.
            notifyItemChanged(0);
        }

        public void setBanners(List<HotSpotResponse.ExhibitionResponse> banners) {
            // A null list leaves the current banners in place.
            if (banners != null) {
                this.banner.clear();
                this.banner.addAll(banners);
                notifyItemChanged(0);
            }
        }

        public void removeBanner(int position) {
            // An out-of-range position is ignored and nothing is rebound.
            if (position >= 0 && position < banner.size()) {
                banner.remove(position);
                notifyItemChanged(0);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder;
            if (viewType == 1) {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.slider_layout_my, parent, false);
                holder = new SliderHolder(itemView);
            } else {
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.one_hot_clothes_row, parent, false);
                holder = new HotClothesHolder(itemView);
            }
            return holder;
        }

        @Override
        public int getItemCount() {
            // The extra item is the banner, so with no clothes the count is 1 and only the slider
            // shows.
            return mGridData.size() + 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if (holder instanceof SliderHolder) {
                SliderHolder sliderHolder = (SliderHolder) holder;
                final SliderLayout sliderShow = sliderHolder.slider;
                // Adds one slide per banner to the slider on every bind, after removing the slides
                // of the last bind.
                sliderShow.removeAllSliders();
                for (final HotSpotResponse.ExhibitionResponse banner : this.banner) {
                    DefaultSliderView textSliderView = new DefaultSliderView(ctx);
                    textSliderView
                            .image("http://image.clothes-shop.example" + banner.getPic());
                    sliderShow.addSlider(textSliderView);
                    textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView baseSliderView) {
                            // A banner with a null or empty url does nothing when tapped;
                            // otherwise it opens RegisterTipActivity with the url and title as
                            // extras.
                            if (banner.getUrl() != null && !(banner.getUrl().equals(""))) {
                                Intent intent = new Intent(getActivity(), RegisterTipActivity.class);
                                intent.putExtra("url", banner.getUrl());
                                intent.putExtra("title", banner.getTitle());
                                startActivity(intent);
                            }
                        }
                    });
                }


            } else {
                HotClothesHolder hotHolder = (HotClothesHolder) holder;
                // Removes the banner's offset: adapter position 3 shows row 2.
                final int actualPosition = position - 1;
                ArrayList<ClothWithNameAndPrice> currentRow = mGridData.get(actualPosition);
                int columnItemCount = currentRow.size();
                ClothWithNameAndPrice clothes;
                // A column is filled only when the row has that many items and the item is
                // non-null. Otherwise it is made INVISIBLE, which keeps its space, so a short last
                // row stays aligned with the full rows.
                if (0 < columnItemCount &&
                        (clothes = currentRow.get(0)) != null) {
                    hotHolder.column1.setVisibility(View.VISIBLE);
                    final ClothWithNameAndPrice columnFirst = clothes;
                    View.OnClickListener l = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The flat index of the first column is row * 3; for adapter position
                            // 3 (row 2) that is 6.
                            showInfo(actualPosition * 3, columnFirst.getClothId(),
                                    columnFirst.getClothName(),
                                    columnFirst.getClothCurrentPrice(),
                                    columnFirst.getClothOriginalPrice(),
                                    columnFirst.getUrl());
                        }
                    };
                    hotHolder.column1.setOnClickListener(l);
                    // Picasso loads the picture asynchronously into this holder's image, so a
                    // recycled row shows the picture of the item it is now bound to.
                    Picasso.with(ctx).load(clothes.getUrl())
                            .into(hotHolder.grid_cloth_image1);
                    hotHolder.grid_cloth_name1.setText(clothes.getClothName());
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    // The price reads current price in colour, a slash, then the original price
                    // struck through; for 59.0 and 99.0 the text is ￥59.0/99.0.
                    SpannableString ss = new SpannableString("￥" + clothes.getClothCurrentPrice());
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#DB6F72")), 0,
                            ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(ss);
                    ssb.append("/");
                    SpannableString ss1 = new SpannableString(String.valueOf(clothes.getClothOriginalPrice()));
                    ss1.setSpan(new StrikethroughSpan(), 0, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(ss1);
                    hotHolder.grid_cloth_price1.setText(ssb);
                } else {
                    hotHolder.column1.setVisibility(View.INVISIBLE);
                }
                if (1 < columnItemCount &&
                        (clothes = currentRow.get(1)) != null) {
                    hotHolder.column2.setVisibility(View.VISIBLE);
                    final ClothWithNameAndPrice columnSecond = clothes;
                    View.OnClickListener l = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The second column's flat index is row * 3 + 1.
                            showInfo(actualPosition * 3 + 1, columnSecond.getClothId(),
                                    columnSecond.getClothName(),
                                    columnSecond.getClothCurrentPrice(),
                                    columnSecond.getClothOriginalPrice(),
                                    columnSecond.getUrl());
                        }
                    };
                    hotHolder.column2.setOnClickListener(l);
                    Picasso.with(ctx).load(clothes.getUrl())
                            .into(hotHolder.grid_cloth_image2);
                    hotHolder.grid_cloth_name2.setText(clothes.getClothName());
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    SpannableString ss = new SpannableString("￥" + clothes.getClothCurrentPrice());
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#DB6F72")), 0,
                            ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(ss);
                    ssb.append("/");
                    SpannableString ss1 = new SpannableString(String.valueOf(clothes.getClothOriginalPrice()));
                    ss1.setSpan(new StrikethroughSpan(), 0, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(ss1);
                    hotHolder.grid_cloth_price2.setText(ssb);
                } else {
                    hotHolder.column2.setVisibility(View.INVISIBLE);
                }
                if (2 < columnItemCount && (clothes = currentRow.get(2)) != null) {
                    hotHolder.column3.setVisibility(View.VISIBLE);
                    final ClothWithNameAndPrice columnThird = clothes;
                    View.OnClickListener l = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The third column's flat index is row * 3 + 2; for row 2 that is 8.
                            showInfo(actualPosition * 3 + 2, columnThird.getClothId(),
                                    columnThird.getClothName(),
                                    columnThird.getClothCurrentPrice(),
                                    columnThird.getClothOriginalPrice(),
                                    columnThird.getUrl());
                        }
                    };
                    hotHolder.column3.setOnClickListener(l);
                    Picasso.with(ctx).load(clothes.getUrl())
                            .into(hotHolder.grid_cloth_image3);
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    hotHolder.grid_cloth_name3.setText(clothes.getClothName());
                    SpannableString ss = new SpannableString("￥" + clothes.getClothCurrentPrice());
                    ss.setSpan(new ForegroundColorSpan(Color.parseColor("#DB6F72")), 0,
                            ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(ss);
                    ssb.append("/");
                    SpannableString ss1 = new SpannableString(String.valueOf(clothes.getClothOriginalPrice()));
                    ss1.setSpan(new StrikethroughSpan(), 0, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    ssb.append(ss1);
                    hotHolder.grid_cloth_price3.setText(ssb);
                } else {
                    hotHolder.column3.setVisibility(View.INVISIBLE);
                }
            }
        }

        /**
         * Counts full rows times three plus the size of the last row. For three rows with one item
         * in the last, that is 2 * 3 + 1 = 7.
         */
        public int getGridItemCount() {
            int count = 0;
            int size = mGridData.size();
            switch (size) {
                case 0:
                    break;
                case 1:
                    count = mGridData.get(0).size();
                    break;
                default:
                    count = (mGridData.size() - 1) * 3 +
                            mGridData.get(size - 1).size();
                    break;
            }
            return count;
        }

        public ClothWithNameAndPrice getGridItem(int position) {
            ClothWithNameAndPrice cloth = null;
            // Splits a flat index into row and column; 7 gives row 2, column 1.
            int row = position / 3;
            int column = position - row * 3;
            // Java division truncates toward zero, so -1 gives row 0 and column -1, and -4 gives
            // row -1 and column -1; both return null.
            if (row < 0 || column < 0) {
                return cloth;
            }
            // An index past the data returns null rather than throwing.
            if (mGridData.size() > row) {
                ArrayList<ClothWithNameAndPrice> columns = mGridData.get(row);
                if (columns != null && columns.size() > column) {
                    cloth = columns.get(column);
                }
            }
            return cloth;
        }

        public void addGridItem(ClothWithNameAndPrice cloth) {
            // Index of the last row, or -1 when there are no rows yet.
            int position = mGridData.size() - 1;
            ArrayList<ClothWithNameAndPrice> currentRow = null;
            if (position >= 0) {
                currentRow = mGridData.get(position);
            }
            if (currentRow != null && currentRow.size() < 3) {
                currentRow.add(cloth);
                // position is the row index; its adapter position is one higher because of the
                // banner.
                notifyItemChanged(position + 1);
            } else {
                currentRow = new ArrayList<ClothWithNameAndPrice>(3);
                currentRow.add(cloth);
                mGridData.add(currentRow);
                // position + 1 is the index of the new row in mGridData, and position + 2 its adapter
                // position after the banner at position 0.
                notifyItemInserted(position + 2);
            }
        }

        // Each removed row shifts the next one into position 1, right after the banner
        public void clearGridItems() {
            // num stays 1, because each removal shifts the next row into adapter position 1.
            int num = 1;
            for (Iterator<ArrayList<ClothWithNameAndPrice>> row = mGridData.iterator();
                 row.hasNext(); notifyItemRemoved(num)) {
                for (Iterator<ClothWithNameAndPrice> col =
                     row.next().iterator(); col.hasNext(); col.remove()) {
                    // The inner loop empties each row list before the row itself is removed from
                    // mGridData.
                    col.next();
                }
                row.remove();
            }
        }

    }

    /**
     * Holds the banner row's slider; the custom page indicator is attached once, when the holder
     * is created.
     */
    public static final class SliderHolder extends RecyclerView.ViewHolder {
        SliderLayout slider;

        public SliderHolder(View itemView) {
            super(itemView);
            slider = (SliderLayout) itemView.findViewById(R.id.slider_show_hot_banner);
            slider.setCustomIndicator((PagerIndicator) itemView.findViewById(R.id.custom_indicator));
        }
    }

    /**
     * Holds the views of one three-column row so binding does not look them up again.
     */
    public static final class HotClothesHolder extends RecyclerView.ViewHolder {
        View column1;
        View column2;
        View column3;
        TextView grid_cloth_name1;
        TextView grid_cloth_price1;
        ImageView grid_cloth_image1;
        TextView grid_cloth_name2;
        TextView grid_cloth_price2;
        ImageView grid_cloth_image2;
        TextView grid_cloth_name3;
        TextView grid_cloth_price3;
        ImageView grid_cloth_image3;

        public HotClothesHolder(View itemView) {
            super(itemView);

            column1 = itemView.findViewById(R.id.hot_item_column1);
            column2 = itemView.findViewById(R.id.hot_item_column2);
            column3 = itemView.findViewById(R.id.hot_item_column3);

            // Each name, price and image is looked up inside its own column view, so each column's
            // fields belong to that column.
            grid_cloth_name1 = (TextView) column1.findViewById(R.id.grid_cloth_name1);
            grid_cloth_price1 = (TextView) column1.findViewById(R.id.grid_cloth_price1);
            grid_cloth_image1 = (ImageView) column1.findViewById(R.id.grid_cloth_image1);

            grid_cloth_name2 = (TextView) column2.findViewById(R.id.grid_cloth_name2);
            grid_cloth_price2 = (TextView) column2.findViewById(R.id.grid_cloth_price2);
            grid_cloth_image2 = (ImageView) column2.findViewById(R.id.grid_cloth_image2);

            grid_cloth_name3 = (TextView) column3.findViewById(R.id.grid_cloth_name3);
            grid_cloth_price3 = (TextView) column3.findViewById(R.id.grid_cloth_price3);
            grid_cloth_image3 = (ImageView) column3.findViewById(R.id.grid_cloth_image3);
        }
    }

}
