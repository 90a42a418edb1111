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
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import beans.Data;
import beans.JsonResult;
import beans.ReturnData;

import cn.calnevan.thxtb.R;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads ranking lists one rank type at a time. Each type's results are appended when the list is
 * scrolled to its end.
 */
public class StoreFragment extends Fragment {

    private FirstViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    private int lastVisibleItem;

    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<ReturnData> list;
    private BoutiqueAdapter mMyAdapter;

    /**
     * Rank types are requested in this order. nowtype indexes this array and must stay below its
     * length.
     */
    String [] types={"1","2","3","4","7"};
    int nowtype= 0;
    boolean loading = false;

    String url= Data.HostUrl+"wirelessinit?rankType=";



    public static StoreFragment newInstance() {
        return new StoreFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewTab2 = inflater.inflate(R.layout.boutique_fragment, container, false);

        list = new ArrayList<>();
        // Starts with types[0]. nowtype moves to 1 only once that reply comes back.
        initData(types[0]);


        mRecyclerView = viewTab2.findViewById(R.id.boutique_recycler_view);
        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mMyAdapter = new BoutiqueAdapter(list,  getContext());
        mRecyclerView.setAdapter(mMyAdapter);


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Fires only when scrolling stops with the last position, the footer, in view.
                if (newState == RecyclerView.SCROLL_STATE_IDLE  //当前滚动状态
                        && lastVisibleItem + 1 == mMyAdapter.getItemCount()  //最后一个能看见的item
                        ) {

                    // Once every type has replied, the footer shows the end text and nothing more
                    // is requested.
                    if(nowtype < types.length) {
                        // 正在加载
                        mMyAdapter.changeMoreStatus(BoutiqueAdapter.LOADING_MORE);
                        initData(types[nowtype]);
                    }
                    else{
                        // 加载完全了
                        mMyAdapter.changeMoreStatus(BoutiqueAdapter.LOAD_END);
                    }
                }

            }

            //最后一个可见的item的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

            }
        });
        return viewTab2;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(FirstViewModel.class);
        // TODO: Use the ViewModel
    }
    private void initData(String type) {
        // One request at a time: asking again while one is out would append its answer twice.
        if (loading) return;
        loading = true;

        // For example, type "3" gives Data.HostUrl + "wirelessinit?rankType=3".
        String curUrl=url+type;
        new HttpUtil(curUrl).getData(new HttpUtil.OnDataBackListener()
        {
            @Override
            public void doLogic(String s)
            {
                loading = false;
                Gson gson = new Gson();

                //解析json对象
                JsonResult<ReturnData> jsonResult = gson.fromJson(s, new TypeToken<JsonResult<ReturnData>>() {}.getType());
                // A reply that parses to null or has no results adds no rows, but nowtype still
                // advances below.
                if (jsonResult != null && jsonResult.getResults() != null) {
                    List<ReturnData> mlist = jsonResult.getResults();
                    mMyAdapter.addMoreItem(mlist);
                }

                // 上拉加载更多
                mMyAdapter.changeMoreStatus(BoutiqueAdapter.PULLUP_LOAD_MORE);
                // Advances only on a reply. onFailure leaves nowtype as it is, so the next scroll
                // to the end asks for the same type again.
                nowtype++;
            }

            @Override
            public void onFailure(String s)
            {
                loading = false;
                // The end text shows after a failure, but a later scroll can still retry while
                // nowtype is below the number of types.
                mMyAdapter.changeMoreStatus(BoutiqueAdapter.LOAD_END);
                // The fragment may be detached by the time a failure arrives.
                if (getContext() != null)
                    Toast.makeText(getContext(), s, Toast.LENGTH_LONG).show();
            }
        });



    }




}
