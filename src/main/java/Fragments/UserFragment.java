/*
 * Builds the user page: a set of rows that each open another screen, a sign-in logo and a logout
 * row. The fragment is the click listener for every row, and onClick routes on the view id. At
 * creation it shows the app version. If the local LitePal store holds a Relation row with a Taobao
 * user id, it also shows a signed-in icon and that user's nickname.
 */
package Fragments;

import Util.UpdateHelper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import beans.AuthorizationInfo;
import beans.Data;

import cn.calnevan.thxtb.AgreementActivity;
import cn.calnevan.thxtb.CommonActivity;
import cn.calnevan.thxtb.CourseActivity;
import cn.calnevan.thxtb.HistoryActivity;
import cn.calnevan.thxtb.LoginActivity;
import cn.calnevan.thxtb.R;
import cn.calnevan.thxtb.ShareActivity;
import cn.calnevan.thxtb.SuggestActivity;

import com.huawei.agconnect.auth.AGConnectAuth;

import model.Relation;

import org.litepal.LitePal;

public class UserFragment extends Fragment implements View.OnClickListener {

    private FirstViewModel mViewModel;
    private RelativeLayout userhistory, userupdate, usershare, usernotice, userprivacy, usersuggest;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private ImageView userlogo;
    private TextView updatetext, username;
    private RelativeLayout usingthetutorial, logout;
    AuthorizationInfo data;

    public static UserFragment newInstance() {
        return new UserFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_page, container, false);
        userhistory = view.findViewById(R.id.user_history_layout);
        userupdate = view.findViewById(R.id.user_update_layout);
        usershare = view.findViewById(R.id.user_share_layout);
        usernotice = view.findViewById(R.id.user_notice_layout);
        usersuggest = view.findViewById(R.id.user_suggest_layout);
        userprivacy = view.findViewById(R.id.user_privacy_layout);
        userlogo = view.findViewById(R.id.user_logo);
        usingthetutorial = view.findViewById(R.id.usingthetutorial_layout);
        logout = view.findViewById(R.id.logout_layout);
        updatetext = view.findViewById(R.id.user_update_version);
        username = view.findViewById(R.id.user_name_text);
        // Every row shares this fragment as its listener, so adding a row means adding both a
        // setOnClickListener call here and a case in onClick.
        userhistory.setOnClickListener(this);
        userupdate.setOnClickListener(this);
        usershare.setOnClickListener(this);
        usernotice.setOnClickListener(this);
        // A click on the logo opens the sign-in screen.
        userlogo.setOnClickListener(this);
        usersuggest.setOnClickListener(this);
        userprivacy.setOnClickListener(this);
        usingthetutorial.setOnClickListener(this);
        logout.setOnClickListener(this);
        // The version text comes from Data.getVersionName for the current context.
        updatetext.setText(Data.getVersionName(getContext()));
        // Only the first stored Relation is read. With none stored, or one without a user id, the
        // logo and name keep their layout defaults.
        Relation relation = LitePal.findFirst(Relation.class);
        if (relation != null && relation.getTaobaoUserId() != null) {
            userlogo.setImageDrawable(getResources().getDrawable(R.drawable.login_succeed));
            username.setText(relation.getTaobaoUserNick());
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mViewModel = ViewModelProviders.of(this).get(FirstViewModel.class);
    }

    @Override
    public void onClick(View v) {
        // Each case starts an activity from the fragment's context, except update and logout,
        // which act in place.
        switch (v.getId()) {
            case R.id.user_logo://登录
                // The logo opens the sign-in screen whether or not a user is shown as signed in.
                getContext().startActivity(new Intent(this.getContext(), LoginActivity.class));
                break;
            case R.id.user_history_layout://历史记录
                Intent intent = new Intent(this.getContext(), HistoryActivity.class);
                getContext().startActivity(intent);
                break;
            case R.id.user_update_layout:
                // UpdateHelper is built for this context and asked for the server's version info;
                // what follows is up to that class.
                UpdateHelper updateHelper = new UpdateHelper(getContext(), true);
                updateHelper.getServerVersionInfo();
                break;
            case R.id.user_share_layout://分享
                Intent intent3 = new Intent(this.getContext(), ShareActivity.class);
                getContext().startActivity(intent3);
                break;
            case R.id.user_notice_layout://公告
                Intent intent4 = new Intent(this.getContext(), CommonActivity.class);
                Bundle b = new Bundle();
                // Extras name what the target screen should show: the notice and agreement screens
                // both get type set to notice, and the agreement screen also gets a key.
                b.putString("type", "notice");
                intent4.putExtras(b);
                getContext().startActivity(intent4);
                break;
            case R.id.usingthetutorial_layout://使用教程
                Intent intent1 = new Intent(this.getContext(), CourseActivity.class);
                getContext().startActivity(intent1);
                break;
            case R.id.user_privacy_layout://用户协议与隐私政策
                Intent intent5 = new Intent(this.getContext(), AgreementActivity.class);
                Bundle b1 = new Bundle();
                b1.putString("type", "notice");
                b1.putString("key", "BLANK");
                intent5.putExtras(b1);
                getContext().startActivity(intent5);
                break;
            case R.id.user_suggest_layout://意见与反馈
                Intent intent2 = new Intent(this.getContext(), SuggestActivity.class);
                getContext().startActivity(intent2);
                break;
            case R.id.logout_layout://退出登录
                // Signs the AGConnect user out and shows a toast; the logo and nickname set in
                // onCreateView are not changed here.
                AGConnectAuth.getInstance().signOut();
                Toast.makeText(getContext(), "退出成功", Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }
}
