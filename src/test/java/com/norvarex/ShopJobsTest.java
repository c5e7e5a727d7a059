/*
 * Drives the points-shop screens end to end under Robolectric against the local server from
 * TestEnv, and checks each screen against what the HTTP API returns. A test builds MainActivity or
 * a screen reached from it, then taps views. It waits with TestEnv.idleUntil for replies to be
 * rendered and follows every started Intent with next(), which takes launches in order. The static
 * helpers are package-visible and imported by ShopRulesTest, so a change to their waits or
 * assertions affects both classes. Tests that need a user register a fresh one, and setUp empties
 * the CONFIG preferences so earlier writes are gone.
 */
package com.norvarex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norvarex.sing.AppConfig;
import com.norvarex.ui.MainActivity;
import com.norvarex.ui.fragment.GoodsFragment;
import com.norvarex.ui.fragment.MineFragment;
import com.norvarex.ui.goods.BuyActivity;
import com.norvarex.ui.goods.GoodsDetailActivity;
import com.norvarex.ui.mine.AddAddressActivity;
import com.norvarex.ui.mine.ExchangeActivity;
import com.norvarex.ui.mine.MyAddressActivity;
import com.norvarex.ui.mine.MyfenActivity;
import com.norvarex.utils.SafePreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Points shop jobs from the launcher: goods tab, exchange, addresses, exchange records, points records. */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {
    /**
     * Runs whatever the main looper still has queued, so late replies are handled before teardown.
     */
    @After
    public void drain() {
        TestEnv.settle();
    }

    @Before
    public void setUp() {
        // Calling into TestEnv first runs its static block, which starts the server and sets
        // app.host, before AppConfig is touched on the next line.
        TestEnv.grantPermissions();
        // Empties the app's CONFIG preferences so values written by an earlier test are gone.
        TestEnv.app().getSharedPreferences(AppConfig.CONFIG, 0).edit().clear().commit();
    }

    // ---- helpers shared with ShopRulesTest
    static JsonObject data(String api, String form) throws Exception {
        // Returns the reply's data object; Gson gives null when the reply has no data member.
        return TestEnv.call(api, form).getAsJsonObject("data");
    }

    static String tok() {
        return SafePreference.getToken(TestEnv.app());
    }

    static JsonArray list(String api) throws Exception {
        // Asks for page 1 with limit 50, so only the first 50 rows are ever compared.
        return data(api, "token=" + tok() + "&page=1&limit=50").getAsJsonArray("list");
    }

    static String txt(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static <T extends Activity> ActivityController<T> next(Activity from, Class<T> cls) {
        Intent[] i = new Intent[1];
        // Polls until the screen under test has launched something. getNextStartedActivity removes
        // the intent it returns, so successive calls walk the launches in order.
        TestEnv.idleUntil(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        // Fails if the launched screen is not the expected class.
        assertEquals(cls.getName(), i[0].getComponent().getClassName());
        // setup() runs create, start, post-create, resume and visible, so the controller holds a
        // resumed screen built from the captured intent and its extras.
        return Robolectric.buildActivity(cls, i[0]).setup();
    }

    static View tab(MainActivity m, int radio, Class<?> frag) {
        m.findViewById(radio).performClick();
        // Settling lets the fragment transaction commit before the fragment list is searched; the
        // first attached fragment of the class is returned.
        TestEnv.settle();
        for (Fragment f : m.getSupportFragmentManager().getFragments()) if (frag.isInstance(f)) return f.getView();
        throw new AssertionError("no " + frag);
    }

    /** A finger drag of dy px over the refresh layout (down, moves, up). */
    static void drag(View v, int dy) {
        long t = SystemClock.uptimeMillis();
        // Y positions for down, two moves and up. For dy = -200 they are 200, 100, 0, 0, an upward
        // pull used for load-more; for dy = 200 they are 200, 300, 400, 400, a pull-down refresh.
        // x stays at 100.
        int[] ys = {200, 200 + dy / 2, 200 + dy, 200 + dy};
        int[] as = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // The events share one down time, are 10 ms apart, and are delivered synchronously to the
        // view.
        for (int k = 0; k < 4; k++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, as[k], 100, ys[k], 0));
    }

    static List<String> names(JsonArray a) {
        List<String> l = new ArrayList<>();
        // Each element must be an object with a string name, or this throws.
        for (int k = 0; k < a.size(); k++) l.add(a.get(k).getAsJsonObject().get("name").getAsString());
        return l;
    }

    static List<String> shown(GridView g) {
        List<String> l = new ArrayList<>();
        // Only children the grid has laid out are read, so this lists what is on screen, not the
        // whole adapter.
        for (int k = 0; k < g.getChildCount(); k++) l.add(txt(g.getChildAt(k), R.id.tv_goods_name));
        return l;
    }

    static View row(RecyclerView rv, int pos) {
        // RecyclerView binds rows during layout passes on the main looper, so the holder can be
        // missing until the looper runs.
        TestEnv.idleUntil(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** Taps the goods with this id in the Goods tab's grid; returns the loaded detail screen. */
    static GoodsDetailActivity openGoods(MainActivity m, int id) throws Exception {
        GridView g = tab(m, R.id.goods_page, GoodsFragment.class).findViewById(R.id.gridview);
        // Waits for ten children, a full first page, so the wanted id must be among the items
        // loaded first.
        TestEnv.idleUntil(() -> g.getChildCount() == 10);
        // Scans adapter positions from 0 until the goods id matches.
        int pos = 0;
        while (goodsId(g, pos) != id) pos++;
        // performItemClick runs the grid's item-click listener with the view, position and row id,
        // as a tap would.
        g.performItemClick(g.getChildAt(pos), pos, pos);
        return loaded(next(m, GoodsDetailActivity.class).get(), id);
    }

    static int goodsId(GridView g, int pos) {
        return ((com.norvarex.bean.GoodsListBean.DataBean.ListBean) g.getItemAtPosition(pos)).getId();
    }

    static GoodsDetailActivity loaded(GoodsDetailActivity d, int id) throws Exception {
        // The expected name comes from goods/info on the server, so the wait holds only once the
        // screen has rendered that reply.
        String name = data("goods/info", "id=" + id).get("name").getAsString();
        TestEnv.idleUntil(() -> txt(d.getWindow().getDecorView(), R.id.tv_name).equals(name));
        // Settling afterwards drains work queued after the name appeared.
        TestEnv.settle();
        return d;
    }

    /** Taps 立即兑换, then the confirm dialog's OK. */
    static void buyAndConfirm(GoodsDetailActivity d) {
        d.findViewById(R.id.buy).performClick();
        // The confirm dialog is looked up as the most recent dialog Robolectric saw.
        Dialog dlg = ShadowDialog.getLatestDialog();
        assertTrue(dlg.isShowing());
        dlg.findViewById(R.id.tv_confirm).performClick();
    }

    static MainActivity main() {
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestEnv.settle();
        return m;
    }

    // ---- jobs

    @Test
    public void goodsTabPagesRefreshesAndOpensDetail() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        View v = tab(mc.get(), R.id.goods_page, GoodsFragment.class);
        GridView g = v.findViewById(R.id.gridview);
        View sv = (View) g.getParent(), refresh = v.findViewById(R.id.refreshLayout);
        // Both pages are read straight from the API with limit 10. p1 is what the first load
        // should show, and all is what one load-more should make it.
        List<String> p1 = names(data("goods/list", "page=1&limit=10").getAsJsonArray("list"));
        List<String> all = new ArrayList<>(p1);
        all.addAll(names(data("goods/list", "page=2&limit=10").getAsJsonArray("list")));
        TestEnv.idleUntil(() -> shown(g).equals(p1));
        // Scrolling the grid's parent down by the grid's height puts it at its end, so the upward
        // drag asks for the next page.
        sv.scrollTo(0, g.getHeight());
        drag(refresh, -200);
        TestEnv.idleUntil(() -> shown(g).equals(all));
        sv.scrollTo(0, 0);
        // A pull-down from the top refreshes. The count is checked right after the drag, before
        // the looper runs, so the grid must empty at once on refresh.
        drag(refresh, 200);
        assertEquals(0, g.getCount());
        TestEnv.idleUntil(() -> shown(g).equals(p1));
        sv.scrollTo(0, g.getHeight());
        drag(refresh, -200);
        TestEnv.idleUntil(() -> shown(g).equals(all));
        // Position 11 is the second item of page two, reachable only after the load-more.
        g.performItemClick(g.getChildAt(11), 11, 11);
        GoodsDetailActivity d = next(mc.get(), GoodsDetailActivity.class).get();
        // The detail screen receives the goods id in the int extra named id.
        assertEquals(goodsId(g, 11), d.getIntent().getIntExtra("id", 0));
        loaded(d, goodsId(g, 11));
        assertEquals(all.get(11), txt(d.getWindow().getDecorView(), R.id.tv_name));
        // Taking MainActivity through stop and restart brings the grid back to page one alone, so
        // coming back reloads from the first page.
        mc.pause().stop().restart().resume();
        TestEnv.idleUntil(() -> shown(g).equals(p1));
    }

    @Test
    public void exchangePickupGoodsShowsOrderAndChargesPoints() throws Exception {
        TestEnv.loggedInUser();
        JsonObject g = data("goods/info", "id=2");
        // Stock is read before the exchange so the last check can expect it one lower.
        int stock = g.get("number").getAsInt();
        GoodsDetailActivity d = openGoods(main(), 2);
        View r = d.getWindow().getDecorView();
        // The banner holds one item per image in get_img.
        assertEquals(g.getAsJsonArray("get_img").size(), ((cn.bingoogolapple.bgabanner.BGABanner) d.findViewById(R.id.banner)).getItemCount());
        assertEquals(g.get("take_goods_name").getAsString(), txt(r, R.id.tv_take_goods_name));
        // Goods 2 costs 30 points. With the 70 expected afterwards, this shows that a new user
        // holds 100.
        assertEquals("30", txt(r, R.id.tv_score));
        assertEquals(stock + "", txt(r, R.id.tv_number));
        // The description HTML reaches the WebView through loadDataWithBaseURL.
        assertEquals(g.get("description").getAsString(), shadowOf((WebView) d.findViewById(R.id.wb_goods)).getLastLoadDataWithBaseURL().data);
        buyAndConfirm(d);
        // The confirm dialog is still the latest dialog after OK, and its tip names the 30-point
        // cost.
        assertEquals("确定使用30积分兑换？", txt(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_tip));
        BuyActivity b = next(d, BuyActivity.class).get();
        // Index 0 of the exchange list is taken as this order, so the server has to list newest
        // first.
        JsonObject rec = list("user/get_exchange").get(0).getAsJsonObject();
        assertEquals("订单号：" + rec.get("order_no").getAsString(), txt(b.getWindow().getDecorView(), R.id.tv_order_no));
        assertEquals("自提地址:" + g.get("take_address").getAsString(), txt(b.getWindow().getDecorView(), R.id.tv_take_address));
        // A pickup order hides the recipient rows.
        assertEquals(View.GONE, b.findViewById(R.id.tv_send_name).getVisibility());
        // 100 minus 30 leaves 70 points.
        assertEquals(70, data("user/get_info", "token=" + tok()).get("score").getAsInt());
        assertEquals(stock - 1, data("goods/info", "id=2").get("number").getAsInt());
    }

    @Test
    public void addressesAddEditDefaultDelete() throws Exception {
        TestEnv.loggedInUser();
        MainActivity m = main();
        tab(m, R.id.mine_page, MineFragment.class).findViewById(R.id.ll_address).performClick();
        ActivityController<MyAddressActivity> lc = next(m, MyAddressActivity.class);
        MyAddressActivity l = lc.get();
        RecyclerView rv = l.findViewById(R.id.rv_addresslist);
        // The empty-list image shows only once the first, empty reply has been rendered.
        TestEnv.idleUntil(() -> l.findViewById(R.id.im_nodata).getVisibility() == View.VISIBLE);
        l.findViewById(R.id.add_address).performClick();
        AddAddressActivity a = next(l, AddAddressActivity.class).get();
        // The list is paused and stopped as it would be behind the form. Its later restart and
        // resume are what bring the saved address into view.
        lc.pause().stop();
        int[] ids = {R.id.et_name, R.id.et_mobile, R.id.et_province, R.id.et_city, R.id.et_address};
        String[] vals = {"张三", "123", "北京市", "北京市", "朝阳路1号"};
        for (int k = 0; k < 5; k++) ((EditText) a.findViewById(ids[k])).setText(vals[k]);
        a.findViewById(R.id.bt_commit).performClick();
        // A mobile of 123 must be rejected with the phone-format toast before a valid number is
        // entered.
        TestEnv.idleUntil(() -> "手机号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.et_mobile)).setText("13800001111");
        a.findViewById(R.id.bt_commit).performClick();
        // The form finishes itself after a successful save.
        TestEnv.idleUntil(a::isFinishing);
        assertEquals("朝阳路1号", list("user/my_address").get(0).getAsJsonObject().get("address").getAsString());
        lc.restart().resume();
        assertEquals("张三", txt(row(rv, 0), R.id.tv_name));
        row(rv, 0).findViewById(R.id.tv_edit).performClick();
        AddAddressActivity e = next(l, AddAddressActivity.class).get();
        lc.pause().stop();
        // The edit form opens with the stored values filled in.
        assertEquals("13800001111", ((EditText) e.findViewById(R.id.et_mobile)).getText().toString());
        ((EditText) e.findViewById(R.id.et_address)).setText("建国路2号");
        e.findViewById(R.id.bt_commit).performClick();
        TestEnv.idleUntil(e::isFinishing);
        lc.restart().resume();
        // The row joins province, city and street with no separator: 北京市 + 北京市 + 建国路2号.
        TestEnv.idleUntil(() -> txt(row(rv, 0), R.id.tv_address).equals("北京市北京市建国路2号"));
        // Editing updates the address in place and does not add a second one.
        assertEquals(1, list("user/my_address").size());
        row(rv, 0).findViewById(R.id.tv_default).performClick();
        // Tapping set-default changes the label to 默认地址, and the server's default flag becomes 1.
        TestEnv.idleUntil(() -> txt(row(rv, 0), R.id.tv_default).equals("默认地址"));
        assertEquals(1, data("user/get_default_address", "token=" + tok()).get("default").getAsInt());
        // With an address stored, buying goods 1 now opens the confirm dialog instead of the
        // missing-address toast checked in ShopRulesTest.
        GoodsDetailActivity d = openGoods(m, 1);
        d.findViewById(R.id.buy).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        row(rv, 0).findViewById(R.id.tv_delete).performClick();
        // Deleting removes the row from the adapter, shows the success toast and empties the
        // server's list.
        TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 0);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list("user/my_address").size());
    }

    @Test
    public void exchangeRecordsListWhatServerHolds() throws Exception {
        TestEnv.loggedInUser();
        // Two exchanges are made directly through the API, so the screen has to show rows it did
        // not create.
        TestEnv.call("goods/exchange", "token=" + tok() + "&id=3");
        TestEnv.call("goods/exchange", "token=" + tok() + "&id=7");
        MainActivity m = main();
        tab(m, R.id.mine_page, MineFragment.class).findViewById(R.id.ll_myduihuan).performClick();
        ExchangeActivity x = next(m, ExchangeActivity.class).get();
        RecyclerView rv = x.findViewById(R.id.rv_exchangelist);
        // Rows are compared one to one in the server's order.
        JsonArray recs = list("user/get_exchange");
        TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        for (int k = 0; k < 2; k++) {
            JsonObject o = recs.get(k).getAsJsonObject();
            assertEquals(o.get("name").getAsString(), txt(row(rv, k), R.id.tv_name));
            assertEquals("订单号：" + o.get("order_no").getAsString(), txt(row(rv, k), R.id.tv_order_no));
        }
        // A refresh with the network down must leave the list empty, so a failed reload still
        // clears the old rows.
        TestEnv.offline(() -> drag(x.findViewById(R.id.refreshLayout), 200));
        TestEnv.idleUntil(() -> rv.getChildCount() == 0);
    }

    @Test
    public void pointsRecordsShowStoredPointsAndServerRows() throws Exception {
        TestEnv.loggedInUser();
        // Goods 3 costs 20, leaving 80 of the starting 100.
        TestEnv.call("goods/exchange", "token=" + tok() + "&id=3");
        MainActivity m = main();
        View mine = tab(m, R.id.mine_page, MineFragment.class);
        TestEnv.idleUntil(() -> txt(mine, R.id.tv_fen).equals("积分 80"));
        // The Mine tab stores the fetched points in SafePreference under score.
        assertEquals(80, SafePreference.getInteger(m, "score"));
        mine.findViewById(R.id.ll_jifen).performClick();
        MyfenActivity f = next(m, MyfenActivity.class).get();
        // tv_allScore is checked right after setup, before any reply is awaited, so it shows the
        // stored value.
        assertEquals("80", txt(f.getWindow().getDecorView(), R.id.tv_allScore));
        RecyclerView rv = f.findViewById(R.id.rv_jifenlist);
        JsonArray recs = list("user/get_score");
        // After one exchange this user has two point records, newest first.
        TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals("兑换视频会员月卡", recs.get(0).getAsJsonObject().get("title").getAsString());
        for (int k = 0; k < 2; k++) {
            JsonObject o = recs.get(k).getAsJsonObject();
            assertEquals(o.get("title").getAsString(), txt(row(rv, k), R.id.tv_title));
            int s = o.get("score").getAsInt();
            // Positive scores get a plus sign and negatives keep their own minus: 20 shows as +20,
            // -20 as -20, 0 as 0.
            assertEquals((s > 0 ? "+" : "") + s, txt(row(rv, k), R.id.tv_score));
        }
        TestEnv.offline(() -> drag(f.findViewById(R.id.refreshLayout), 200));
        TestEnv.idleUntil(() -> rv.getChildCount() == 0);
    }
}
