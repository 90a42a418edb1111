package cn.calnevan.thxtb;

import beans.Data;

/**
 * The user agreement and privacy policy, asked for with the "type" and "key" extras.
 */
public class AgreementActivity extends CommonActivity {

    @Override
    protected String pageUrl() {
        return Data.Collect(this, "agreement") + "type=" + getIntent().getStringExtra("type")
                + "&key=" + getIntent().getStringExtra("key");
    }
}
