/*
 * Screens that show one backend text page: onCreate sets layout(), fetches pageUrl() through
 * HttpUtil and writes the answer into page_text. Subclasses change only these two hooks, and both
 * are called inside onCreate.
 */
package cn.calnevan.thxtb;

import Util.HttpUtil;

import android.os.Bundle;
import android.widget.TextView;

import beans.Data;
import beans.JsonResult;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/**
 * Shows a text page from the backend, chosen by the "type" extra (notice); the server's message
 * or the failure replaces it when it can't be had.
 */
public class CommonActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout());
        final TextView page = findViewById(R.id.page_text);
        new HttpUtil(pageUrl()).getData(new HttpUtil.OnDataBackListener() {
            @Override
            public void doLogic(String body) {
                JsonResult<String> jsonResult = new Gson().fromJson(body, new TypeToken<JsonResult<String>>() {
                }.getType());
                if (jsonResult != null) {
                    // A success shows the result string, and otherwise the server's msg. A body
                    // that parses to null leaves the text as the layout set it.
                    page.setText(jsonResult.isSuccess() ? jsonResult.getResult() : jsonResult.getMsg());
                }
            }

            @Override
            public void onFailure(String message) {
                page.setText(message);
            }
        });
    }

    protected int layout() {
        return R.layout.activity_common;
    }

    protected String pageUrl() {
        // A missing "type" extra is appended as the text "null", since string concatenation turns
        // null into it.
        return Data.Collect(this, "page") + "type=" + getIntent().getStringExtra("type");
    }
}
