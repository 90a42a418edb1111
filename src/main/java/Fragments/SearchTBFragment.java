/*
 * Shows search results for the query passed in the fragment's arguments as a paged RecyclerView
 * list, with a menu row that picks the sort order. Every load goes through initData. It builds the
 * request from the query, the page number and the current sort, and stores the listener it hands
 * to HttpUtil in pending, so only the newest answer touches the adapter. A menu click or the first
 * view creation starts over at page 1 and replaces the list, while reaching the end of the list
 * while scrolling asks for the next page and appends it. A successful load with items raises
 * nowpageNo by one, so it then names the next page to fetch.
 */
package Fragments;

import Util.HttpUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beans.Data;
import beans.JsonResult;
import beans.OptionalBack;
import beans.TbBack;

import cn.calnevan.thxtb.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class SearchTBFragment extends Fragment  {

    private FirstViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private SearchTBAdapter mMyAdapter;
    private List<OptionalBack> list;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    /**
     * Position of the last item on screen, updated on every scroll event and read when scrolling
     * stops.
     */
    private int lastVisibleItem;
    /**
     * Page the next request asks for: starts at 1, is set by initData to the page it requests, and
     * is raised by one after a page with items arrives.
     */
    private long nowpageNo = 1;
    /** The request whose answer the list waits for; a new search or sort replaces it. */
    private HttpUtil.OnDataBackListener pending;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * sort is the server sort key sent with each request, null for the default order; contentText
     * holds the query last read from the arguments.
     */
    private String sort,contentText;
    private TextView synthesisText,priceText,salesText,brokerageText;
    private ImageView priceImg,salesImg,brokerageImg;
    /**
     * The three sign counters record taps on the price, sales and rate columns: 1 means the last
     * tap chose the descending key, 0 means the next tap will choose it.
     */
    int nowtype = 0,salessign = 0,pricesign = 0,brokeragesign = 0;
    LinearLayout qrlayout;

    public static SearchTBFragment newInstance() {
        return new SearchTBFragment();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.search_tb_fragment, container, false);
        list = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.search_recyclerview);
        synthesisText = view.findViewById(R.id.synthesis_menu_text);
        salesText = view.findViewById(R.id.sales_menu_text);
        priceText = view.findViewById(R.id.price_menu_text);
        brokerageText = view.findViewById(R.id.brokerage_menu_text);
        salesImg = view.findViewById(R.id.sales_menu_image);
        priceImg = view.findViewById(R.id.price_menu_image);
        brokerageImg = view.findViewById(R.id.brokerage_menu_image);
        synthesisText.setTextColor(getResources().getColor(R.color.red1));

        qrlayout = view.findViewById(R.id.top_layout_menu_qr_layout);
        // The layout manager is created again here with the attached context, and the scroll
        // listener below reads positions from this instance.
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mMyAdapter = new SearchTBAdapter(list, getContext());
        mRecyclerView.setAdapter(mMyAdapter);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Paging waits until scrolling stops with the last adapter item in view; false
                // appends instead of replacing.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mMyAdapter.getItemCount()) {
                    // nowpageNo already names the next page here, because the last successful load
                    // raised it.
                    initData(nowpageNo, false);
                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Example: with 20 items and item 19 the last one showing, 19 + 1 equals the
                // count, so an idle scroll loads the next page.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        synthesisText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIcon();
                synthesisText.setTextColor(getResources().getColor(R.color.red1));
                // The default order sends no sort key, and page 1 is fetched with true so the
                // current list is replaced.
                sort = null;
                initData(1L,true);

            }
        });
        priceText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIcon();
                priceText.setTextColor(getResources().getColor(R.color.red1));
                // The first tap sets 1 (descending key, up arrow); the second sets 2 (ascending
                // key, down arrow) and is then wrapped to 0, so taps alternate des, asc, des.
                pricesign += 1;
                switch (pricesign){
                    case 1:
                        priceImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_up));
                        sort = "price_des";
                        break;
                    case 2:
                        priceImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_down));
                        sort = "price_asc";
                        break;
                }
                if(pricesign >= 2){
                    pricesign = 0;
                }
                // Zeroing the other two counters makes a later tap on either of them start again
                // from its descending key.
                salessign = 0;
                brokeragesign = 0;
                initData(1L,true);
            }
        });
        salesText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIcon();
                salesText.setTextColor(getResources().getColor(R.color.red1));
                // Same two-step cycle as price: total_sales_des on the first tap, total_sales_asc
                // on the second, then back to 0.
                salessign += 1;
                switch (salessign){
                    case 1:
                        salesImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_up));
                        sort = "total_sales_des";
                        break;
                    case 2:
                        salesImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_down));
                        sort = "total_sales_asc";
                        break;
                }
                pricesign = 0;
                brokeragesign = 0;
                if(salessign >= 2){
                    salessign = 0;
                }
                initData(1L,true);
            }
        });
        brokerageText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetIcon();
                brokerageText.setTextColor(getResources().getColor(R.color.red1));
                // Same cycle for the rate column: tk_rate_des first, then tk_rate_asc.
                brokeragesign += 1;
                switch (brokeragesign){
                    case 1:
                        brokerageImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_up));
                        sort = "tk_rate_des";
                        break;
                    case 2:
                        brokerageImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_down));
                        sort = "tk_rate_asc";
                        break;
                }
                pricesign = 0;
                salessign = 0;
                if(brokeragesign >= 2){
                    brokeragesign = 0;
                }
                initData(1L,true);
            }
        });
        // First load: nowpageNo is still 1 here, and true makes the answer replace the list rather
        // than extend it.
        initData(nowpageNo,true);
        return view;
    }

    /**
     * Puts every arrow back to its neutral drawable and every menu label back to black, so each
     * click handler only has to highlight the one chosen.
     */
    private void resetIcon(){
        salesImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_original));
        priceImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_original));
        brokerageImg.setImageDrawable(getResources().getDrawable(R.drawable.arrows_original));
        synthesisText.setTextColor(getResources().getColor(R.color.black1));
        priceText.setTextColor(getResources().getColor(R.color.black1));
        salesText.setTextColor(getResources().getColor(R.color.black1));
        brokerageText.setTextColor(getResources().getColor(R.color.black1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(FirstViewModel.class);
    }

    /**
     * nowpageNo is the page to request. With sign true a new listing replaces the current one and
     * a request is always sent; with sign false a page is appended, but the call is skipped while
     * an earlier request is pending. The query is read from the "content" argument, so the
     * fragment must have been given arguments that hold it.
     */
    public void initData(final long nowpageNo, final boolean sign){
            // A page is not asked for again while a request is out.
            if (!sign && pending != null) return;
            // 请求的页码以传入的页码为准
            this.nowpageNo = nowpageNo;
            // TreeMap keeps the parameters sorted by key before they go to Data.getSearch, whose
            // result is used as the request URL.
            TreeMap<String, String> map = new TreeMap<>();
            map.put("q",contentText=getArguments().getString("content"));
            map.put("pageNo",String.valueOf(this.nowpageNo));
            map.put("sort",sort);
            String url = Data.getSearch(getContext(),map);
            System.out.println(url);
            // The new listener is stored in pending before the request starts, so a sign-true call
            // overwrites any older listener, and the older one's answer is ignored when it comes
            // back.
            new HttpUtil(url).getData(pending = new HttpUtil.OnDataBackListener() {
                @Override
                public void doLogic(String data) {
                    // The answer to a request that a new search or sort replaced is dropped.
                    if (pending != this) return;
                    pending = null;
                    Gson gson = new Gson();
                    // The body is parsed as a JsonResult wrapping a TbBack; the anonymous
                    // TypeToken keeps the generic type for Gson.
                    JsonResult<TbBack> jsonResult = gson.fromJson(data, new TypeToken<JsonResult<TbBack>>() {
                    }.getType());
                    if (jsonResult != null){
                        TbBack tbBack = jsonResult.getResult();
                        if (tbBack != null){
                        // 重新加载前清空列表
                            if (sign) {
                                // The list is cleared only once a parsed result is in hand, so a
                                // replacing load whose answer is empty or unparsable leaves the
                                // old items on screen.
                                mMyAdapter.removeItem();
                        }
                            if (tbBack.getResult_list() != null) {
                                if (tbBack.getResult_list().getMapData() != null) {
                                    mMyAdapter.addMoreItem(tbBack.getResult_list().getMapData());
                                    // 刷新成功页面增加
                                    SearchTBFragment.this.nowpageNo++;
                                }
                            }
                        }
                    }

                    // Reset to PULLUP_LOAD_MORE even when the response held no items.
                    mMyAdapter.changeMoreStatus(SearchTBAdapter.PULLUP_LOAD_MORE);
                }
                @Override
                public void onFailure(String data) {
                    // Failures of replaced requests are dropped the same way as their answers, so
                    // they neither change the footer nor show a toast.
                    if (pending != this) return;
                    pending = null;
                    // LOAD_END on failure; the page number is not advanced, so the next scroll
                    // asks for the same page again.
                    mMyAdapter.changeMoreStatus(SearchTBAdapter.LOAD_END);
                    // The fragment may be detached by the time a failure arrives.
                    if (getContext() != null)
                        Toast.makeText(getContext(),data,Toast.LENGTH_LONG).show();
                }
            });
    }


}
