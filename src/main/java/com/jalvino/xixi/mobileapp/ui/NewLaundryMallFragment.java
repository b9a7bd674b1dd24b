/*
 * Shows a shop's clothes in a three-column grid under a bar of five category tabs, loading them
 * over the network and falling back to copies kept in SharedPreferences. The first request fetches
 * the category list together with the first category's clothes. Tapping a tab, or flinging
 * sideways across the grid (which clicks the neighbouring tab), fetches one category by its module
 * id. Both paths end in deliverResult, which turns server items into ClothWithNameAndPrice and
 * posts them to a Handler that swaps the adapter's contents. Tapping a cell opens a detail
 * fragment, which calls back here to step to the previous or next grid item or to be closed; only
 * one request is kept at a time, and each new load cancels the one before it.
 */
package com.jalvino.xixi.mobileapp.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.jalvino.xixi.core.mapper.JsonMapper;
import com.jalvino.xixi.core.utils.StringUtils;
import com.jalvino.xixi.mobileapp.R;
import com.jalvino.xixi.mobileapp.api.ApiCommand;
import com.jalvino.xixi.mobileapp.net.HttpUtil;
import com.jalvino.xixi.mobileapp.net.RequestParams;
import com.jalvino.xixi.mobileapp.net.VolleyRequestListener;
import com.jalvino.xixi.mobileapp.net.responses.StoreHaveHeaderResponse;
import com.jalvino.xixi.mobileapp.net.responses.StoreResponse;
import com.jalvino.xixi.mobileapp.ui.Model.ClothWithNameAndPrice;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.malinskiy.superrecyclerview.swipe.SparseItemRemoveAnimator;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link NewLaundryMallFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class NewLaundryMallFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener,
        ShowClothDetailDialogFragment.OnFragmentInteractionListener {
    /**
     * Text and underline colour of the selected tab; unselected tabs get black text over a white
     * underline.
     */
    private final static int colorTitleSelected = Color.parseColor("#019AEA");
    SuperRecyclerView mRecycler;
    ClothesInXiXiMallAdapter mAdapter;
    private Context ctx;
    private SparseItemRemoveAnimator mSparseAnimator;
    private Handler handler;
    private GestureDetector gestureDetector;
    private Button hotCommoDityBtn = null;//热销商品
    private Button jacketBtn = null;      //夹克
    private Button coatBtn = null;       //大衣
    private Button pantskirtBtn = null;    //裤裙
    private Button fur_clothingBtn = null; //皮毛服饰
    private View hotView = null;
    private View jacketView = null;
    private View coatView = null;
    private View pantskirtView = null;
    private View furView = null;
    private HorizontalScrollView horizontalScrollView;
    private LinearLayout scrollLinearLayout;
    /**
     * Position in modulesList of the tab whose clothes are shown; onClick skips reloading when a
     * tap matches it, and onRefresh reloads the module at it.
     */
    private int index = 0;// 顶部模块获取数据，当前点中的按钮标志索引
    /**
     * Fling directions passed to doResult: RIGHT is a finger moving right, LEFT a finger moving
     * left.
     */
    private final int RIGHT = 0;
    private final int LEFT = 1;
    /**
     * Tab the gestures step from: LEFT (1) for hotCommoDityBtn up to LEFT + 4 (5) for
     * fur_clothingBtn. onClick keeps it in step with the tapped button.
     */
    private int gestureFlag = LEFT;
    /**
     * The open detail fragment, or null when none is shown; onKeyBackPressed and the swipe
     * callbacks act on it.
     */
    private ShowClothDetailDialogFragment fragment;
    private FragmentManager fragmentManager = null;
    /**
     * Categories from the last parsed header response, in tab order; null until one arrives, and
     * onClick ignores taps until then.
     */
    List<StoreHaveHeaderResponse.Module> modulesList = null;  //后台返回的分类名称和id
    /**
     * The single request in flight, kept so that a new load or onStop can cancel it.
     */
    private Request request = null;

    public NewLaundryMallFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment without an arguments bundle.
     */
    public static NewLaundryMallFragment newInstance() {
        NewLaundryMallFragment fragment = new NewLaundryMallFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_new_laundry_mall, container, false);
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
        // The pending Volley request is cancelled so its listener is not called after the fragment
        // stops, and it is forgotten so the next load starts fresh.
        if (request != null) {
            request.cancel();
            request = null;
        }
    }

    // 手势处理
    public void doResult(int action) {
        // Moves one tab from the current gestureFlag by clicking that tab's button, so onClick
        // updates the flags, colours and data. RIGHT steps back to the previous tab and LEFT steps
        // on to the next. For example, with coatBtn current gestureFlag is 3, so RIGHT clicks
        // jacketBtn and LEFT clicks pantskirtBtn.
        switch (action) {
            case RIGHT:
                // LEFT marks the first tab, which has nothing before it.
                if (gestureFlag == LEFT)
                    return;
                else if (gestureFlag == RIGHT + 2) {
                    // 商品
                    hotCommoDityBtn.performClick();
                } else if (gestureFlag == RIGHT + 3) {
                    // 夹克
                    jacketBtn.performClick();
                } else if (gestureFlag == RIGHT + 4) {
                    // 大衣
                    coatBtn.performClick();
                } else if (gestureFlag == RIGHT + 5) {
                    // 裤裙
                    pantskirtBtn.performClick();
                }
                break;
            case LEFT:
                if (gestureFlag == LEFT) {
                    // 夹克
                    jacketBtn.performClick();
                } else if (gestureFlag == LEFT + 1) {
                    // 大衣
                    coatBtn.performClick();
                } else if (gestureFlag == LEFT + 2) {
                    // 裤裙
                    pantskirtBtn.performClick();
                } else if (gestureFlag == LEFT + 3) {
                    // 皮毛服饰
                    fur_clothingBtn.performClick();
                } else if (gestureFlag == LEFT + 4) {
                    // LEFT + 4 marks the last tab, which has nothing after it.
                    return;
                }
                break;
            default:
                break;
        }

    }

    /**
     * Converts density-independent pixels to pixels, rounding to the nearest whole pixel: at
     * density 2.0, 50 dp gives 50 * 2 + 0.5 = 100.5, cast to 100. Needs the fragment to be
     * attached to an activity.
     */
    private int dp2px(float dpValue) {
        final float scale = getActivity().getResources()
                .getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initialize views
        mRecycler = (SuperRecyclerView) view.findViewById(R.id.list_show_clothes_in_xixi_mall);

        ctx = getActivity();
        // Three cells per row.
        mRecycler.setLayoutManager(new GridLayoutManager(ctx, 3));

        // 设置ScrollView点击事件对应手势效果
        gestureDetector = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {
                    // Minimum horizontal travel for a fling to change tab, worked out once when
                    // the listener is built.
                    final float swipeDistance = dp2px(50);

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        Log.d("ddddddddddd", "onFling");
                        float distance;
                        // If either event is missing, the fling is consumed without changing tab.
                        if (e1 == null || e2 == null) {
                            return true;
                        }
                        // Positive when the finger moved right. Only the distance travelled
                        // decides; the fling's speed is not used.
                        distance = e2.getX() - e1.getX();
                        if (distance >= swipeDistance) {
                            doResult(RIGHT);
                        } else if (distance <= -swipeDistance) {
                            doResult(LEFT);
                        }
                        return true;
                    }
                });
        // The grid shows every touch to the detector too, and still handles it itself.
        mRecycler.getRecyclerView().addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                gestureDetector.onTouchEvent(e);
                return false;
            }
        });

        // Draws a light grey box along the four edges of every visible cell, after the cells
        // themselves, which gives the grid its lines. No extra offsets are added, so the edges of
        // neighbouring cells are drawn over each other.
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
                    paint.setColor(Color.parseColor("#f1f1f1"));
                    c.drawLine(child.getLeft(), child.getTop(), child.getRight(), child.getTop(), paint);
                    c.drawLine(child.getRight(), child.getTop(), child.getRight(),
                            child.getBottom(), paint);
                    c.drawLine(child.getLeft(), child.getTop(), child.getLeft(),
                            child.getBottom(), paint);
                    c.drawLine(child.getLeft(), child.getBottom(), child.getRight(),
                            child.getBottom(), paint);

                }
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
            }
        });
        // Every grid update arrives here from deliverResult. The old items are cleared first so a
        // new category replaces the grid rather than extending it. What 1 carries the new list;
        // any other value means no items and also stops the pull-to-refresh spinner. setAdapter
        // runs on every message, so the grid is attached to mAdapter after the first result,
        // whatever it held.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAdapter.clear();
                if (msg.what == 1) {
                    mAdapter.addAll((List<ClothWithNameAndPrice>) msg.obj);
                } else {
                    mRecycler.getSwipeToRefresh().setRefreshing(false);
                }
                mRecycler.setAdapter(mAdapter);
            }
        };
        mSparseAnimator = new SparseItemRemoveAnimator();
        mRecycler.getRecyclerView().setItemAnimator(mSparseAnimator);
        // Pull-to-refresh calls onRefresh.
        mRecycler.setRefreshListener(this);
        mRecycler.setRefreshingColorResources(android.R.color.holo_orange_light, android.R.color.holo_blue_light,
                android.R.color.holo_green_light, android.R.color.holo_red_light);

        horizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.xixi_shang_cheng_bar);
        scrollLinearLayout = (LinearLayout) view.findViewById(R.id.scroll_view_Line_layout);

        hotCommoDityBtn = (Button) view.findViewById(R.id.hot_commodity_btn);
        jacketBtn = (Button) view.findViewById(R.id.jacket_btn);
        coatBtn = (Button) view.findViewById(R.id.coat_btn);
        pantskirtBtn = (Button) view.findViewById(R.id.pantskirt_btn);
        fur_clothingBtn = (Button) view.findViewById(R.id.fur_clothing_btn);

        hotView = view.findViewById(R.id.hot_view);
        jacketView = view.findViewById(R.id.jacket_view);
        coatView = view.findViewById(R.id.coat_view);
        pantskirtView = view.findViewById(R.id.pantskirt_view);
        furView = view.findViewById(R.id.fur_view);

        hotCommoDityBtn.setOnClickListener(this);
        jacketBtn.setOnClickListener(this);
        coatBtn.setOnClickListener(this);
        pantskirtBtn.setOnClickListener(this);
        fur_clothingBtn.setOnClickListener(this);
        // Created before the first load so that handleMessage, reached through the asynchronous
        // getShangChengData, has an adapter to fill.
        mAdapter = new ClothesInXiXiMallAdapter(ctx);
        fragmentManager = getFragmentManager();
        // Starts with the header request. The first tab is highlighted at once, matching the index
        // 0 that getShangChengData sets.
        getShangChengData();
        setTitleBarColor(true, false, false, false, false);
    }

    // 下拉手势监听事件
    @Override
    public void onRefresh() {
        // Once categories are known, a pull reloads just the current tab's module. Before that, or
        // when index is out of range, it repeats the header request, which also resets index to 0.
        if (modulesList != null && index >= 0 && index < modulesList.size()) {
            int id = modulesList.get(index).getModuleId();
            getShangChengOtherData(id);
        } else {
            getShangChengData();
        }
    }

    /**
     * Closes the detail fragment if one is open and returns true, so the caller can treat the back
     * press as handled; returns false when nothing is open.
     */
    public boolean onKeyBackPressed() {
        if (fragment != null) {
            dismissFragment();
            return true;
        }
        return false;
    }

    /**
     * Highlights the tabs whose flag is true with the selected colour on text and underline; the
     * others get black text and a white underline. Every caller passes exactly one true flag.
     */
    public void setTitleBarColor(Boolean hotFlag, Boolean jacketFlag, Boolean coatFlag, Boolean pantskirtFlag, Boolean furFlag) {
        if (hotFlag) {
            hotCommoDityBtn.setTextColor(colorTitleSelected);
            hotView.setBackgroundColor(colorTitleSelected);
        } else {
            hotCommoDityBtn.setTextColor(Color.BLACK);
            hotView.setBackgroundColor(Color.WHITE);
        }
        if (jacketFlag) {
            jacketBtn.setTextColor(colorTitleSelected);
            jacketView.setBackgroundColor(colorTitleSelected);
        } else {
            jacketBtn.setTextColor(Color.BLACK);
            jacketView.setBackgroundColor(Color.WHITE);
        }
        if (coatFlag) {
            coatBtn.setTextColor(colorTitleSelected);
            coatView.setBackgroundColor(colorTitleSelected);
        } else {
            coatBtn.setTextColor(Color.BLACK);
            coatView.setBackgroundColor(Color.WHITE);
        }
        if (pantskirtFlag) {
            pantskirtBtn.setTextColor(colorTitleSelected);
            pantskirtView.setBackgroundColor(colorTitleSelected);
        } else {
            pantskirtBtn.setTextColor(Color.BLACK);
            pantskirtView.setBackgroundColor(Color.WHITE);
        }
        if (furFlag) {
            fur_clothingBtn.setTextColor(colorTitleSelected);
            furView.setBackgroundColor(colorTitleSelected);
        } else {
            fur_clothingBtn.setTextColor(Color.BLACK);
            furView.setBackgroundColor(Color.WHITE);
        }
    }

    /**
     * Opens the detail view for one grid item by replacing whatever is in the detail container
     * with a new ShowClothDetailDialogFragment. This fragment becomes its listener, so the swipe
     * and close callbacks come back here. position is the adapter index the swipe callbacks step
     * from.
     */
    public void showInfo(int position, int clothId, String clothName, float clothCurPrice, float clothOriPrice, String url) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        fragment = ShowClothDetailDialogFragment.newInstance(position, clothId, clothName, clothCurPrice, clothOriPrice, url);
        fragment.setListener(this);
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.tip_show_cloth_detail_container_new_new, fragment, "tag");
        ft.commit();
    }

    /**
     * Detaches the listener before removing the detail fragment, and clears the field so
     * onKeyBackPressed returns false again. Does nothing when no detail view is open.
     */
    public void dismissFragment() {
        if (fragment != null) {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            fragment.setListener(null);
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE);
            ft.remove(fragment);
            ft.commit();
            fragment = null;
        }
    }

    /**
     * 点击模块按钮，更换相应背景事件
     */
    @Override
    public void onClick(View v) {
        // Taps are ignored until the header response has set modulesList. Each case records its
        // tab in gestureFlag even when that tab is already shown. It loads only when the list has
        // a module at that position and it is not the current index, so tapping the shown tab does
        // not refetch.
        if (modulesList != null) {
            switch (v.getId()) {
                case R.id.hot_commodity_btn:
                    gestureFlag = LEFT;
                    if (modulesList.size() > 0 && index != 0) {
                        index = 0;
                        setTitleBarColor(true, false, false, false, false);
                        getShangChengOtherData(modulesList.get(index).getModuleId());
                    }
                    break;
                case R.id.jacket_btn:
                    gestureFlag = LEFT + 1;
                    // The second tab scrolls the bar back to its start.
                    horizontalScrollView.smoothScrollTo(0, 0);
                    if (modulesList.size() > 1 && index != 1) {
                        index = 1;
                        setTitleBarColor(false, true, false, false, false);
                        getShangChengOtherData(modulesList.get(index).getModuleId());
                    }
                    break;
                case R.id.coat_btn:
                    gestureFlag = LEFT + 2;
                    if (modulesList.size() > 2 && index != 2) {
                        index = 2;
                        setTitleBarColor(false, false, true, false, false);
                        getShangChengOtherData(modulesList.get(index).getModuleId());
                    }
                    break;
                case R.id.pantskirt_btn:
                    gestureFlag = LEFT + 3;
                    // Scrolls the bar to its far end: content width minus visible width, for
                    // example 600 - 400 = 200 px.
                    int off = scrollLinearLayout.getMeasuredWidth()
                            - horizontalScrollView.getWidth();
                    horizontalScrollView.smoothScrollTo(off, 0);
                    if (modulesList.size() > 3 && index != 3) {
                        index = 3;
                        if (request != null) {
                            request.cancel();
                            request = null;
                        }
                        setTitleBarColor(false, false, false, true, false);
                        getShangChengOtherData(modulesList.get(index).getModuleId());
                    }
                    break;
                case R.id.fur_clothing_btn:
                    gestureFlag = LEFT + 4;
                    if (modulesList.size() > 4 && index != 4) {
                        index = 4;
                        setTitleBarColor(false, false, false, false, true);
                        getShangChengOtherData(modulesList.get(index).getModuleId());
                    }
                    break;
            }
        }
    }

    @Override
    public void onFragmentInteraction(boolean exitApp) {
        // Whatever exitApp holds, the detail fragment's callback only closes the detail view.
        dismissFragment();
    }

    @Override
    public void onFragmentSwipeLeft(int index) {
        // Index 0 is the first item: the detail view is told it is at an edge and nothing earlier
        // is loaded. So it is when the grid was reloaded shorter and holds no item before index.
        if (index == 0 || index > mAdapter.getItemCount()) {
            fragment.setLastOrFirstPosition(true);
        } else {
            fragment.setLastOrFirstPosition(false);
            // Shows the item before index and passes its position, so the next swipe steps from
            // there.
            ClothWithNameAndPrice clothes = mAdapter.get(index - 1);
            fragment.updateDisplayData(index - 1, clothes.getClothId(), clothes.getClothName(),
                    clothes.getClothCurrentPrice(),
                    clothes.getClothOriginalPrice(), clothes.getUrl());
        }

    }

    @Override
    public void onFragmentSwipeRight(int index) {
        // The last adapter position, or one past it after the grid was reloaded shorter, marks the
        // other edge; otherwise the next item is shown.
        if (index >= mAdapter.getItemCount() - 1) {
            fragment.setLastOrFirstPosition(true);
        } else {
            fragment.setLastOrFirstPosition(false);
            // With 9 items, index 7 shows item 8; index 8 is already the last and takes the edge
            // branch.
            ClothWithNameAndPrice clothes = mAdapter.get(index + 1);
            fragment.updateDisplayData(index + 1, clothes.getClothId(), clothes.getClothName(),
                    clothes.getClothCurrentPrice(),
                    clothes.getClothOriginalPrice(), clothes.getUrl());
        }
    }

    /**
     * Fetches the category list together with the clothes shown first. index is reset to 0 so
     * those clothes count as the first tab's. Any earlier request is cancelled so only this one's
     * result reaches the grid.
     */
    private void getShangChengData() {
        index = 0;
        if (request != null) {
            request.cancel();
            request = null;
        }
        RequestParams params = new RequestParams();
        // The command id is sent as its decimal string, and the request carries no parameters.
        request = HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.GET_SHANG_CHENG_CLOTHES.commandId),
                params, new VolleyRequestListener() {

                    @Override
                    public void onSuccess(String response) {
                        Log.d("XiXiShangCheng", response);
                        processGetXixiMallTitleResponse(response, ResponseType.NEW);
                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        Log.e("XiXiShangCheng", "" + error.getMessage());
                        // On a network failure, the last header response saved in
                        // SharedPreferences is used instead.
                        processGetXixiMallTitleResponse("", ResponseType.CACHE);
                    }
                });
    }

    /**
     * 获取热销商品，热销数据
     *
     * @param response json、String数据
     * @param type     数据来源：网络或缓存
     */
    private void processGetXixiMallTitleResponse(String response, ResponseType type) {
        // For CACHE, the passed string is ignored and the copy saved under titleData is read. The
        // adapter is attached now, so the grid has it before any result arrives.
        if (type == ResponseType.CACHE) {
            response = this.ctx.getSharedPreferences("xixiMallData",
                    Context.MODE_PRIVATE).getString("titleData", "");
            mRecycler.setAdapter(mAdapter);
        }
        // No saved copy, or an empty reply, delivers an empty result: the grid is cleared and the
        // refresh spinner stops.
        if (StringUtils.isEmpty(response)) {
            deliverResult(null);
            return;
        }
        StoreHaveHeaderResponse storeHaveHeaderResponse = JsonMapper.fromJson(response, StoreHaveHeaderResponse.class);
        StoreHaveHeaderResponse.StoreResponseBody responseBody = storeHaveHeaderResponse.getResult();
        // modulesList is replaced before the status is checked, so the tabs' module ids follow
        // this response even when its status is not 0.
        modulesList = responseBody.getModule();
        List<StoreHaveHeaderResponse.Clothes> clothList = responseBody.getClothes();
        // A non-zero status delivers nothing, leaving the grid and the saved copy as they were.
        if ((storeHaveHeaderResponse.getResult().getOptStatus() == 0)) {
            if (modulesList != null && clothList != null) {
                // Tab labels change only when at least five categories came back. With fewer, the
                // labels stay as the layout set them, and onClick ignores taps on tabs past the
                // end of the list.
                if (modulesList.size() >= 5) {
                    hotCommoDityBtn.setText(modulesList.get(0).getModuleName());
                    jacketBtn.setText(modulesList.get(1).getModuleName());
                    coatBtn.setText(modulesList.get(2).getModuleName());
                    pantskirtBtn.setText(modulesList.get(3).getModuleName());
                    fur_clothingBtn.setText(modulesList.get(4).getModuleName());
                }
            }
            // Only fresh network text is saved, so a reply read from the cache is never written
            // back.
            if (ResponseType.NEW == type) {
                ctx.getSharedPreferences("xixiMallData", Context.MODE_PRIVATE)
                        .edit()
                        .putString("titleData", response).commit();
            }
            deliverResult(clothList);
        }
    }

    /**
     * 把获取到的参数设置到适配器当中
     *
     * @param otherClothesList server获取到的数据
     */
    private void deliverResult(List<StoreHaveHeaderResponse.Clothes> otherClothesList) {
        // Converts server items to grid items in the same order and hands them to the handler, so
        // the adapter changes only in handleMessage, on the thread that created the handler. A
        // null or empty list sends what 0, which clears the grid.
        List<ClothWithNameAndPrice> data = new ArrayList<>();
        if (otherClothesList != null) {
            for (StoreHaveHeaderResponse.Clothes storeCloth : otherClothesList) {
                ClothWithNameAndPrice cloth = new ClothWithNameAndPrice();
                cloth.setClothId(storeCloth.getClothesId());
                // Image URLs are the fixed image host followed by the item's main picture path.
                cloth.setUrl("http://images.laundry.example" + storeCloth.getMainPic());
                cloth.setClothName(storeCloth.getClothesName());
                cloth.setClothCurrentPrice(storeCloth.getSalePrice());
                cloth.setClothOriginalPrice(storeCloth.getFixedPrice());
                data.add(cloth);
            }
        }
        if (data.size() > 0) {
            handler.sendMessage(handler.obtainMessage(1, data));
        } else {
            handler.sendMessage(handler.obtainMessage(0));
        }
    }

    /**
     * 获取热销商品、夹克、羽绒时装、裤裙、皮毛服饰的数据
     *
     * @param moduleId 模块中对应模块的id
     */
    private void getShangChengOtherData(final int moduleId) {
        // Loads one category by module id, cancelling any earlier request first so a slow reply
        // for a previous tab does not replace this one.
        if (request != null) {
            request.cancel();
            request = null;
        }
        RequestParams params = new RequestParams();
        params.put("moduleId", moduleId);
        request = HttpUtil.jsonRequest(getActivity(), String.valueOf(ApiCommand.GET_SHANG_CHENG_OTHER_CLOTHES.commandId),
                params, new VolleyRequestListener() {
                    @Override
                    public void onSuccess(final String response) {
                        StoreResponse storeResponse = JsonMapper.fromJson(response, StoreResponse.class);
                        // Only a status 0 reply is saved and shown; other statuses leave the grid
                        // unchanged.
                        if ((storeResponse.getResult().getOptStatus() == 0)) {
                            StoreResponse.StoreOtherResponseBody storeBody = storeResponse.getResult();
                            List<StoreHaveHeaderResponse.Clothes> otherClothesList = storeBody.getList();
                            // The raw reply is saved per module under a key such as moduleId=7,
                            // which processCacheResponse reads when the network fails.
                            ctx.getSharedPreferences("xixiMallData",
                                    Context.MODE_PRIVATE).edit()
                                    .putString("moduleId=" + moduleId,
                                            response).commit();
                            deliverResult(otherClothesList);
                        }

                    }

                    @Override
                    public void onNetError(VolleyError error) {
                        // A network failure shows the saved reply for this module, or an empty
                        // grid if none was saved.
                        processCacheResponse(moduleId);
                    }
                });
    }

    /**
     * 获取缓存数据
     *
     * @param moduleId 模块中对应模块的id
     */
    private void processCacheResponse(int moduleId) {
        // Only status 0 replies are ever saved under these keys, so the status is not checked
        // again here.
        String resp = this.ctx.getSharedPreferences("xixiMallData",
                Context.MODE_PRIVATE).getString("moduleId=" + moduleId, "");
        if (StringUtils.isNotEmpty(resp)) {
            StoreResponse storeResponse = JsonMapper.fromJson(resp, StoreResponse.class);
            StoreResponse.StoreOtherResponseBody storeBody = storeResponse.getResult();
            List<StoreHaveHeaderResponse.Clothes> otherClothesList = storeBody.getList();
            deliverResult(otherClothesList);
            return;
        }
        deliverResult(null);
    }

    /**
     * Holds one cell's image, name and price views, looked up once per inflated cell.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        ImageView clothImage = null;
        TextView clothName = null;
        TextView clothCurrentPrice = null;

        public MyViewHolder(View itemView) {
            super(itemView);
            clothImage = (ImageView) itemView.findViewById(R.id.grid_cloth_image);
            clothName = (TextView) itemView.findViewById(R.id.grid_cloth_name);
            clothCurrentPrice = (TextView) itemView.findViewById(R.id.grid_cloth_current_price);
        }
    }

    /**
     * Backs the grid with its own list. handleMessage replaces the contents through clear and
     * addAll, and the detail swipes read items through get.
     */
    public final class ClothesInXiXiMallAdapter extends RecyclerView.Adapter<MyViewHolder> {
        private Context ctx;
        private List<ClothWithNameAndPrice> gridClothList;

        public ClothesInXiXiMallAdapter(Context context) {
            ctx = context;
            gridClothList = new ArrayList<>();
        }

        public void addAll(List<ClothWithNameAndPrice> clothes) {
            if (clothes != null) {
                int size = gridClothList.size();
                gridClothList.addAll(clothes);
                // Notifies only the appended range, starting at the old size: with 3 items and 6
                // added, positions 3 to 8.
                notifyItemRangeInserted(size, clothes.size());
            }
        }

        /**
         * Out-of-range positions return null instead of throwing.
         */
        public ClothWithNameAndPrice get(int position) {
            if (position >= 0 && position < gridClothList.size()) {
                return gridClothList.get(position);
            }
            return null;
        }

        public void add(ClothWithNameAndPrice clothes) {
            if (clothes != null) {
                gridClothList.add(clothes);
                notifyItemInserted(gridClothList.size() - 1);

            }

        }

        public void clear() {
            int size = gridClothList.size();
            gridClothList.clear();
            // The count is taken before clearing so the removal notice covers every old row.
            notifyItemRangeRemoved(0, size);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            MyViewHolder viewHolder = new MyViewHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.cloth_gridview_layout, parent, false));
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {

            final ClothWithNameAndPrice clothes = gridClothList.get(position);
            // The click opens the detail view at the position this holder was bound with, which
            // the swipe callbacks then step from.
            View.OnClickListener l = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    showInfo(position, clothes.getClothId(),
                            clothes.getClothName(),
                            clothes.getClothCurrentPrice(),
                            clothes.getClothOriginalPrice(), clothes.getUrl());
                }
            };
            holder.itemView.setOnClickListener(l);
            // Picasso loads the image asynchronously into the reused image view.
            Picasso.with(ctx).load(clothes.getUrl()).
                    into(holder.clothImage);
            holder.clothName.setText(clothes.getClothName());
            // The price line reads: the currency sign and current price in the #DB6F72 colour, a
            // slash, then the original price struck through.
            SpannableString ss = new SpannableString(String.valueOf(clothes.getClothOriginalPrice()));
            ss.setSpan(new StrikethroughSpan(), 0, ss.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            Spannable ss1 = new SpannableString("￥" + clothes.getClothCurrentPrice());
            ss1.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#DB6F72")),
                    0, ss1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            ssb.append(ss1);
            ssb.append("/");
            ssb.append(ss);
            holder.clothCurrentPrice.setText(ssb);
        }

        @Override
        public int getItemCount() {
            return gridClothList.size();
        }
    }

    /**
     * NEW means the given text came from the network and should be saved; CACHE means the text is
     * ignored and the saved copy is read instead.
     */
    private enum ResponseType {CACHE, NEW}

}
