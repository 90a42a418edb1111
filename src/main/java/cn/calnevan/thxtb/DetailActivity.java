/*
 * Shows one product's detail. onCreate wires the views and a WebView, then initData builds a
 * detail request from the launching intent's goodid or content extra, and getData fetches it
 * through HttpUtil. A successful reply fills the price and description labels, loads the item's
 * page in the WebView, keeps the parsed ReturnData in result and records the item in the local
 * History table. The recommend, share and buy buttons all work from that shared result, so
 * recommend and buy only show a toast until it has loaded. Buying fetches a text, copies it to the
 * clipboard and launches the app whose package name Data.ApkType supplies.
 */
package cn.calnevan.thxtb;

import Fragments.BoutiqueFragment;
import Fragments.HistoryFragment;

import Util.CommonUtil;
import Util.HttpUtil;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import beans.Data;
import beans.JsonResult;
import beans.ReturnData;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import model.History;

public class DetailActivity extends BaseActivity implements View.OnClickListener {

    private HistoryFragment historyFragment;
    private BoutiqueFragment boutiqueFragment;
    private WebView webView;
    LinearLayout buy;
    LinearLayout recommend;
    LinearLayout share;
    TextView recommendtext;
    TextView buytext;
    TextView sharetext;
    TextView desc;
    TextView couponprice;
    TextView actualprice;
    TextView tips;
    LinearLayout loadinglayout;
    RelativeLayout detaillayout;
    TextView loadingtext;
    TextView brokerage;
    /**
     * Product detail from the last successful getData reply; null until that reply arrives, which
     * recommend and opentb check before doing anything.
     */
    ReturnData result;
    /**
     * Extras key under which the share button hands result to ShareGoodsActivity.
     */
    public static String RESULT_DATA="data";
    /**
     * Time of the last accepted buy click, in milliseconds; starting at 0 makes the first click
     * always pass the interval test, since the current time minus 0 is far above 2000.
     */
    private long lastClickTime=0;
    private static final int FAST_CLICK_DELAY_TIME=2000;  //快速点击的时间间隔

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        webView=findViewById(R.id.goodsdetail);
        loadinglayout=findViewById(R.id.loading_layout);
        detaillayout=findViewById(R.id.detail_layout);
        recommend=findViewById(R.id.recommend_layout_menu);
        share=findViewById(R.id.share_layout_menu);
        buy=findViewById(R.id.buy_layout_menu);
        recommendtext=findViewById(R.id.recommend_text);
        sharetext=findViewById(R.id.share_text);
        buytext=findViewById(R.id.buy_text);
        tips=findViewById(R.id.tips);
        desc=findViewById(R.id.desc);
        couponprice=findViewById(R.id.detail_couponrice);
        actualprice=findViewById(R.id.detail_actualprice);
        brokerage=findViewById(R.id.detail_brokerage);
        loadingtext=findViewById(R.id.loading_text);
        recommend.setOnClickListener(this);
        share.setOnClickListener(this);
        buy.setOnClickListener(this);
        // JavaScript and DOM storage are switched on for the item page that getData later loads;
        // no page is loaded here.
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        // The clients are installed before initData runs, so they are in place when the reply
        // loads the item URL.
        webView.setWebViewClient(new DetailWebViewClient());
        webView.setWebChromeClient(new DetailWebViewChromeClient());
        initData();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView's own page history; only when there is no earlier page does
        // the key fall through to the activity's default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.recommend_layout_menu:
                // result is still null while the detail request is pending, so the recommend call
                // is only sent once the goods id is known.
                if (result != null){
                    tips.setText("您的推荐将在推荐列表展示,感谢您的分享");
                    tips.setVisibility(View.VISIBLE);
                    // The goods id is appended directly to the recommend URL with no separator, so
                    // Data.AddRecommend must end ready for the value.
                    String url= Data.AddRecommend(this)+result.getGoodsid();
                    HttpUtil httpUtil=new HttpUtil(url);
                    httpUtil.getData(new HttpUtil.OnDataBackListener() {
                        @Override
                        public void doLogic(String obj) {
                            // The tip is hidden only on success; a failure shows the server's
                            // message as a toast.
                            tips.setVisibility(View.GONE);
                            Toast.makeText(DetailActivity.this,"推荐成功",Toast.LENGTH_LONG).show();

                        }

                        @Override
                        public void onFailure(String obj) {
                            Toast.makeText(DetailActivity.this,obj,Toast.LENGTH_LONG).show();
                        }
                    });

                }else{
                    Toast.makeText(this,"请稍候,正在加载数据...",Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.share_layout_menu:
                // result is put in the extras under RESULT_DATA as a Serializable for
                // ShareGoodsActivity to read.
                Intent intent=new Intent(this,ShareGoodsActivity.class);
                Bundle bundle=new Bundle();
                bundle.putSerializable(RESULT_DATA,result);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.buy_layout_menu:
                // Clicks less than 2000 ms after the last accepted one are ignored: accepted at
                // 10000, ignored at 11500, accepted again at 12100; only accepted clicks move
                // lastClickTime.
                if (System.currentTimeMillis()-lastClickTime>=FAST_CLICK_DELAY_TIME){
                    opentb();
                    lastClickTime=System.currentTimeMillis();
                }
                break;
        }
    }
    /**
     * Reads the request key from the launching intent: goodid wins when both extras are present,
     * content is passed through CommonUtil.Encode before going into the query string, and with
     * neither only an error toast is shown and the loading layout stays up.
     */
    private void initData() {
        Bundle bundle = getIntent().getExtras();
        String goodid = bundle.getString("goodid");
        String content=bundle.getString("content");
        if (goodid!=null){
            getData(Data.GetGoodsDetail(this)+"havetkl=1&goodid="+goodid);
        }else  if (content!=null){
            getData(Data.GetGoodsDetail(this)+"havetkl=1&content="+CommonUtil.Encode(content));
        }else{
            Toast.makeText(this,"不好意思出错啦...",Toast.LENGTH_LONG).show();
        }


    }
    private void getData(String url){
        final HttpUtil httpUtil=new HttpUtil(url);
        httpUtil.getData(new HttpUtil.OnDataBackListener() {
            @Override
            public void doLogic(String obj) {
                Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                // A TypeToken is needed because JsonResult is generic and its ReturnData type
                // argument is erased at runtime; without it Gson could not build result as a
                // ReturnData.
                Type type =new TypeToken<JsonResult<ReturnData>>(){}.getType();
                JsonResult<ReturnData> jsonResult= gson.fromJson( obj, type );
                // The reply must both report success and carry a result before the loading view is
                // swapped for the detail view; a success with no result changes nothing on screen.
                if (jsonResult!=null&&jsonResult.isSuccess()){
                    if (jsonResult!=null&&jsonResult.getResult()!=null){
                        loadinglayout.setVisibility(View.GONE);
                        detaillayout.setVisibility(View.VISIBLE);
                        // Storing result here is what unlocks the recommend and buy buttons.
                        result =jsonResult.getResult();
                        webView.loadUrl(result.getItem_url());
                        desc.setText(result.getDesc());
                        actualprice.setText(result.getActualPrice());
                        couponprice.setText(result.getCouponPrice());
                        brokerage.setText(result.getBrokerage());
                        History h = new History();
                        h.setGoodid(result.getGoodsid());
                        h.setTitle(result.getTitle());
                        h.setCouponPrice(result.getCouponPrice());
                        h.setImgurl(result.getMainPic());
                        h.setActualPrice(result.getActualPrice());
                        h.setMoney(result.getBrokerage());
                        h.setMonthSales(result.getMonthSales());
                        h.setTime(CommonUtil.getDateTime());
                        // saveOrUpdate matches on goodid, so viewing the same product again
                        // updates its existing history row, including the time, instead of adding
                        // a duplicate.
                        h.saveOrUpdate("goodid=?", result.getGoodsid());
                    }
                }else if (jsonResult!=null){
                    loadingtext.setText(jsonResult.getMsg());
                }
            }

            @Override
            public void onFailure(String obj) {
                Toast.makeText(DetailActivity.this,obj,Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * WebView client that keeps links inside this WebView and refuses pages with certificate
     * errors.
     */
    private class DetailWebViewClient extends WebViewClient {// 处理各种通知  请求事件

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The default implementation returns false, so the WebView itself loads any link
            // tapped in the item page.
            return super.shouldOverrideUrlLoading(view, url);

        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancelling stops the load on any certificate error; no error is ever accepted.
            handler.cancel();//拒绝无效的证书
        }


    }

    private class DetailWebViewChromeClient extends WebChromeClient{ //处理Javascript的对话框、网站图标、网站标题以及网页加载进度等

    }

    /**
     * Asks the server to create a text for the current goods id, copies the returned GoodsTkl to
     * the clipboard with the title as its label, then opens the app named by Data.ApkType. The
     * clipboard is set before the launch, so the text is already there when that app starts; a
     * reply with no result does nothing and leaves the tip showing.
     */
    public void opentb(){
        if (result != null){
            tips.setText("正在打开淘宝,请稍候....");
            tips.setVisibility(View.VISIBLE);
            String url= Data.CreateTlj(this)+result.getGoodsid();
            HttpUtil httpUtil=new HttpUtil(url);
            httpUtil.getData(new HttpUtil.OnDataBackListener() {
                @Override
                public void doLogic(String obj) {
                    Gson gson = new Gson();
                    Type type =new TypeToken<JsonResult<ReturnData>>(){}.getType();
                    JsonResult<ReturnData> jsonResult= gson.fromJson( obj, type );
                    if (jsonResult!=null&&jsonResult.getResult()!=null){
                        ReturnData data = jsonResult.getResult();
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(data.getTitle(), data.getGoodsTkl());
                        cm.setPrimaryClip(clip);
                        tips.setVisibility(View.GONE);
                        String packagename= Data.ApkType(DetailActivity.this);
                        // A null package name from Data.ApkType means the app is not available, so
                        // the user is asked to install it instead.
                        if (packagename != null){
                            Intent intent = getPackageManager().getLaunchIntentForPackage(packagename);
                            startActivity(intent);
                        }else{
                            Toast.makeText(DetailActivity.this,"请先安装手机淘宝...",Toast.LENGTH_LONG).show();
                        }

                    }
                }

                @Override
                public void onFailure(String obj) {
                    Toast.makeText(DetailActivity.this,obj,Toast.LENGTH_LONG).show();
                }
            });

        }
        else{
            Toast.makeText(this,"请稍候,正在加载数据...",Toast.LENGTH_LONG).show();
        }
    }
}
