/*
 * Robolectric tests drive SocialActivity's calculate checks, its percentage option, the company
 * list's hand-back and OrderNextActivity's UnionPay results against TestEnv's server. Every test
 * starts from a logged-in user with an empty stored "qiye" company and drains pending work
 * afterwards, so late replies don't spill into the next test. The statically imported HomeJobsTest
 * helpers open, pick and read the screens. social builds a screen for a city id, ready adds a
 * company and an insurance type, and confirm captures the intent that the result dialog's confirm
 * starts.
 */
package com.norvarex;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.norvarex.bean.Sunbean;
import com.norvarex.ui.home.OrderFinshActivity;
import com.norvarex.ui.home.OrderNextActivity;
import com.norvarex.ui.home.SocialActivity;
import com.norvarex.utils.SafePreference;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norvarex.HomeJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules the Home jobs rest on: SocialActivity's checks and percentage gating, company hand-back, pay results. */
@RunWith(RobolectricTestRunner.class)
public class HomeRulesTest {
    @After
    public void drain() {
        TestEnv.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.grantPermissions();
        TestEnv.loggedInUser();
        // An empty "qiye" means no company is remembered at start; the hand-back test later reads
        // this same key to prove the latest pick was stored.
        SafePreference.save(TestEnv.app(), "qiye", "");
    }

    static SocialActivity social(int city) {
        // setup() runs the whole create-start-resume cycle, so the screen's first requests for
        // this city have been sent when it returns; city 99 is used to reach the not-yet-opened
        // branch.
        return Robolectric.buildActivity(SocialActivity.class, new Intent().putExtra("cityId", city)).setup().get();
    }

    static void toast(String t) {
        // Waits instead of asserting at once, because toasts raised from server replies appear
        // only after the looper has run.
        TestEnv.idleUntil(() -> t.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** 计算 then the dialog's confirm; returns the OrderNextActivity intent. */
    static Intent confirm(SocialActivity s) {
        calc(s).findViewById(R.id.tv_confirm).performClick();
        // getNextStartedActivity removes the intent it returns, so each confirm call sees only the
        // activity started by its own click.
        return shadowOf(s).getNextStartedActivity();
    }

    static SocialActivity ready(int city, String company) {
        SocialActivity s = social(city);
        pick(s, companies(s), company);
        // The company goes in before the insurance type, and idle() lets the type's reply land, so
        // a later calculate passes every check and tests vary only percent and type.
        s.findViewById(R.id.sp_bx).performClick();
        idle();
        return s;
    }

    @Test
    public void calcChecksAndServerRefusals() {
        SocialActivity s = social(1);
        companies(s);
        // The insurance check comes first: opening the company list alone is not enough.
        s.findViewById(R.id.sun).performClick();
        assertEquals("请选择保险", ShadowToast.getTextOfLatestToast());
        s.findViewById(R.id.sp_bx).performClick();
        idle();
        // Start index 5 with end index 2 puts the end before the start, which the time check
        // refuses.
        select(s, R.id.sp_start, 5);
        select(s, R.id.sp_finsh, 2);
        // Resetting here lets the null check below see only dialogs created by the next clicks.
        ShadowDialog.reset();
        s.findViewById(R.id.sun).performClick();
        assertEquals("请选择正确的时间", ShadowToast.getTextOfLatestToast());
        // Equal start and end indices pass the time check, so the company check is reached next.
        select(s, R.id.sp_finsh, 5);
        s.findViewById(R.id.sun).performClick();
        toast("请选择企业");
        // Either no dialog or one without tv_year: the calculation result dialog never opened.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.tv_year) == null);
        // A different start year makes the same month pair invalid again, giving the time toast.
        select(s, R.id.sp_start_year, 1);
        s.findViewById(R.id.sun).performClick();
        assertEquals("请选择正确的时间", ShadowToast.getTextOfLatestToast());
        // A city id the server doesn't serve makes the screen toast and finish itself.
        SocialActivity unknown = social(99);
        toast("该城市暂未开通社保服务");
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void fourthPercentOnlyForPensionWhileOpen() throws Exception {
        SocialActivity s = ready(1, HUAXIA);
        // In city 1, which is open, this click leads to percent 4 and a 60% ratio in the returned
        // bean.
        s.findViewById(R.id.tv_percent).performClick();
        Intent i = confirm(s);
        assertEquals(4, i.getIntExtra("percent", 0));
        assertEquals("60%", ((Sunbean) i.getSerializableExtra("data")).getData().getRatio());
        // Shanghai's window is July, Shenzhen's March: one of them is closed today
        int closed = TestEnv.call("index/get_insurance_info", "cid=2").getAsJsonObject("data").get("is_open").getAsInt() == 0 ? 2 : 4;
        s = ready(closed, HUAXIA);
        s.findViewById(R.id.tv_percent).performClick();
        // In the closed city the same click leaves percent at 1.
        assertEquals(1, confirm(s).getIntExtra("percent", 0));
        s = ready(1, HUAXIA);
        ListView types = ((com.jaredrummler.materialspinner.MaterialSpinner) s.findViewById(R.id.sp_bx)).getListView();
        // Item 0 of the type list is expected to be medical insurance, checked on the next lines.
        types.performItemClick(null, 0, 0);
        idle();
        assertEquals("医疗保险", text(s, R.id.sp_bx));
        // With medical insurance the percent click does not apply: type becomes 1, percent stays 1
        // and the ratio is 100%.
        s.findViewById(R.id.tv_two).performClick();
        s.findViewById(R.id.tv_percent).performClick();
        i = confirm(s);
        assertEquals(1, i.getIntExtra("type", 0));
        assertEquals(1, i.getIntExtra("percent", 0));
        assertEquals("100%", ((Sunbean) i.getSerializableExtra("data")).getData().getRatio());
    }

    @Test
    public void companyHandBackLatestPickWinsAndBackKeepsIt() {
        SocialActivity s = social(1);
        Intent list = companies(s);
        // Two results arrive for the same list intent; only the second must stick.
        pick(s, list, "安心人力资源有限公司");
        pick(s, list, HUAXIA);
        // A later cancel from the list must not clear the company that was already handed back.
        shadowOf(s).receiveResult(list, Activity.RESULT_CANCELED, null);
        assertEquals(HUAXIA, text(s, R.id.sp_qiye));
        assertEquals(HUAXIA, SafePreference.getStr(TestEnv.app(), "qiye"));
        s.findViewById(R.id.sp_bx).performClick();
        idle();
        Intent i = confirm(s);
        // The cid extra carries the chosen company's server id, expected to be 4 for HUAXIA,
        // together with its service contact.
        assertEquals(4, i.getIntExtra("cid", 0));
        assertEquals("刘洋", i.getStringExtra("kefu_name"));
        assertEquals(HUAXIA, ((Sunbean) i.getSerializableExtra("data")).getData().getCompany());
    }

    @Test
    public void payResultsFailAndBackStaySuccessWithSignFinishes() throws Exception {
        // January to February of year Y in city 1 with type 0, cid 1 and percent 1, the same
        // fields SocialActivity would send.
        String form = "start=" + Y + "-1&end=" + Y + "-2&city=1&type=0&cid=1&percent=1";
        // The fee bean is fetched straight from the server, so OrderNextActivity starts as if
        // SocialActivity had opened it.
        Sunbean b = new Gson().fromJson(TestEnv.call("index/get_insurance_fee", "token=" + token() + "&" + form), Sunbean.class);
        OrderNextActivity o = Robolectric.buildActivity(OrderNextActivity.class, new Intent().putExtra("data", b)
                .putExtra("start", Y + "-1").putExtra("end", Y + "-2").putExtra("cityId", 1).putExtra("cid", 1).putExtra("percent", 1))
                .setup().get();
        // Makes the UnionPay assistant's next payment report "fail", which gives the failure toast
        // without any result callback.
        UPPayAssistEx.setNextResult("fail");
        pay(o);
        assertEquals("支付失败！", ShadowToast.getTextOfLatestToast());
        Intent payIntent = new Intent(o, com.unionpay.PayStandInActivity.class);
        // A cancelled result from the pay screen keeps the order screen open for another try.
        shadowOf(o).receiveResult(payIntent, Activity.RESULT_CANCELED, null);
        assertFalse(o.isFinishing());
        // Only RESULT_OK with pay_result "success" and signed result_data finishes the screen and
        // opens OrderFinshActivity.
        shadowOf(o).receiveResult(payIntent, Activity.RESULT_OK, new Intent().putExtra("pay_result", "success")
                .putExtra("result_data", "{\"sign\":\"s\",\"data\":\"d\"}"));
        assertTrue(o.isFinishing());
        assertEquals(OrderFinshActivity.class.getName(), shadowOf(o).getNextStartedActivity().getComponent().getClassName());
        // The new user then has exactly one order on the server.
        assertEquals(1, TestEnv.call("user/get_order", "token=" + token()).getAsJsonObject("data").getAsJsonArray("list").size());
    }
}
