/*
 * Runs the home tab's jobs end to end under Robolectric with a logged-in user: picking a city,
 * choosing an insurance company and months, checking the calculated figures against the server's
 * own answer, paying an order, and paging through messages. setUp fixes the starting state: no
 * saved company and Beijing with city id 1. The shared helpers follow started intents into new
 * Activities, hand results back with receiveResult, and poll the main looper until the
 * asynchronous screens have loaded.
 */
package com.norvarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvarex.ui.MainActivity;
import com.norvarex.ui.fragment.HomeFragment;
import com.norvarex.ui.home.AddressActivity;
import com.norvarex.ui.home.ListQiyeActivity;
import com.norvarex.ui.home.MessageActivity;
import com.norvarex.ui.home.OrderFinshActivity;
import com.norvarex.ui.home.OrderNextActivity;
import com.norvarex.ui.home.SocialActivity;
import com.norvarex.utils.SafePreference;
import com.unionpay.PayStandInActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home tab jobs as a user runs them: city, insurance calculation, order and payment, messages. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * The current year. Expected month ranges and fee queries are built from it, so the test does
     * not depend on a fixed date.
     */
    static final int Y = Calendar.getInstance().get(Calendar.YEAR);
    static final String HUAXIA = "华夏企业管理有限公司";

    @After
    public void drain() {
        TestEnv.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.grantPermissions();
        TestEnv.loggedInUser();
        // An empty "qiye" means no company is preselected. City id 1 reaches SocialActivity as the
        // "cityId" extra.
        SafePreference.save(TestEnv.app(), "qiye", "");
        SafePreference.saveCity(TestEnv.app(), "北京市");
        SafePreference.saveCityId(TestEnv.app(), 1);
    }

    static String token() {
        return SafePreference.getToken(TestEnv.app());
    }

    static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        // Unlike the account tests' helper, this does not check for null, so a missing intent
        // fails with a NullPointerException.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    static View home(MainActivity m) {
        TestEnv.settle();
        // The fragments exist only after the main screen has settled, so a lookup before that
        // would find no home tab.
        for (Fragment f : m.getSupportFragmentManager().getFragments()) if (f instanceof HomeFragment) return f.getView();
        throw new AssertionError("no home tab");
    }

    static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void idle() {
        // Runs the main-looper work that falls due within the next 200 ms of simulated time, such
        // as layout passes and posted callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static void select(Activity a, int id, int pos) {
        ((Spinner) a.findViewById(id)).setSelection(pos);
        // Idling after a selection lets the Spinner's selection listener run before the next step.
        idle();
    }

    /** Waits for SocialActivity's insurance info and companies, then taps the company row; returns the list's intent. */
    static Intent companies(final SocialActivity s) {
        // Taps the company row on every poll until it starts an Activity and the description text
        // has loaded. A non-empty description shows the insurance info has arrived.
        TestEnv.idleUntil(() -> {
            s.findViewById(R.id.sp_qiye).performClick();
            return shadowOf(s).peekNextStartedActivity() != null && !text(s, R.id.tv_description).isEmpty();
        });
        idle();
        Intent i = shadowOf(s).getNextStartedActivity();
        while (shadowOf(s).getNextStartedActivity() != null) ;
        return i;
    }

    static RecyclerView.ViewHolder holder(RecyclerView rv, int p) {
        // Scrolling and then idling lays the row out, so findViewHolderForAdapterPosition can find
        // it.
        rv.scrollToPosition(p);
        idle();
        return rv.findViewHolderForAdapterPosition(p);
    }

    /** Taps the named company in ListQiyeActivity and hands its result back to SocialActivity. */
    static ListQiyeActivity pick(SocialActivity s, Intent list, String name) {
        ListQiyeActivity l = Robolectric.buildActivity(ListQiyeActivity.class, list).setup().get();
        RecyclerView rv = (RecyclerView) l.findViewById(R.id.recyclerView);
        int p = 0;
        while (!text(holder(rv, p).itemView, R.id.tv_name).equals(name)) p++;
        holder(rv, p).itemView.performClick();
        assertTrue(l.isFinishing());
        // Delivers the list's result code and intent to SocialActivity's onActivityResult,
        // standing in for the system's return path.
        shadowOf(s).receiveResult(list, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        return l;
    }

    static Dialog calc(SocialActivity s) {
        // Reset so an earlier dialog cannot be mistaken for the one opened by this tap. The wait
        // requires the dialog that has tv_year, which is the result dialog.
        ShadowDialog.reset();
        s.findViewById(R.id.sun).performClick();
        TestEnv.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_year) != null);
        return ShadowDialog.getLatestDialog();
    }

    static JsonObject fee(String form) throws Exception {
        // Asks the server directly for the figures the screens should show, so expected values are
        // never hard-coded.
        return TestEnv.call("index/get_insurance_fee", "token=" + token() + "&" + form).getAsJsonObject("data");
    }

    /** Pension this year's March to next year's February at 80% with 华夏, from Home to the result dialog's confirm. */
    static OrderNextActivity toOrderNext() {
        MainActivity m = main();
        home(m).findViewById(R.id.ll_social).performClick();
        SocialActivity s = next(m, SocialActivity.class);
        pick(s, companies(s), HUAXIA);
        // The sp_bx tap picks 养老保险, tv_two shows as 80% on the order screen, and the three
        // selections at positions 2, 1 and 1 give the March to February range.
        s.findViewById(R.id.sp_bx).performClick();
        idle();
        s.findViewById(R.id.tv_two).performClick();
        select(s, R.id.sp_start, 2);
        select(s, R.id.sp_finsh_year, 1);
        select(s, R.id.sp_finsh, 1);
        calc(s).findViewById(R.id.tv_confirm).performClick();
        return next(s, OrderNextActivity.class);
    }

    @Test
    public void cityPickIsSavedAndShownOnHome() {
        // With no saved city the home tab shows the "选择城市" prompt.
        SafePreference.saveCity(TestEnv.app(), "");
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View h = home(mc.get());
        assertEquals("选择城市", text(h, R.id.tv_city));
        h.findViewById(R.id.tv_city).performClick();
        // Pausing and stopping the main screen here lets the later restart and resume reload the
        // city, as it would after returning from the picker.
        mc.pause().stop();
        AddressActivity a = next(mc.get(), AddressActivity.class);
        final ListView lv = (ListView) a.findViewById(R.id.listview);
        TestEnv.idleUntil(() -> lv.getAdapter() != null);
        assertEquals(4, lv.getAdapter().getCount());
        assertEquals("上海市", lv.getAdapter().getItem(1));
        shadowOf(lv).performItemClick(1);
        assertTrue(a.isFinishing());
        assertEquals("上海市", SafePreference.getCity(TestEnv.app()));
        // Picking row 1, "上海市", saves both its name and id 2, and the home tab shows the name once
        // it resumes.
        assertEquals(2, SafePreference.getCityId(TestEnv.app()));
        mc.restart().start().resume();
        assertEquals("上海市", text(h, R.id.tv_city));
    }

    @Test
    public void insuranceCalculationOpensOrderWithServerFigures() throws Exception {
        MainActivity m = main();
        home(m).findViewById(R.id.ll_social).performClick();
        Intent si = shadowOf(m).getNextStartedActivity();
        // The city id 1 saved in setUp is passed on to SocialActivity.
        assertEquals(1, si.getIntExtra("cityId", 0));
        SocialActivity s = Robolectric.buildActivity(SocialActivity.class, si).setup().get();
        Intent li = companies(s);
        assertEquals("5360.00", text(s, R.id.tv_yaolaobase));
        assertEquals("3613.00", text(s, R.id.tv_yaolaobasetwo));
        assertTrue(text(s, R.id.tv_description).startsWith("北京市灵活就业人员"));
        assertEquals("缴费时间01-01-12-31之间可以选择60%", text(s, R.id.tv_percent_time));
        // the list: pinyin order under letter sections, and the side bar jumps to a letter
        ListQiyeActivity l = Robolectric.buildActivity(ListQiyeActivity.class, li).setup().get();
        RecyclerView rv = (RecyclerView) l.findViewById(R.id.recyclerView);
        idle();
        assertEquals("A", text(rv.getChildAt(0), R.id.tv_letter));
        assertEquals("安心人力资源有限公司", text(rv.getChildAt(0), R.id.tv_name));
        assertEquals("博远企业服务有限公司", text(rv.getChildAt(1), R.id.tv_name));
        View bar = l.findViewById(R.id.sideBar);
        // Aims at the middle of slot 25 of 27. SideBar computes 25.5 / 27 * 27 = 25.5, which
        // truncates to 25, giving "Z".
        float y = bar.getHeight() * 25.5f / 27;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        idle();
        assertEquals("Z", text(l, R.id.dialog));
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        // The jump scrolled the list. Position 6 is the first "Z" company, so its row shows the
        // "Z" header.
        assertTrue(lm.findFirstVisibleItemPosition() > 0);
        assertEquals("众联社保服务有限公司", text(rv.findViewHolderForAdapterPosition(6).itemView, R.id.tv_name));
        assertEquals("Z", text(rv.findViewHolderForAdapterPosition(6).itemView, R.id.tv_letter));
        pick(s, li, HUAXIA);
        assertEquals(HUAXIA, text(s, R.id.sp_qiye));
        assertEquals("刘洋", text(s, R.id.kefu_name));
        assertEquals("02065550104", text(s, R.id.kefu_number));
        // Choosing a company also fills in the service contact and saves the company name under
        // "qiye".
        assertEquals(HUAXIA, SafePreference.getStr(TestEnv.app(), "qiye"));
        // type, months and percentage, then 计算
        s.findViewById(R.id.sp_bx).performClick();
        idle();
        assertEquals("养老保险", text(s, R.id.sp_bx));
        s.findViewById(R.id.tv_two).performClick();
        select(s, R.id.sp_start, 2);
        select(s, R.id.sp_finsh_year, 1);
        select(s, R.id.sp_finsh, 1);
        Dialog d = calc(s);
        // Mirrors the selections: March this year to February next year, which is 12 months
        // counting both ends.
        JsonObject f = fee("start=" + Y + "-3&end=" + (Y + 1) + "-2&city=1&type=0&cid=4&percent=2");
        assertEquals("参保月份：12个月", text(d.getWindow().getDecorView(), R.id.tv_start_end));
        assertEquals("参保年份：" + Y + "年3月至" + (Y + 1) + "年2月", text(d.getWindow().getDecorView(), R.id.tv_year));
        // The dialog's range must match the server's own month string for the same query.
        assertEquals(f.get("month").getAsString(), Y + "年3月至" + (Y + 1) + "年2月");
        d.findViewById(R.id.tv_confirm).performClick();
        OrderNextActivity o = next(s, OrderNextActivity.class);
        assertEquals(HUAXIA, text(o, R.id.tv_qiye));
        assertEquals("80%", text(o, R.id.tv_bili));
        assertEquals(f.get("base").getAsString(), text(o, R.id.tv_jishu));
        assertEquals("总金额" + f.get("total").getAsString() + "元", text(o, R.id.tv_allmoney));
        assertEquals("刘洋", text(o, R.id.kefu_name));
        RecyclerView rows = (RecyclerView) o.findViewById(R.id.rv_list);
        // The order screen lists one row per entry in the server's fee array.
        assertEquals(f.getAsJsonArray("fee").size(), rows.getAdapter().getItemCount());
    }

    @Test
    public void payUnpaidStaysThenPaidFinishesAndGoesHome() throws Exception {
        OrderNextActivity o = toOrderNext();
        o.findViewById(R.id.kefu_number).performClick();
        Intent dial = shadowOf(o).getNextStartedActivity();
        // Tapping the number opens the dialler with a tel: URI, without placing a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02065550104", dial.getDataString());
        pay(o);
        // The first payment is cancelled. The screen stays open, but the order already exists on
        // the server with the chosen company and 80% ratio.
        assertEquals("用户取消了支付", ShadowToast.getTextOfLatestToast());
        assertFalse(o.isFinishing());
        JsonArray orders = TestEnv.call("user/get_order", "token=" + token()).getAsJsonObject("data").getAsJsonArray("list");
        assertEquals(1, orders.size());
        assertEquals(HUAXIA, orders.get(0).getAsJsonObject().get("cid").getAsString());
        assertEquals("80%", orders.get(0).getAsJsonObject().get("pay_ratio").getAsString());
        // The next payment succeeds, which closes the order screen and opens the finished screen.
        // Its home button starts MainActivity and closes the finished screen.
        UPPayAssistEx.setNextResult("success");
        pay(o);
        assertTrue(o.isFinishing());
        OrderFinshActivity done = next(o, OrderFinshActivity.class);
        done.findViewById(R.id.gohome).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(done).getNextStartedActivity().getComponent().getClassName());
        assertTrue(done.isFinishing());
    }

    /** Taps pay, runs the UnionPay stand-in's screen and hands its answer back. */
    static void pay(OrderNextActivity o) {
        o.findViewById(R.id.pay_next).performClick();
        // Payment opens PayStandInActivity asynchronously, so the helper waits for the intent
        // before building that screen and returning its result.
        TestEnv.idleUntil(() -> shadowOf(o).peekNextStartedActivity() != null);
        Intent i = shadowOf(o).getNextStartedActivity();
        assertEquals(PayStandInActivity.class.getName(), i.getComponent().getClassName());
        PayStandInActivity p = Robolectric.buildActivity(PayStandInActivity.class, i).setup().get();
        shadowOf(o).receiveResult(i, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
    }

    static void drag(View v, float from, float to) {
        long t = SystemClock.uptimeMillis();
        // A down event, five moves spaced 10 ms apart and an up event at 60 ms. With from=300 and
        // to=100, the first move is at 300 - 200 / 5 = 260, so the finger travels upward.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
        for (int k = 1; k <= 5; k++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 100, from + (to - from) * k / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 100, to, 0));
        idle();
    }

    static MessageActivity messages() {
        MainActivity m = main();
        home(m).findViewById(R.id.ll_message).performClick();
        return next(m, MessageActivity.class);
    }

    @Test
    public void messagesNewestFirstInPagesOfTenThenMarkedRead() throws Exception {
        String no = null;
        // Each of the ten orders adds a message. With the account's welcome message that makes
        // eleven, one more than the first page holds.
        for (int k = 0; k < 10; k++)
            no = TestEnv.call("index/order_insurance", "token=" + token() + "&start=" + Y + "-1&end=" + Y + "-1&city=1&type=0&cid=1&percent=1")
                    .getAsJsonObject("data").get("order_no").getAsString();
        MessageActivity a = messages();
        final RecyclerView rv = (RecyclerView) a.findViewById(R.id.rv_messagelist);
        TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 10);
        idle();
        // Newest first, so the top row names the last order placed.
        assertTrue(text(rv.getChildAt(0), R.id.tv_content).contains(no));
        // Opening the list marks messages read on the server. The poll reads up to 20 messages and
        // waits until every one has is_read 1.
        TestEnv.idleUntil(() -> {
            for (com.google.gson.JsonElement e : TestEnv.call("user/get_message", "token=" + token() + "&limit=20")
                    .getAsJsonObject("data").getAsJsonArray("list"))
                if (e.getAsJsonObject().get("is_read").getAsInt() != 1) return false;
            return true;
        });
        View layout = a.findViewById(R.id.refreshLayout);
        // Swipes up at most ten times, stopping as soon as the second page has loaded.
        for (int k = 0; k < 10 && rv.getAdapter().getItemCount() == 10; k++) drag(layout, 300, 100);
        TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 11);
        // The eleventh item, at index 10, is the oldest message, and the empty-state image stays
        // hidden.
        assertEquals("欢迎加入", text(holder(rv, 10).itemView, R.id.tv_title));
        assertEquals(View.GONE, a.findViewById(R.id.im_nodata).getVisibility());
    }

    @Test
    public void messagesNoneShowsEmptyImage() throws Exception {
        // Edits the server's private state by reflection: it finds the user behind the current
        // token in "tokens" and empties that user's message list. It holds the server's monitor
        // while doing so.
        synchronized (TestEnv.server) {
            Field f = TestEnv.server.getClass().getDeclaredField("tokens");
            f.setAccessible(true);
            Object user = ((Map<?, ?>) f.get(TestEnv.server)).get(token());
            Field msgs = user.getClass().getDeclaredField("messages");
            msgs.setAccessible(true);
            ((List<?>) msgs.get(user)).clear();
        }
        final MessageActivity a = messages();
        // With no messages the empty image shows and the list itself is hidden.
        TestEnv.idleUntil(() -> a.findViewById(R.id.im_nodata).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(R.id.rv_messagelist).getVisibility());
    }
}
