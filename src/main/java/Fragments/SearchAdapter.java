/*
 * Shows OptionalBack search results in a RecyclerView list followed by one footer row that reports
 * load state. getItemCount adds one to the list size, so the final position maps to the footer
 * through getItemViewType, and onCreateViewHolder builds an item or footer holder from that type.
 * The list passed in is kept by reference: addMoreItem appends to it, removeItem clears it, and
 * changeMoreStatus sets the footer text, each followed by a full rebind. Tapping an item row opens
 * DetailActivity with the result's item id.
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

import beans.OptionalBack;

import cn.calnevan.thxtb.DetailActivity;
import cn.calnevan.thxtb.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class SearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes; onCreateViewHolder treats anything other than TYPE_NORMAL as the footer.
     */
    private static final int TYPE_FOOTER = 0;  //说明是带有Footer的
    private static final int TYPE_NORMAL = 1;

    private Context mContext;
    /**
     * The caller's own list, so changes made here are seen through any other reference to it.
     */
    private List<OptionalBack> mList;
    /**
     * 0：上拉加载更多
     */
    public static final int PULLUP_LOAD_MORE = 0 ;
    /**
     * 1：正在加载中
     */
    public static final int LOADING_MORE = 1 ;

    /**
     * 2.上拉到底，加载完全了
     */
    public static final int LOAD_END = 2 ;
    /**
     * 加载更多   状态
     */
    private int load_more_status = 0;

    public SearchAdapter( List<OptionalBack> list,Context context) {
        this.mList=list;
        this.mContext=context;
    }

    public SearchAdapter(Context context) {
        this.mContext=context;
    }



    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == TYPE_NORMAL) {
            System.out.println("onCreateViewHolder NormalHolder");
            return new NormalHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.find_recycler_item,parent,false)) ;

        }else {
            System.out.println("onCreateViewHolder FooterHolder");
            return new FooterHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.footer,parent,false));
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof NormalHolder) {

            // Item positions run from 0 to mList.size() - 1; the footer at mList.size() never
            // reaches this branch.
            final OptionalBack data = mList.get(position);
            // A null entry binds nothing, so a recycled holder keeps the row it showed before.
            if (data != null) {
                String title = data.getTitle();
                // Over 30 characters, the title is cut to its first 28 plus four dots, so 45
                // characters become 32; exactly 30 stays as is.
                if(data.getTitle() != null && data.getTitle().length() > 30){
                    title = title.substring(0, 28) + "....";
                }
                NormalHolder itemHolder = (NormalHolder) holder;

                itemHolder.title.setText(title);
                // Coupon amount, brokerage and final price go into the same views that
                // HistoryAdapter fills with its coupon price, money and actual price.
                itemHolder.couponPrice.setText(data.getCoupon_amount());
                itemHolder.brokerage.setText(data.getBrokerage());
                itemHolder.actualPrice.setText(data.getZk_final_price());
                Glide.with(mContext).load(data.getPict_url()).into(((NormalHolder) holder).mainPic);

                //有红包时显示红包文字
                if (data.getBrokerage() != null && data.getBrokerage().length() > 0){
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
                        // Each bind replaces the row's listener, so a recycled row opens the
                        // result it now shows; its item id is sent as a String under the key
                        // goodid.
                        Intent intent = new Intent(mContext, DetailActivity.class);
                        //使用bundle携带数据
                        Bundle bundle = new Bundle();
                        //1、商品ID
                        bundle.putString("goodid",data.getItem_id());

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
                // Status values outside the three constants match no case and leave the footer
                // text unchanged.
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
        // The extra slot is the footer; an empty list still counts 1.
        return mList.size() + 1;
    }

    /**
     * 改变加载更多状态
     */
    public void changeMoreStatus (int status){
        load_more_status = status;
        // Rebinds every row so the footer picks up the new status.
        notifyDataSetChanged();
    }
    /**
     * Resolves the item layout's views once per holder, so each bind only sets values.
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
     * mView is private, yet the enclosing adapter reads it directly, as Java allows for nested
     * classes.
     */
    public class FooterHolder extends RecyclerView.ViewHolder{

        private TextView mView;

        public FooterHolder(View view) {
            super(view);
            mView = view.findViewById(R.id.footer);
        }

    }

    public void addMoreItem(List<OptionalBack> newDatas) {
        // Appends after the current results, which suits page-by-page loading; call removeItem
        // first to replace them.
        mList.addAll(newDatas);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: 10 results give a count of 11, so position 10 is the footer.
        if (position == getItemCount() - 1) {
            //最后一个View
            return TYPE_FOOTER;
        } else {
            //正常加载Item
            return TYPE_NORMAL;
        }
    }
    public void removeItem() {
        // Clears the caller's list object itself, then rebinds, leaving just the footer.
        mList.clear();
        notifyDataSetChanged();
    }


}
