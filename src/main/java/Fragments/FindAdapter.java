/*
 * Adapts a growing list of ReturnData goods to a RecyclerView, with one footer row always placed
 * after the last goods. The footer's view type is tied to position getItemCount() - 1, and its
 * text is picked from load_more_status when it is bound. addMoreItem appends to the list supplied
 * at construction, and changeMoreStatus swaps the footer state; both call notifyDataSetChanged so
 * every visible row is rebound. Goods rows show title, prices, brokerage, monthly sales and a
 * picture loaded by Glide, and a tap opens DetailActivity with the goods id.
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

import beans.ReturnData;

import cn.calnevan.thxtb.DetailActivity;
import cn.calnevan.thxtb.R;

import com.bumptech.glide.Glide;

import java.util.List;

public class FindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * View-type codes. getItemViewType returns TYPE_FOOTER only at the last position.
     */
    private static final int TYPE_NORMAL = 1;
    private static final int TYPE_FOOTER = 0;

    //上拉加载状态 0为上拉加载更多，1为正在加载，2为没有更多
    private int load_more_status = 0;
    /**
     * Footer states for changeMoreStatus. onBindViewHolder's switch has no default, so any other
     * value sets no text.
     */
    public static final int PULLUP_LOAD_MORE = 0;
    public static final int LOADING_MORE = 1;
    public static final int LOAD_END = 2;


    /**
     * The caller's list object, not a copy, so appends through addMoreItem are seen by the caller
     * as well.
     */
    private List<ReturnData> mList;


    public FindAdapter(Context context){
        this.mContext = context;
    }

    public FindAdapter(List<ReturnData> list, Context context) {
        super();
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the inflated row to itself.
        if (viewType == TYPE_NORMAL) {

            System.out.println("onCreateViewHolder NormalHolder");
            return new NormalHolder(LayoutInflater.from(parent.getContext()).
                   inflate(R.layout.find_recycler_item,parent,false));
        }else{
            System.out.println("onCreateViewHolder FooterHolder");
            return new FooterHolder(LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.footer,parent,false));  //这里加载的是上拉加载更多的布局
        }
    }
    @Override
    public int getItemViewType(int position) {
        // For 10 goods the count is 11 and position 10 is the footer. For no goods, position 0 is
        // the footer.
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return TYPE_NORMAL;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 如果是相应的位置则用相应样式填充
        if (holder instanceof NormalHolder) {
            System.out.println("onBindViewHolder  NormalHolder");
            // Only positions below mList.size() reach this branch, since the last position is the
            // footer.
            final ReturnData data = mList.get(position);
            if(data!=null) {
                String title = data.getTitle();
                // A 31-character title becomes its first 28 characters plus four dots, 32 in all.
                // Titles of 30 or fewer are shown whole.
                if (data.getTitle() != null && data.getTitle().length() > 30) {
                    title = title.substring(0, 28) + "....";
                }
                ((NormalHolder) holder).title.setText(title);
                ((NormalHolder) holder).couponPrice.setText(data.getCouponPrice());
                ((NormalHolder) holder).brokerage.setText(data.getBrokerage());
                ((NormalHolder) holder).actualPrice.setText(data.getActualPrice());
                ((NormalHolder) holder).monthSales.setText(String.valueOf(data.getMonthSales()));
                // Glide loads the picture asynchronously and, for a recycled ImageView, drops the
                // earlier request.
                Glide.with(mContext).load(data.getMainPic()).into(((NormalHolder) holder).mainPic);
                // The red-packet label shows only when brokerage is non-null and non-empty; a
                // reused row is cleared otherwise.
                if(data.getBrokerage()!=null&&data.getBrokerage().length()>0)
                    ((NormalHolder) holder).brokerage_text.setText("元红包");
                else
                    ((NormalHolder) holder).brokerage_text.setText("");

                ((NormalHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is replaced at each bind and closes over this bind's data,
                        // so a recycled row opens the goods it currently shows. The id goes under
                        // the extra key goodid.
                        Intent intent_detail = new Intent(mContext,DetailActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("goodid",data.getGoodsid());
                        System.out.println(data.getGoodsid());
                        intent_detail.putExtras(bundle);
                        mContext.startActivity(intent_detail);

                    }
                });
            }
        }
        else {
            // The footer reads load_more_status only when it is bound, which is why
            // changeMoreStatus rebinds.
            System.out.println("onBindViewHolder FooterHolder");
            //切换上拉加载的状态
            switch (load_more_status){
                case PULLUP_LOAD_MORE:
                    ((FooterHolder)holder).mView.setText("上拉加载更多...");
                    break;
                case LOADING_MORE:
                    ((FooterHolder)holder).mView.setText("正在加载....");
                    break;
                case LOAD_END:
                    ((FooterHolder)holder).mView.setText("没有更多啦...");
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {

        // One more than the goods count for the footer, so the count is never below 1.
        return mList.size() + 1;
    }


    /**
     * 上拉加载状态改变
     * @param status
     */
    public void changeMoreStatus(int status){
        // notifyDataSetChanged rebinds all rows, the footer included, so its text follows the new
        // status.
        load_more_status = status;
        notifyDataSetChanged();
    }

    public void addMoreItem(List<ReturnData> newDatas) {
        // New goods go after the old ones, and the footer shifts to the new last position.
        mList.addAll(newDatas);
        notifyDataSetChanged();
    }

    /**
     * Looks up each view of a goods row once, when the row is inflated.
     */
    public class NormalHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView mainPic;

        public LinearLayout couponPricelayout;
        public TextView couponPrice;
        public TextView brokerage;
        public TextView actualPrice;
        public TextView actualPrice_text;
        public TextView brokerage_text;

        public TextView monthSales;
        public NormalHolder(View view) {
            super(view);
            title = view.findViewById(R.id.titletext);
            mainPic = view.findViewById(R.id.mainPic);
            couponPricelayout = view.findViewById(R.id.couponPricelayout);
            couponPrice = view.findViewById(R.id.couponPrice);
            monthSales = view.findViewById(R.id.monthSales);
            actualPrice = view.findViewById(R.id.actualPrice);
            actualPrice_text = view.findViewById(R.id.actualPrice_text);
            brokerage = view.findViewById(R.id.brokerage);
            brokerage_text = view.findViewById(R.id.brokerage_text);



        }
    }

    /**
     * Wraps the footer TextView whose text onBindViewHolder sets from the load status.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {

        private TextView mView;

        public FooterHolder(View itemView) {
            super(itemView);
            this.mView = itemView.findViewById(R.id.footer);
        }
    }
}
