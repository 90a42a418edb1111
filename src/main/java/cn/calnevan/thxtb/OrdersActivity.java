/*
 * Shows paged search results for the query text in the box, first filled from the launching
 * Intent's "content" extra. The text and a page number go into a sorted map that Data.getSearch
 * turns into a URL. HttpUtil fetches it, and the callback parses a JsonResult<TbBack> and feeds
 * its items to the SearchAdapter. onCreate loads the first page, the search button restarts at
 * page 1, and scrolling to the last row asks for nowpageNo. The pending field ties these together:
 * only one scroll load runs at a time, and a newer search makes the answer to an older request be
 * ignored.
 */
package cn.calnevan.thxtb;

import Fragments.SearchAdapter;

import Util.HttpUtil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beans.Data;
import beans.JsonResult;
import beans.OptionalBack;
import beans.TbBack;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

public class OrdersActivity extends BaseActivity implements View.OnClickListener{
    private Button search;
    private EditText content;
    private List<OptionalBack> list;
    private SearchAdapter mMyAdapter;
    private RecyclerView searchRecyclerView;
    private int lastVisibleItem;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    /**
     * Next page to request; it advances only after a page that returned items, so an empty or
     * failed page is asked for again on the next scroll.
     */
    private long nowpageNo = 1;
    /** The request whose answer the list waits for; a new search replaces it. */
    private HttpUtil.OnDataBackListener pending;
    LinearLayout qrlayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        list = new ArrayList<>();
        searchRecyclerView = findViewById(R.id.search_recyclerview);
        search=findViewById(R.id.searchButton);
        content=findViewById(R.id.searchText);
        qrlayout=findViewById(R.id.top_layout_menu_qr_layout);
        mLayoutManager  = new LinearLayoutManager(this);
        searchRecyclerView.setLayoutManager(mLayoutManager);
        mMyAdapter = new SearchAdapter(list,this);
        searchRecyclerView.setAdapter(mMyAdapter);
        searchRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Loads when scrolling stops with the last row in view, e.g. 20 items and last
                // visible position 19 gives 19 + 1 == 20. Passing sign false lets initData drop
                // the call while another request is out.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == mMyAdapter.getItemCount()) {
                    initData(nowpageNo,false);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();
            }
        });
        Intent intent = this.getIntent();
        Bundle bundle=intent.getExtras();
        // getExtras() returns null when the Intent carries no extras, so this screen must be
        // started with a Bundle holding "content"; that text becomes the first query.
        content.setText(bundle.getString("content"));
        search.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A button press is a fresh search from page 1; sign true passes the pending check
                // and replaces any request in flight.
                initData(1,true);
            }
        });
        qrlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        initData(nowpageNo,true);
    }

    private void initData(long pageNo,boolean sign) {
        // A page is not asked for again while a request is out.
        if (!sign && pending != null) return;
        // TreeMap keeps its keys sorted, so pageNo comes before q whatever order they are put in.
        TreeMap<String,String> map=new TreeMap<>();
        map.put("q", content.getText().toString());
        map.put("pageNo",String.valueOf(pageNo));
        String url= Data.getSearch(this,map);
        System.out.println(url);
        HttpUtil http = new HttpUtil(url);
        // pending is assigned inside the argument, before getData runs, so the callback's identity
        // check holds even if the answer comes at once.
        http.getData(pending = new HttpUtil.OnDataBackListener() {
            @Override
            public void doLogic(String s) {
                // The answer to a request that a new search replaced is dropped.
                if (pending != this) return;
                // Clearing pending lets the next scroll load go ahead.
                pending = null;
                JsonResult<TbBack> jsonResult = new Gson().fromJson(s, new TypeToken<JsonResult<TbBack>>() {
                }.getType());
                // 访问正常
                if (jsonResult != null && jsonResult.getResult() != null) {
                    TbBack dataBack = jsonResult.getResult();
                    if(sign){
                        // For a fresh search the adapter's removeItem runs before the new items
                        // are added; page loads skip it and add to the current list.
                        mMyAdapter.removeItem();
                    }
                    //如果查询为空
                    if (dataBack.getResult_list() == null || dataBack.getResult_list().getMapData() == null) {
                    }
                    else{ mMyAdapter.addMoreItem(dataBack.getResult_list().getMapData());
                    // Example: page 1 with results sets nowpageNo to 2, so the next scroll to the
                    // bottom asks for page 2.
                    nowpageNo = pageNo + 1;}
                }
                // Reached on every answer this request owns, including one with no result, so the
                // adapter status goes back to PULLUP_LOAD_MORE.
                mMyAdapter.changeMoreStatus(SearchAdapter.PULLUP_LOAD_MORE);
            }

            @Override
            public void onFailure(String e) {
                if (pending != this) return;
                pending = null;
                // A failed request sets LOAD_END and shows the error text; nowpageNo is unchanged,
                // so a later load asks for the same page.
                mMyAdapter.changeMoreStatus(SearchAdapter.LOAD_END);
                Toast.makeText(OrdersActivity.this, e, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }
}
