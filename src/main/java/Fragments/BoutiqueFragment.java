/*
 * Shows recommended goods in a RecyclerView under a SwipeRefreshLayout. onCreateView builds the
 * list, hands it to a BoutiqueAdapter and starts the first load, and each pull to refresh calls
 * initData again. initData empties the list and fetches the recommend URL through HttpUtil. It
 * then parses the JSON with Gson, appends the results, sets the footer status and stops the
 * spinner. The loading flag is set before a request and cleared in both callbacks, so only one
 * request is out at a time.
 */
package Fragments;

import Util.HttpUtil;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import beans.Data;
import beans.JsonResult;
import beans.ReturnData;

import cn.calnevan.thxtb.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class BoutiqueFragment extends Fragment {

    private FirstViewModel mViewModel;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    private int lastVisibleItem;
    private BoutiqueAdapter mMyAdapter;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<ReturnData> list;

    int nowtype = 0;
    int nowpage = 0;
    boolean loading = false;

    public static BoutiqueFragment newInstance() {
        return new BoutiqueFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.boutique_fragment, container, false);
        list = new ArrayList<>();
        mRecyclerView = view.findViewById(R.id.boutique_recycler_view);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_layout);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter gets list itself, so clearing or appending through the adapter is what
        // changes the screen.
        mMyAdapter = new BoutiqueAdapter(list, getContext());
        mRecyclerView.setAdapter(mMyAdapter);


        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is turned on here, and only the callbacks in initData turn it off.
                mSwipeRefreshLayout.setRefreshing(true);
                initData(nowpage);
            }
        });

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE  ) {
                        if(lastVisibleItem + 1 == mMyAdapter.getItemCount()) {
                            // 到达底部时不加载更多
                        }

                }
            }
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Records the last visible position on every scroll, so onScrollStateChanged can
                // tell whether the footer at getItemCount() - 1 is in view.
                super.onScrolled(recyclerView, dx, dy);

                //获得最后一个可见view的位置
                lastVisibleItem =  mLayoutManager.findLastVisibleItemPosition();
            }

        });
        initData(nowpage);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initData(int p){
        // A pull while a load is out asks for nothing; that load's answer stops the spinner.
        if (loading) return;
        loading = true;
        // Clearing first makes a refresh replace the goods rather than add to them. Until the
        // answer arrives, only the footer shows.
        mMyAdapter.removeItem();
        String URL = Data.GetRecommend(getContext());
        HttpUtil httpUtil = new HttpUtil(URL);
        httpUtil.getData(new HttpUtil.OnDataBackListener() {
            @Override
            public void doLogic(String jsonResult) {
                // The flag is cleared before parsing, so a later refresh can still start even if
                // the parsing below throws.
                loading = false;

                Gson gson = new Gson();
                // The anonymous TypeToken subclass carries the generic type
                // JsonResult<ReturnData>, which a plain class literal loses to erasure.
                JsonResult<ReturnData> baseData = gson
                        .fromJson(jsonResult, new TypeToken<JsonResult<ReturnData>>() {
                        }.getType());


                // A null parse result or a missing results list appends nothing, but the footer
                // and spinner are still reset.
                if(baseData!=null&&baseData.getResults() !=null) {
                    List<ReturnData> datas = baseData.getResults();
                    mMyAdapter.addMoreItem(datas);
                }
                mMyAdapter.changeMoreStatus(BoutiqueAdapter.PULLUP_LOAD_MORE);
                mSwipeRefreshLayout.setRefreshing(false);
                nowtype ++;
            }

            @Override
            public void onFailure(String message) {
                loading = false;
                // The footer shows the end state, and the list stays empty because it was cleared
                // before the request.
                mMyAdapter.changeMoreStatus(BoutiqueAdapter.LOAD_END);
                mSwipeRefreshLayout.setRefreshing(false);
                // The fragment may be detached by the time a failure arrives.
                if (getContext() != null)
                    Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }



}
