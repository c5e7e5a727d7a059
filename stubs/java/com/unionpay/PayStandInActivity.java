// Stand-in for the UnionPay pay screen (com.unionpay), written for this app: returns at once RESULT_OK with
// extra pay_result as chosen by UPPayAssistEx.startPay ("cancel" unless a test set another answer).
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PayStandInActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tn and mode are ignored; no order is looked up.
        String result = getIntent().getStringExtra("pay_result");
        setResult(RESULT_OK, new Intent().putExtra("pay_result", result == null ? "cancel" : result));
        finish();
    }
}
