/*
 * Lists the saved History rows from the LitePal database, newest first, in a RecyclerView backed
 * by HistoryAdapter, with the footer fixed to its end text. Every reload clears the adapter's list
 * and queries the whole table again. A reload runs on resume, when scrolling stops with the footer
 * visible, and after the delete button wipes the table. The fragment's list field is the same
 * object the adapter fills.
 */
package Fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.calnevan.thxtb.R;

import java.util.ArrayList;
import java.util.List;

import model.History;

import org.litepal.LitePal;

public class HistoryFragment extends Fragment {
    private FirstViewModel mViewModel;
    private RecyclerView mRecyclerView;
    /**
     * Replaced in onCreateView before the scroll listener reads it.
     */
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
    /**
     * Updated by onScrolled; it stays 0 until the first scroll.
     */
    private int lastVisibleItem;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private List<History> list;
    private HistoryAdapter mMyAdapter;
    private TextView deleteHistory;

    public static HistoryFragment newInstance() {
        return new HistoryFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewHistory = inflater.inflate(R.layout.history_fragment, container, false);

        // Handed to the adapter, which clears and fills this same object.
        list = new ArrayList<>();


        mRecyclerView = viewHistory.findViewById(R.id.history__recycler_view);
        deleteHistory=viewHistory.findViewById(R.id.history_delete);

        mLayoutManager = new LinearLayoutManager(getContext());
        mRecyclerView.setLayoutManager(mLayoutManager);
        mMyAdapter = new HistoryAdapter(list,  getContext());
        mRecyclerView.setAdapter(mMyAdapter);


        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // Example: 5 records give a count of 6 with the footer at position 5; when the
                // last visible position is 5, 5 + 1 equals 6 and the whole list is reloaded.
                if (newState == RecyclerView.SCROLL_STATE_IDLE  //当前滚动状态
                        && lastVisibleItem + 1 == mMyAdapter.getItemCount()  //最后一个能看见的item
                        ) {

                    initData();

                }

            }

            //最后一个可见的item的位置
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition();

            }

        });


        deleteHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every History row, then reloads so the list shows only the footer.
                LitePal.deleteAll(History.class);
                initData();
            }
        });




        return viewHistory;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rows saved since the last load appear.
        initData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(FirstViewModel.class);
        // TODO: Use the ViewModel
    }

    private void initData() {

        // Clearing first keeps the following addAll from doubling the rows already shown.
        mMyAdapter.removeItem();
        // Runs synchronously on the calling thread; "time desc" puts the largest time value first.
        List<History> historyList = LitePal.order("time desc").find(History.class);

        mMyAdapter.addMoreItem(historyList);
        // Every row comes back in one query, so the footer goes straight to its end text.
        mMyAdapter.changeMoreStatus(HistoryAdapter.LOAD_END);


    }

}
