/*
 * Lists locally stored History rows, newest first, in a RecyclerView through HistoryAdapter.
 * initData is the single load path: it clears the adapter, reads every row ordered by time
 * descending, deletes any beyond the newest historySize, then reads again and hands that list to
 * the adapter marked as fully loaded. The delete button wipes the table and reruns initData so the
 * empty list is shown.
 */
package cn.calnevan.thxtb;

import Fragments.FirstViewModel;
import Fragments.HistoryAdapter;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import model.History;

import org.litepal.LitePal;

/**
 * 历史记录类
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener {

    private List<History> list;
    private RecyclerView mRecyclerView;
    private LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
    private HistoryAdapter mMyAdapter;
    private FirstViewModel mViewModel;
    private int lastVisibleItem;
    private TextView deleteHistory;
    /**
     * Rows past this count, taken from the newest, are deleted from the database on each load.
     */
    private int historySize=50;     //本地可存放最多的历史记录条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.history_fragment);
        list = new ArrayList<>() ;
        mRecyclerView = findViewById( R.id.history__recycler_view);
        deleteHistory =findViewById(R.id.history_delete);
        mLayoutManager = new LinearLayoutManager( this );
        mRecyclerView.setLayoutManager( mLayoutManager );
        mMyAdapter = new HistoryAdapter(list, this );
        mRecyclerView.setAdapter( mMyAdapter );
        //为RecyclerView添加滚动事件监听器
        mRecyclerView.addOnScrollListener( new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged( recyclerView, newState );

                //当RecyclerView滑动到底部的时刻
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mMyAdapter.getItemCount()){
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled( recyclerView, dx, dy );
                // Tracks the last visible position on every scroll so the idle-state check can
                // compare it with the adapter's item count.
                lastVisibleItem = mLayoutManager.findLastVisibleItemPosition(); //获得最后一个显示出来的Item位置
            }
        } );
        deleteHistory.setOnClickListener(this);
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.history_delete:
                // Deletes every History row; initData then clears the adapter and reloads, which
                // now yields an empty list.
                LitePal.deleteAll(History.class);
                initData();
                break;
        }
    }

    private void initData() {
        // Clearing first keeps rows from piling up when initData runs again after a delete.
        mMyAdapter.removeItem();
        List<History> list = LitePal.order("time desc").find(History.class);
        // With 53 rows sorted newest first, indices 50, 51 and 52 are the three oldest and get
        // deleted, leaving 50.
        if(list.size() > historySize){
            for(int i=historySize; i<list.size(); i++){
                list.get(i).delete();
                System.out.println(list.get(i).getId()+"-------------------"+list.get(i).getTitle());
            }
        }

        // The list is read again so the adapter receives only rows that still exist after the
        // pruning.
        list = LitePal.order("time desc").find(History.class);
        mMyAdapter.addMoreItem(list);
        // LOAD_END tells the adapter every row has been given at once, since nothing loads more on
        // scroll.
        mMyAdapter.changeMoreStatus(HistoryAdapter.LOAD_END);
    }
}
