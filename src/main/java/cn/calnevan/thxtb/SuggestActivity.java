/*
 * Sends user feedback to the server: the feedback text and a contact are each passed through
 * CommonUtil.Encode and appended as content and contact query parameters to the address that
 * Data.Collect builds for the tag "suggest", then fetched with HttpUtil. On a reply the form
 * layout is hidden and the success layout shown; on failure the failure string is shown as a long
 * toast.
 */
package cn.calnevan.thxtb;

import Util.CommonUtil;
import Util.HttpUtil;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import beans.Data;

public class SuggestActivity extends AppCompatActivity implements View.OnClickListener {

    LinearLayout suggest, suggestsuccess;
    EditText suggestext, suggestcontact;
    Button submit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suggest);
        suggest = findViewById(R.id.suggest_layout);
        suggestsuccess = findViewById(R.id.suggest_succee_layout);
        suggestext = findViewById(R.id.suggest_text);
        suggestcontact = findViewById(R.id.suggest_contact);
        submit = findViewById(R.id.submit);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.submit:
                // No check stops empty fields, so an empty form still sends both parameters.
                String content = CommonUtil.Encode(suggestext.getText().toString());
                String contact = CommonUtil.Encode(suggestcontact.getText().toString());
                String url = Data.Collect(SuggestActivity.this, "suggest") + "&content=" + content + "&contact=" + contact;
                HttpUtil httpUtil = new HttpUtil(url);
                // doLogic ignores the response body, so any reply at all switches to the success
                // layout.
                httpUtil.getData(new HttpUtil.OnDataBackListener() {

                    @Override
                    public void doLogic(String response) {
                        suggest.setVisibility(View.GONE);
                        suggestsuccess.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailure(String failure) {
                        Toast.makeText(SuggestActivity.this, failure, Toast.LENGTH_LONG).show();
                    }
                });
                break;
        }
    }
}
