/*
 * Lists goods from several type codes one after another, with load-on-scroll and a search box.
 * onCreateView starts the load for the first code, attaches a FindAdapter that shares list, and
 * registers a scroll listener. That listener asks for the next code whenever scrolling stops with
 * the footer visible. initData appends each response's results and advances nowtype on success, so
 * the codes are fetched in the order of types. The search button hands the typed text to
 * SearchTotalActivity.
 */
package Fragments;

import Util.HttpUtil;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beans.Data;
import beans.JsonResult;
import beans.ReturnData;

import cn.calnevan.thxtb.R;
import cn.calnevan.thxtb.SearchTotalActivity;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class FindFragment extends Fragment {

    private FirstViewModel mViewModel;

    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    private int lastVisibleItem;
    private FindAdapter mMyAdapter;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<ReturnData> list;
    /**
     * The order in which type codes are fetched. nowtype indexes this array and stops at its
     * length.
     */
    String[] types = {"7", "2", "3", "4", "1"};
    int nowtype = 0;
    /**
     * Set while a request is out and cleared in both callbacks.
     */
    boolean loading = false;
    private Button search;
    private EditText content;

    public static FindFragment newInstance() {
        return new FindFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.find_fragment, container, false);
        search = view.findViewById(R.id.searchButton);
        content = view.findViewById(R.id.searchText);

        list = new ArrayList<>();
        // This request starts before mMyAdapter is assigned below. Its callbacks use mMyAdapter,
        // so the adapter must exist by the time a response is handled.
        initData(types[0]);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter shares list, so appends made through it are what the view shows.
        mMyAdapter = new FindAdapter(list, getContext());
        mRecyclerView.setAdapter(mMyAdapter);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                //滑动停止且最后一个可见item是footer时，说明到达了底部
                if (newState == RecyclerView.SCROLL_STATE_IDLE  ) {
                        // lastVisibleItem + 1 equals the item count only when the footer is the
                        // last visible row: with 20 goods the count is 21 and the footer is
                        // position 20.
                        if(lastVisibleItem + 1 == mMyAdapter.getItemCount()) {
                            // nowtype only advances on a successful response. Once every type has
                            // come back the footer shows the end state. A type that failed is
                            // requested again at the next stop on the footer.
                            if (nowtype < types.length) {
                                // The footer shows the loading text before the request. If a
                                // request is already out, initData returns, and the footer keeps
                                // that text until the pending answer resets it.
                                mMyAdapter.changeMoreStatus(FindAdapter.LOADING_MORE);
                                initData(types[nowtype]);
                            } else {//如果没有更多数据了,则显示没有更多
                                mMyAdapter.changeMoreStatus(FindAdapter.LOAD_END);
                            }
                        }

                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Kept current on every scroll for the footer check when scrolling stops.
                super.onScrolled(recyclerView, dx, dy);

                //获得最后一个可见view的位置
                lastVisibleItem =  mLayoutManager.findLastVisibleItemPosition();
            }

        });
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_search = new Intent(getContext(), SearchTotalActivity.class);
                Bundle bundle = new Bundle();
                // The typed text goes as it is under the key content, so an empty field sends an
                // empty string.
                String inputContent = content.getText().toString();
                bundle.putString("content",inputContent);
                intent_search.putExtras(bundle);
                getContext().startActivity(intent_search);
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Returns the FirstViewModel held for this fragment, created on the first request and kept
        // across configuration changes.
        mViewModel = ViewModelProviders.of(this).get(FirstViewModel.class);
    }

    private void initData(String type){
        // One request at a time: asking again while one is out would append its answer twice.
        if (loading) return;
        loading = true;
        // The type code is appended to the end of the base URL from Data.GetInitData.
        String URL = Data.GetInitData(getContext())+type;
        System.out.println(URL);
        HttpUtil httpUtil = new HttpUtil(URL);
        httpUtil.getData(new HttpUtil.OnDataBackListener() {
            @Override
            public void doLogic(String jsonResult) {
                loading = false;

                Gson gson = new Gson();
                // TypeToken keeps the generic type JsonResult<ReturnData>, which erasure would
                // drop from a class literal.
                JsonResult<ReturnData> baseData = gson
                        .fromJson(jsonResult, new TypeToken<JsonResult<ReturnData>>() {
                        }.getType());


                // When parsing gives null or no results, nothing is added, yet nowtype still
                // advances below, so that code is not requested again.
                if(baseData!=null&&baseData.getResults() !=null) {
                    List<ReturnData> datas = baseData.getResults();
                    mMyAdapter.addMoreItem(datas);
                }
                mMyAdapter.changeMoreStatus(FindAdapter.PULLUP_LOAD_MORE);
                nowtype++;
            }

            @Override
            public void onFailure(String message) {
                loading = false;
                mMyAdapter.changeMoreStatus(FindAdapter.LOAD_END);
                // The fragment may be detached by the time a failure arrives.
                if (getContext() != null)
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }



}
