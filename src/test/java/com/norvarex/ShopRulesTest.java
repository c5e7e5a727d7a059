/*
 * Checks the rules that sit under the shop screens, using ShopJobsTest's static helpers and the
 * same per-test setup. detail() opens a goods detail screen straight from an Intent, without the
 * launcher. score() reads the user's points from the server, to confirm what was or was not
 * charged. The tests walk one user through the exchange gates in order, compare the result screen
 * for delivered goods and code-based goods, and check load-more and refresh limits on the address
 * list and the goods grid.
 */
package com.norvarex;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.norvarex.sing.AppConfig;
import com.norvarex.ui.fragment.GoodsFragment;
import com.norvarex.ui.goods.BuyActivity;
import com.norvarex.ui.goods.GoodsDetailActivity;
import com.norvarex.ui.login.LoginActivity;
import com.norvarex.ui.mine.MyAddressActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.norvarex.ShopJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Rules under the shop jobs: the exchange gates in the code's order, result rows by delivery type, list paging. */
@RunWith(RobolectricTestRunner.class)
public class ShopRulesTest {
    @After
    public void drain() {
        TestEnv.settle();
    }

    @Before
    public void setUp() {
        TestEnv.grantPermissions();
        TestEnv.app().getSharedPreferences(AppConfig.CONFIG, 0).edit().clear().commit();
    }

    private static GoodsDetailActivity detail(int id) throws Exception {
        Intent i = new Intent(TestEnv.app(), GoodsDetailActivity.class).putExtra("id", id);
        // The goods id travels in the int extra named id, which is how the grid opens the screen
        // too.
        return loaded(Robolectric.buildActivity(GoodsDetailActivity.class, i).setup().get(), id);
    }

    private static int score() throws Exception {
        return data("user/get_info", "token=" + tok()).get("score").getAsInt();
    }

    @Test
    public void exchangeGates() throws Exception {
        GoodsDetailActivity d = detail(3);
        // Before any login, the buy button starts LoginActivity instead of an exchange.
        d.findViewById(R.id.buy).performClick();
        next(d, LoginActivity.class);
        TestEnv.loggedInUser();
        detail(4).findViewById(R.id.buy).performClick();
        // Goods 4 costs more than the 100 points a new user holds.
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        detail(1).findViewById(R.id.buy).performClick();
        // Goods 1 needs a delivery address; with none stored it only toasts.
        assertEquals("请填写收货地址", ShadowToast.getTextOfLatestToast());
        // Null proves that neither goods 4 nor goods 1 opened a dialog.
        assertNull(ShadowDialog.getLatestDialog());
        d = detail(3);
        d.findViewById(R.id.buy).performClick();
        // Goods 3 passes every gate, so its confirm dialog opens; it is never confirmed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The token is kept to check that the stock failure does not log the user out.
        String token = tok();
        d = detail(5);
        buyAndConfirm(d);
        // Goods 5 fails only after OK is pressed, with the out-of-stock toast.
        TestEnv.idleUntil(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(token, tok());
        // Still 100: neither the unconfirmed goods 3 nor the failed goods 5 charged points.
        assertEquals(100, score());
    }

    @Test
    public void buyShowsRecipientRowsOrCodeByType() throws Exception {
        TestEnv.loggedInUser();
        // The address is posted as the default with URL-encoded fields, so the delivery exchange
        // below can use it.
        TestEnv.call("user/handle_address", "token=" + tok() + "&name=" + TestEnv.enc("李四") + "&mobile=13900002222&province="
                + TestEnv.enc("上海市") + "&city=" + TestEnv.enc("上海市") + "&address=" + TestEnv.enc("漕溪路3号") + "&default=1");
        GoodsDetailActivity d = detail(1);
        buyAndConfirm(d);
        View b = next(d, BuyActivity.class).get().getWindow().getDecorView();
        // Delivered goods show the recipient name, the phone, and province, city and street
        // joined.
        assertEquals("收件人:李四", txt(b, R.id.tv_send_name));
        assertEquals("收件人电话:13900002222", txt(b, R.id.tv_send_mobile));
        assertEquals("收货地址:上海市上海市漕溪路3号", txt(b, R.id.tv_take_address));
        assertEquals(View.VISIBLE, b.findViewById(R.id.tv_tip).getVisibility());
        d = detail(3);
        buyAndConfirm(d);
        b = next(d, BuyActivity.class).get().getWindow().getDecorView();
        JsonObject rec = list("user/get_exchange").get(0).getAsJsonObject();
        // Code-based goods show the exchange code from the newest record, field coupun, in the
        // address row.
        assertEquals("兑换码:" + rec.get("coupun").getAsString(), txt(b, R.id.tv_take_address));
        assertEquals(View.GONE, b.findViewById(R.id.tv_send_name).getVisibility());
        // 100 minus 30 means goods 1 and goods 3 together cost 70; with goods 3 at 20, goods 1
        // costs 50.
        assertEquals(30, score());
    }

    @Test
    public void listPaging() throws Exception {
        TestEnv.loggedInUser();
        // Twelve addresses, n0 to n11, are more than one page of 10.
        for (int k = 0; k < 12; k++)
            TestEnv.call("user/handle_address", "token=" + tok() + "&name=n" + k + "&mobile=13900002222&province=p&city=c&address=a" + k);
        MyAddressActivity l = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
        RecyclerView rv = l.findViewById(R.id.rv_addresslist);
        View refresh = l.findViewById(R.id.refreshLayout);
        TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 10);
        // With rows present, the empty-list image stays hidden.
        assertEquals(View.GONE, l.findViewById(R.id.im_nodata).getVisibility());
        // The second pass pulls up again at the end and must still find 12, so an empty next page
        // adds nothing and repeats nothing.
        for (int k = 0; k < 2; k++) {
            rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
            TestEnv.settle();
            drag(refresh, -200);
            TestEnv.settle();
            TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 12);
        }
        // Row 11 holding n0 shows that the list is newest first.
        assertEquals("n0", txt(row(rv, 11), R.id.tv_name));
        rv.scrollToPosition(0);
        TestEnv.settle();
        drag(refresh, 200);
        // A pull-down from the top reloads page one only, with n11 first.
        TestEnv.idleUntil(() -> rv.getAdapter().getItemCount() == 10);
        assertEquals("n11", txt(row(rv, 0), R.id.tv_name));
        // An offline refresh clears the rows.
        TestEnv.offline(() -> drag(refresh, 200));
        TestEnv.idleUntil(() -> rv.getChildCount() == 0);

        View v = tab(main(), R.id.goods_page, GoodsFragment.class);
        GridView g = v.findViewById(R.id.gridview);
        TestEnv.idleUntil(() -> g.getCount() == 10);
        // The goods grid gets the same two pull-ups, ending at 12 items.
        for (int k = 0; k < 2; k++) {
            ((View) g.getParent()).scrollTo(0, g.getHeight());
            drag(v.findViewById(R.id.refreshLayout), -200);
            TestEnv.settle();
            TestEnv.idleUntil(() -> g.getCount() == 12);
        }
    }
}
