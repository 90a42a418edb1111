/*
 * Reuses CommonActivity's fetch-and-show of a text page, but with its own layout holding the agree
 * and refuse buttons. The URL carries no type or key extras. Either button finishes this screen.
 */
package cn.calnevan.thxtb;

import Util.CloseActivityClass;

import android.os.Bundle;
import android.view.View;

import beans.Data;

import model.Agreement;

/**
 * The agreement asked for at launch. Agreeing stores the flag, so later launches skip the check;
 * refusing closes the app.
 */
public class AgreementActivityTwo extends AgreementActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate calls setContentView(layout()), so the buttons can be found only after
        // it.
        super.onCreate(savedInstanceState);
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.refuse).setOnClickListener(this);
    }

    @Override
    protected int layout() {
        return R.layout.activity_agreement;
    }

    @Override
    protected String pageUrl() {
        return Data.Collect(this, "agreement");
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.agree) {
            Agreement agreement = new Agreement();
            agreement.setAgree(true);
            // Each agree saves a new row.
            agreement.save();
        } else {
            // Finishes every activity in CloseActivityClass.activityList and empties the list.
            CloseActivityClass.exitClient();
        }
        finish();
    }
}
