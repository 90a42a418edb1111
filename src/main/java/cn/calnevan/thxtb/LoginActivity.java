/*
 * Signs a user in with a phone number and SMS code through the AGConnect auth library. Tapping the
 * code button checks the number, starts a countdown on that button and requests a code for the
 * number under country code 86. Tapping login builds a credential from the number and the typed
 * code and passes it to signIn, which finishes the activity on success. The interval field sets
 * both the countdown length and the send interval given to the library.
 */
package cn.calnevan.thxtb;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.huawei.agconnect.auth.AGConnectAuth;
import com.huawei.agconnect.auth.AGConnectAuthCredential;
import com.huawei.agconnect.auth.PhoneAuthProvider;
import com.huawei.agconnect.auth.SignInResult;
import com.huawei.agconnect.auth.VerifyCodeResult;
import com.huawei.agconnect.auth.VerifyCodeSettings;
import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hmf.tasks.TaskExecutors;

import java.util.Locale;

public class LoginActivity  extends AppCompatActivity implements View.OnClickListener{
    Button login;
    TextView getVerificationCode ;
    EditText verificationCode;
    EditText  phoneNumber;
    /**
     * Seconds between code requests; used both as the countdown length (30 × 1000 ms) and as the
     * library's sendInterval, so the button reopens when a new code can be sent.
     */
    int interval =30;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        login=findViewById(R.id.login);
        getVerificationCode=findViewById(R.id.get_verification_code);
        verificationCode=findViewById(R.id.verification_code);
        phoneNumber=findViewById(R.id.phone_number);
        login.setOnClickListener(this);
        getVerificationCode.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int i = view.getId();
        // The phone text is used untrimmed, so a space counts toward its length; the code is
        // trimmed before the empty check.
        String phone=phoneNumber.getText().toString();
        String code=verificationCode.getText().toString().trim();
        if (i == R.id.get_verification_code) {
            // Only the length is checked: any 11-character input passes, and the country code is
            // always 86.
            if(phone!=null&&phone.length()==11) {//手机号验证
                //倒计时实现
                CountDownTimerUtils countDownTimerUtils=new CountDownTimerUtils(getVerificationCode,interval*1000,1000);
                countDownTimerUtils.start();
                VerifyCodeSettings settings = VerifyCodeSettings.newBuilder()
                        .action(VerifyCodeSettings.ACTION_REGISTER_LOGIN)
                        .sendInterval(interval)
                        .locale(Locale.SIMPLIFIED_CHINESE)
                        .build();
                Task<VerifyCodeResult> task = PhoneAuthProvider.requestVerifyCode("86", phone, settings);
                task.addOnSuccessListener(TaskExecutors.uiThread(), new OnSuccessListener<VerifyCodeResult>() {
                    @Override
                    public void onSuccess(VerifyCodeResult verifyCodeResult) {

                    }
                }).addOnFailureListener(TaskExecutors.uiThread(), new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Toast.makeText(LoginActivity.this,"requestVerifyCode fail:"+e,Toast.LENGTH_SHORT).show();
                    }
                });
            } else{
                Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            }

        } else if (i == R.id.login) {
                if(phone!=null&&phone.length()==11) {
                    if (code==null||code.isEmpty()){
                        Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
                    }else{
                        // The password argument is null because only the SMS code verifies this
                        // credential.
                        AGConnectAuthCredential credential = PhoneAuthProvider.credentialWithVerifyCode("86", phone, null, code);
                        signIn(credential);
                    }
                }else{
                    Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                }
        }
    }
    private void signIn(AGConnectAuthCredential credential) {
        // On success a toast is shown and the activity closes; any failure is shown as a
        // wrong-code message, whatever its cause.
        AGConnectAuth.getInstance().signIn(credential)
                .addOnSuccessListener(new OnSuccessListener<SignInResult>() {
                    @Override
                    public void onSuccess(SignInResult signInResult) {
                        Toast.makeText(LoginActivity.this,"登录成功",Toast.LENGTH_SHORT).show();
                        LoginActivity.this.finish();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Toast.makeText(LoginActivity.this,"验证码有误，请重新输入！",Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Countdown that locks the given TextView and shows the remaining seconds on each tick, then
     * restores its text, background and clickability when time runs out.
     */
    public class CountDownTimerUtils extends CountDownTimer {
        private TextView mTextView;
        /**
         * @param mTextView     要倒计时的控件
         * @param millisInFuture    总时长
         * @param countDownInterval 间隔时间
         */
        public CountDownTimerUtils(TextView mTextView,long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.mTextView = mTextView;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Making it unclickable on every tick keeps the user from requesting another code
            // during the countdown.
            mTextView.setClickable(false);//设置不可点击
            // Integer division drops the fraction: 29,800 ms left shows as 29s.
            mTextView.setText(millisUntilFinished / 1000 + "s后重新获取");//设置倒计时时间
        //设置按钮为灰色，这时是不能点击的
            mTextView.setBackgroundResource(R.color.gray6);
        }

        @Override
        public void onFinish() {
             // Restores the label and clickability so a new code can be requested, and the
             // background is reset to the normal login drawable.
             mTextView.setText("重新获取");
             mTextView.setClickable(true);//重新获得点击
             //还原背景色
             mTextView.setBackgroundResource(R.drawable.login_background);
        }
    }

}
