/*
 * Shows saved History records in a RecyclerView list followed by one footer row that reports load
 * state. The adapter keeps the caller's list rather than copying it. getItemCount adds one to the
 * list size, so the final position maps to the footer through getItemViewType, and
 * onCreateViewHolder turns that type into a NormalHolder or FooterHolder. Callers refill it by
 * calling removeItem then addMoreItem, and set the footer text with changeMoreStatus; each of
 * these triggers a full rebind. Tapping an item row opens DetailActivity with the record's good
 * id.
 */
package Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.calnevan.thxtb.DetailActivity;
import cn.calnevan.thxtb.R;

import com.bumptech.glide.Glide;

import java.util.List;

import model.History;

public class HistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and tested in onCreateViewHolder; any value
     * other than TYPE_NORMAL yields a footer holder.
     */
    private static final int TYPE_FOOTER = 0;  //说明是带有Footer的
    private static final int TYPE_NORMAL = 1;

    private Context mContext;
    /**
     * Held by reference, so clear and addAll here change the caller's list too.
     */
    private List<History> mList;
    /**
     * 0：上拉加载更多
     */
    public static final int PULLUP_LOAD_MORE = 0;
    /**
     * 1：正在加载中
     */
    public static final int LOADING_MORE = 1;
    /**
     * 2.上拉到底，加载完全了
     */
    public static final int LOAD_END = 2;
    /**
     * 加载更多   状态
     */
    private int load_more_status = 0;

    public HistoryAdapter(List<History> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    public HistoryAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_NORMAL) {
            System.out.println("onCreateViewHolder NormalHolder");
            return new HistoryAdapter.NormalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.find_recycler_item,parent,false)) ;
        }else {
            System.out.println("onCreateViewHolder FooterHolder");
            return new HistoryAdapter.FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer,parent,false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof HistoryAdapter.NormalHolder) {
            System.out.println("onBindViewHolder  NormalHolder");
            // Positions below the list size are items, since the footer alone sits at position
            // mList.size().
            final History data = mList.get(position);
            // A null entry binds nothing, leaving a recycled holder showing the row it last held.
            if (data != null) {
                String title = data.getTitle();
                // Titles longer than 30 characters keep their first 28 plus four dots, so a
                // 40-character title shows as 32 characters; a title of exactly 30 stays whole.
                if(data.getTitle() != null && data.getTitle().length() > 30){
                    title = title.substring(0, 28) + "....";
                }
                HistoryAdapter.NormalHolder itemHolder = (HistoryAdapter.NormalHolder) holder;

                itemHolder.title.setText(title);
                itemHolder.couponPrice.setText(data.getCouponPrice());
                itemHolder.brokerage.setText(data.getMoney());
                itemHolder.actualPrice.setText(data.getActualPrice());
                itemHolder.monthSales.setText(String.valueOf(data.getMonthSales()));
                Glide.with(mContext).load(data.getImgurl()).into(itemHolder.mainPic);

                //有红包时显示红包文字
                if (data.getMoney() != null && data.getMoney().length() > 0){
                    itemHolder.brokerage_text.setText("元红包");
                } else {
                    itemHolder.brokerage_text.setText("");
                }


                //设置点击事件
                itemHolder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Each bind installs a fresh listener over the previous one, so a recycled
                        // row opens the record it now shows; only the good id is passed, as a
                        // String under the key goodid.
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        //使用bundle携带数据
                        Bundle bundle = new Bundle();
                        //1、商品ID
                        bundle.putString("goodid",data.getGoodid());
                        System.out.println(data.getGoodid());
                        //将数据传给下一个活动
                        intent.putExtras(bundle);
                        //跳转到DetailActivity页面中
                        mContext.startActivity(intent);


                    }
                });


            }


        }else {
            System.out.println("onBindViewHolder FooterHolder");
            //更新 状态
            switch (load_more_status) {
                // Value 0 is also the initial status, so a new adapter shows the pull-up text
                // until changeMoreStatus is called.
                case PULLUP_LOAD_MORE:  // 上拉加载
                    ((FooterHolder) holder).mView.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:  // 正在加载
                    ((FooterHolder) holder).mView.setText("正在加载....");
                    break;
                case LOAD_END:     // 上拉到底了，加载完全了
                    ((FooterHolder) holder).mView.setText("没有更多啦...");
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
            // One extra slot for the footer: an empty list still yields a count of 1, so the
            // footer alone is shown.
            return mList.size() + 1;
    }

    /**
     * 改变加载更多状态
     */
    public void changeMoreStatus (int status){
        load_more_status = status;
        // notifyDataSetChanged rebinds every row, not only the footer, so the new text appears at
        // once.
        notifyDataSetChanged();
    }


    /**
     * Looks up its views once when created, so each bind only sets their contents.
     */
    public class NormalHolder extends RecyclerView.ViewHolder{

        public TextView title;
        public TextView couponPrice;
        public TextView brokerage;
        public TextView actualPrice;
        public TextView monthSales;
        public TextView brokerage_text;
        public TextView actualPrice_text;
        public LinearLayout couponPricelayout;
        public ImageView mainPic;

        public NormalHolder(View itemView){
            super(itemView);
            title = itemView.findViewById(R.id.titletext);
            mainPic=itemView.findViewById(R.id.mainPic);
            couponPricelayout=itemView.findViewById(R.id.couponPricelayout);
            couponPrice = itemView.findViewById(R.id.couponPrice);
            monthSales=itemView.findViewById(R.id.monthSales);
            actualPrice=itemView.findViewById(R.id.actualPrice);
            actualPrice_text=itemView.findViewById(R.id.actualPrice_text);
            brokerage=itemView.findViewById(R.id.brokerage);

            brokerage_text =itemView.findViewById(R.id.brokerage_text);
        }

    }

    /**
     * mView is private but still reachable from onBindViewHolder, because the holder is nested in
     * the adapter.
     */
    public class FooterHolder extends RecyclerView.ViewHolder{

        private TextView mView;

        public FooterHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.footer);
        }

    }

    public void addMoreItem(List<History> newDatas) {
        // Appends after existing rows; to replace the content, call removeItem first, as
        // HistoryFragment does.
        mList.addAll(newDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 3 records the count is 4, so position 3 is the footer and positions 0 to 2
        // are items.
        if (position == getItemCount() - 1) {
            //最后一个View
            return TYPE_FOOTER;
        } else {
            //正常加载Item
            return TYPE_NORMAL;
        }
    }
    public void removeItem() {
        // Clears the list object the caller also holds, then rebinds so only the footer remains.
        mList.clear();
        notifyDataSetChanged();
    }


}
