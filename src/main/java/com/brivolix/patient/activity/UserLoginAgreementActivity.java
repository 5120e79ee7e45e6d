/*
 * Shows the agreement screen: it inflates its layout, writes a fixed title into the header text
 * view and does nothing on clicks.
 */
package com.brivolix.patient.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brivolix.patient.R;

public class UserLoginAgreementActivity extends BaseActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_agreement);
        TextView textView = (TextView) findViewById(R.id.head_layout_tv);
        textView.setText("住院宝协议\t");
        // Runs after setContentView, so the new screen enters right-to-left while the noanim
        // resource is used for the outgoing one.
        overridePendingTransition(R.anim.enter_righttoleft, R.anim.noanim);
    }

    @Override
    public void onClick(View v) {
    }

}
