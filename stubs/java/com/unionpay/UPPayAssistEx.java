// Stand-in for the UnionPay payment SDK (com.unionpay), written for this app: billing is not available here, so
// the pay screen (PayStandInActivity) answers unpaid ("cancel") unless a test called setNextResult first.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    private static String nextResult = "cancel";

    /** Test hook: the next startPay answers this ("success", "fail" or "cancel"); then it is back to "cancel". */
    public static synchronized void setNextResult(String result) { nextResult = result; }

    private static synchronized String takeResult() {
        String r = nextResult;
        nextResult = "cancel";
        return r;
    }

    /**
     * spId and sysProvider are ignored; the SDK instead hands tn to the UnionPay payment app or
     * plugin.
     */
    public static void startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        Intent intent = new Intent(activity, PayStandInActivity.class);
        intent.putExtra("tn", tn);
        intent.putExtra("mode", mode);
        intent.putExtra("pay_result", takeResult());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
