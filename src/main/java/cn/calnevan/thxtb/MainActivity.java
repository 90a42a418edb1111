/*
 * Main screen with a bottom bar of four tabs; clicking a tab swaps the fragment shown in
 * main_container. onCreate binds the bar views and listeners, then init runs once. It checks the
 * local Agreement record, which may lead to a server request and the agreement screen. It then
 * shows the find tab as the starting tab, starts a version check, and fills in a missing
 * relationId for a stored Relation. Tab fragments are created on first use and kept in fields;
 * each switch hides all of them and greys every label in one transaction before showing the chosen
 * one. Leaving by back key needs two presses within 2000 ms.
 */
package cn.calnevan.thxtb;

import Fragments.BoutiqueFragment;
import Fragments.FindFragment;
import Fragments.HistoryFragment;
import Fragments.StoreFragment;
import Fragments.UserFragment;

import Util.CloseActivityClass;
import Util.CommonUtil;
import Util.HttpUtil;
import Util.UpdateHelper;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import beans.Data;
import beans.JsonResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import model.Agreement;
import model.Relation;

import org.litepal.LitePal;

public class MainActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Each fragment field stays null until its tab is first chosen and then holds the one instance
     * for the activity's life; hideFragment and the init methods rely on null meaning "not added
     * yet".
     */
    private HistoryFragment historyFragment;
    LinearLayout store;
    LinearLayout find;
    LinearLayout boutique;
    LinearLayout user;
    String content;
    private StoreFragment storeFragment;
    private FindFragment findFragment;
    private BoutiqueFragment boutiqueFragment;
    private UserFragment userFragment;
    TextView storetext;
    TextView findtext;
    TextView boutiquetext;
    TextView usertext;
    //点击两次退出系统
    private long exitTime = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CloseActivityClass.activityList.add(this);
        setContentView(R.layout.activity_main);
        store=findViewById(R.id.store_layout_menu);
        find=findViewById(R.id.find_layout_menu);
        boutique=findViewById(R.id.boutique_layout_menu);
        user=findViewById(R.id.user_layout_menu);
        storetext=findViewById(R.id.store_menu_text);
        findtext=findViewById(R.id.find_menu_text);
        boutiquetext=findViewById(R.id.boutique_menu_text);
        usertext=findViewById(R.id.user_menu_text);

        store.setOnClickListener(this);
        find.setOnClickListener(this);
        boutique.setOnClickListener(this);
        user.setOnClickListener(this);
        // init runs after the labels and listeners are bound, because initFindFragment inside it
        // colours findtext and hideFragment touches all four labels, which would still be null if
        // init came earlier.
        init();
        // 检测权限,需要保存文件到本地
        CommonUtil.verifyStoragePermissions(this);
    }

    private void init() {
        // 判断隐私协议是否需要弹出
        showAgreementActivity();
        //初始化发现Fragment
        initFindFragment();
        UpdateHelper update = new UpdateHelper(this, false);
        update.getServerVersionInfo();
        //淘宝key
        initTaoBaoRelation();
    }

    private void showAgreementActivity() {
        // 首先查询本地数据库是否有内容
        Agreement agreement = LitePal.findFirst(Agreement.class);
        // A missing row and a row with agree false are handled alike: the server is asked again on
        // each launch in that state.
        if (agreement == null || !agreement.isAgree()) {
            // 本地数据库中未保存同意标志
            HttpUtil http = new HttpUtil(Data.Collect(this, "PrivacySwitch"));
            // 请求是否需要开启隐私协议
            http.getData(new HttpUtil.OnDataBackListener() {
                @Override
                public void doLogic(String s1) {
                    // Only the code is read from the answer; a null parse result or any code other
                    // than 0 and 1 stores nothing, so the check repeats next launch.
                    JsonResult<String> jsonResult = new Gson().fromJson(s1, new TypeToken<JsonResult>() {
                    }.getType());
                    if (jsonResult != null && jsonResult.getCode() == 1) {
                        // Code 1 opens the agreement screen on top of this one and saves nothing
                        // here.
                        Intent intent = new Intent(MainActivity.this, AgreementActivityTwo.class);
                        startActivity(intent);
                    } else if (jsonResult != null && jsonResult.getCode() == 0) {
                        // 关闭隐私协议
                        Agreement agreement1 = new Agreement();
                        agreement1.setAgree(true);
                        // When no row existed before, this saved row makes findFirst return agree
                        // true on the next launch, so the request is skipped.
                        agreement1.save();
                    }
                }

                @Override
                public void onFailure(String e) {

                }
            });
        }
    }

    private void initTaoBaoRelation() {
        //淘宝登录过但尚未取得relationId时，按taobaoUserId向服务器查询并更新本地记录
        Relation relation = LitePal.findFirst(Relation.class);
        // Runs only for a stored Relation that has a taobaoUserId but no relationId yet; no row,
        // or a row that already has a relationId, makes no request.
        if (relation != null && relation.getTaobaoUserId()!=null && relation.getRelationId()==null) {
            // The user id is appended directly after the string Data.Collect returns, so that
            // string must end where a query parameter can follow.
            HttpUtil http = new HttpUtil(Data.Collect(this, "getuserinfo") + "userid=" + relation.getTaobaoUserId());
            //  忽略错误
            http.getData(new HttpUtil.OnDataBackListener() {
                @Override
                public void doLogic(String s1) {
                    JsonResult<Relation> jsonResult = new Gson().fromJson(s1, new TypeToken<JsonResult<Relation>>() {
                    }.getType());
                    if (jsonResult != null && jsonResult.getResult() != null) {
                        Relation relation1 = jsonResult.getResult();
                        // saveOrUpdate updates every row whose taobaoUserId matches the one in the
                        // answer, or inserts the answer as a new row if none match; the key comes
                        // from the server's Relation, not the local one.
                        relation1.saveOrUpdate("taobaoUserId=?", relation1.getTaobaoUserId());
                    }
                }

                @Override
                public void onFailure(String e) {
                }
            });
        }
    }

    //监听back键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exit();
            // Super is not called for the back key, so the default back handling in
            // Activity.onKeyDown does not run and exit() alone decides whether to leave.
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    //菜单、返回键响应
    public void exit() {
        // Because exitTime starts at 0, the first press always shows the toast. Example: a press
        // at t = 10000 ms sets exitTime to 10000; a second press at 11500 gives 1500, which is not
        // over 2000, so the app closes; a press at 12500 instead would toast again and restart the
        // window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(MainActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            // finish() alone would close only this activity; System.exit(0) then ends the whole
            // process.
            System.exit(0);
        }
    }

    @Override
    public void onClick(View view) {
        // Ids other than the four tab layouts match no case and change nothing.
        switch (view.getId()){
            case R.id.store_layout_menu:
                initStoreFragment();
                break;
            case R.id.find_layout_menu:
                initFindFragment();
                break;
            case R.id.boutique_layout_menu:
                initBoutiqueFragment();
                break;
            case R.id.user_layout_menu:
                initUserFragment();
                break;
        }
    }
    private void initStoreFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The fragment is added to main_container only on its first selection; later selections
        // reuse the same instance, so its state survives tab switches.
        if (storeFragment == null) {
            storeFragment = new StoreFragment();
            fragmentTransaction.add(R.id.main_container, storeFragment);
        }
        // hideFragment also queues a hide for a fragment just added above, since the field is
        // already set; the show() queued after it in the same transaction runs later, so the
        // fragment ends up visible. The red label is likewise set only after hideFragment has
        // greyed all four.
        hideFragment(fragmentTransaction);
        storetext.setTextColor(getResources().getColor(R.color.red1));
        fragmentTransaction.show(storeFragment);
        fragmentTransaction.commit();
    }
    private void initFindFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // This is also the tab init() shows at startup, so on that first call the field is null
        // and the find fragment is added here.
        if (findFragment == null) {
            findFragment = new FindFragment();
            fragmentTransaction.add(R.id.main_container, findFragment);
        }
        hideFragment(fragmentTransaction);
        findtext.setTextColor(getResources().getColor(R.color.red1));
        fragmentTransaction.show(findFragment);
        fragmentTransaction.commit();
    }

    private void initBoutiqueFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Same order as initStoreFragment: add once, hide all and grey the labels, colour this
        // label, then show.
        if (boutiqueFragment == null) {
            boutiqueFragment = new BoutiqueFragment();
            fragmentTransaction.add(R.id.main_container, boutiqueFragment);
        }
        hideFragment(fragmentTransaction);
        boutiquetext.setTextColor(getResources().getColor(R.color.red1));
        fragmentTransaction.show(boutiqueFragment);
        fragmentTransaction.commit();

    }

    private void initUserFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (userFragment == null) {
            userFragment = new UserFragment();
            fragmentTransaction.add(R.id.main_container, userFragment);
        }
        hideFragment(fragmentTransaction);
        usertext.setTextColor(getResources().getColor(R.color.red1));
        fragmentTransaction.show(userFragment);
        fragmentTransaction.commit();
    }
    private void initHistoryFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        if (historyFragment == null) {
            historyFragment = new HistoryFragment();
            fragmentTransaction.add(R.id.main_container, historyFragment);
        }
        hideFragment(fragmentTransaction);
        // The history fragment has no label of its own in the bar, so the user label is the one
        // highlighted.
        usertext.setTextColor(getResources().getColor(R.color.red1));
        fragmentTransaction.show(historyFragment);
        fragmentTransaction.commit();
    }
    /**
     * Queues hide() for each fragment created so far and greys all four labels, so only the label
     * a caller colours afterwards stays red. Null fields are skipped because those fragments were
     * never added.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (storeFragment != null) {
            transaction.hide(storeFragment);
        }
        if (findFragment != null) {
            transaction.hide(findFragment);
        }
        if (boutiqueFragment != null) {
            transaction.hide(boutiqueFragment);
        }
        if (userFragment != null) {
            transaction.hide(userFragment);
        }
        if (historyFragment != null) {
            transaction.hide(historyFragment);
        }
        storetext.setTextColor(getResources().getColor(R.color.gray1));
        findtext.setTextColor(getResources().getColor(R.color.gray1));
        boutiquetext.setTextColor(getResources().getColor(R.color.gray1));
        usertext.setTextColor(getResources().getColor(R.color.gray1));
    }
}
