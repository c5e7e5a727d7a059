/*
 * Robolectric tests open the launcher's Mine tab, drive each profile screen through its job
 * against TestEnv's server, then read the stored data back through the same APIs to check what the
 * screens sent. mine builds MainActivity and switches to Mine, optionally after logging in a fresh
 * user. Other screens are opened by taking the intent a click started and building that activity
 * by hand. Results from camera, gallery, crop and address screens are passed back with
 * receiveResult. Photos are real JPEG bytes from jpeg, and jpegAt checks uploaded files by their
 * first bytes. setUp starts every test logged out with FileProvider's cache cleared.
 */
package com.norvarex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.gamerole.orcameralib.CameraActivity;
import com.google.gson.JsonObject;
import com.norvarex.ui.MainActivity;
import com.norvarex.ui.login.LoginActivity;
import com.norvarex.ui.mine.*;
import com.norvarex.utils.SafePreference;
import com.norvarex.utils.httputil.Client;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Profile jobs from the launcher's Mine tab (Mine, insurance orders, bank card, real name, edit profile, invite) and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * The order here must match the screens array in the first test, because rows are checked
     * against it by index; the login-rule test walks the same rows.
     */
    private static final int[] ROWS = {R.id.ll_socialList, R.id.ll_yibao, R.id.ll_shiming, R.id.ll_myinfo, R.id.ll_address,
            R.id.ll_setting, R.id.ll_myduihuan, R.id.ll_jifen, R.id.ll_friend};
    /**
     * The controller is kept so tests can pause and resume the launcher, which makes Mine reload.
     */
    private ActivityController<MainActivity> mc;
    private MainActivity main;
    /**
     * Set by mine(true) or by the login-rule test; the expected display name is built from it.
     */
    private String mobile;

    @After
    public void drain() {
        TestEnv.settle();
    }

    @Before
    public void setUp() throws Exception {
        TestEnv.grantPermissions();
        Field roots = FileProvider.class.getDeclaredField("sCache"); // FileProvider keeps the first test's app folders
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // An empty token is the logged-out state; mine(false) and the login-rule test rely on it.
        SafePreference.saveToken(TestEnv.app(), "");
    }

    /** The launcher on its Mine tab; with login, a new user whose profile has arrived. */
    private void mine(boolean login) throws Exception {
        if (login) mobile = TestEnv.loggedInUser();
        mc = Robolectric.buildActivity(MainActivity.class).setup();
        main = mc.get();
        main.findViewById(R.id.mine_page).performClick();
        // A name starting with the user prefix shows the profile reply has arrived; logged out
        // there is nothing to wait for, so the queue is only drained.
        if (login) TestEnv.idleUntil(() -> text(main, R.id.tv_name).startsWith("用户"));
        else TestEnv.settle();
    }

    /** Back on the launcher: it resumes and Mine reloads, until its state text is s. */
    private void resumeMine(String s) {
        // Waits on tv_state because review status changes on the server and shows only after Mine
        // reloads.
        mc.pause().resume();
        TestEnv.idleUntil(() -> text(main, R.id.tv_state).equals(s));
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static String texts(Activity a, int... ids) {
        // Joining with "|" lets one assertEquals compare several fields and show all of them when
        // it fails.
        return Arrays.stream(ids).mapToObj(id -> text(a, id)).collect(Collectors.joining("|"));
    }

    private static String vals(JsonObject o, String... keys) {
        // A key missing from o makes get return null and getAsString throw, so a missing field
        // fails the test.
        return Arrays.stream(keys).map(k -> o.get(k).getAsString()).collect(Collectors.joining("|"));
    }

    private static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static Intent started(Activity from, int clickId) {
        // Returns null when the click starts nothing; the real-name tests assert that for a
        // submitted or approved user.
        from.findViewById(clickId).performClick();
        return shadowOf(from).getNextStartedActivity();
    }

    private static <T extends Activity> T open(Activity from, int clickId, Class<T> cls) {
        Intent i = started(from, clickId);
        // The target class is asserted before the activity is built, so a wrong row fails here and
        // not in setup.
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Runs the started activity (stand-in camera, crop or address screen) and hands its result back to from. */
    private static void answer(Activity from, Intent started, Class<? extends Activity> cls, int clickId) {
        // The started intent is passed in so the screen gets its extras; clickId 0 means no click,
        // for screens that finish on their own.
        Activity a = Robolectric.buildActivity(cls, started).setup().get();
        if (clickId != 0) a.findViewById(clickId).performClick();
        assertTrue(a.isFinishing());
        // The started intent stands as the request, so the caller's result handling sees the same
        // intent it sent.
        shadowOf(from).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
    }

    /** Picks row pos (0 camera, 1 gallery) of the photo sheet opened by clickId; returns the started intent. */
    private static Intent sheet(Activity a, int clickId, int pos) {
        a.findViewById(clickId).performClick();
        ListView l = listIn(a.getWindow().getDecorView());
        // The position doubles as the row id; listIn returns the first ListView found depth-first,
        // and none found makes this throw.
        l.performItemClick(null, pos, pos);
        return shadowOf(a).getNextStartedActivity();
    }

    private static ListView listIn(View v) {
        if (v instanceof ListView) return (ListView) v;
        // The instanceof check in the loop condition stops leaf views from being cast; a subtree
        // without a list gives null and the search moves on.
        for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
            ListView l = listIn(((ViewGroup) v).getChildAt(k));
            if (l != null) return l;
        }
        return null;
    }

    /** The host camera: writes a photo to the file behind EXTRA_OUTPUT (FileProvider, external_cache) and answers RESULT_OK. */
    private static void camera(Activity a, Intent capture) throws Exception {
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String name = out.getLastPathSegment();
        // The output Uri must be a content Uri under the app's provider with the external_cache
        // root, and the photo is written to the same file name in the external cache folder.
        assertEquals("com.norvarex.provider/external_cache/" + name, out.getAuthority() + out.getPath());
        jpeg(new FileOutputStream(new File(TestEnv.app().getExternalCacheDir(), name)), 0xFF3366AA);
        // RESULT_OK with null data, as a camera that writes to EXTRA_OUTPUT answers; the screen
        // must read the file itself.
        shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
    }

    /** The host gallery: answers the chooser with a file Uri of a new picture. */
    private static Uri gallery(Activity a, Intent chooser) throws Exception {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // nanoTime makes a new file on each pick, so a second upload differs from the first.
        File f = new File(TestEnv.app().getCacheDir(), "pick" + System.nanoTime() + ".jpg");
        jpeg(new FileOutputStream(f), 0xFF66AA33);
        Uri u = Uri.fromFile(f);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(u));
        return u;
    }

    private static void jpeg(OutputStream os, int color) throws Exception {
        // A 300 by 200 bitmap filled with one colour and compressed at quality 90; the stream is
        // closed here, so callers pass a fresh one.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        b.compress(Bitmap.CompressFormat.JPEG, 90, os);
        os.close();
    }

    /** Waits until the ImageView shows a picture Glide loaded (and not the drawable it had before). */
    private static void shows(Activity a, int id, Drawable before) {
        ImageView v = a.findViewById(id);
        // Passing the current drawable as before means a reload counts only once the picture has
        // changed; null accepts any Glide drawable.
        TestEnv.idleUntil(() -> v.getDrawable() instanceof GlideDrawable && v.getDrawable() != before);
    }

    private static Drawable drawable(Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable();
    }

    private static String token() {
        return SafePreference.getToken(TestEnv.app());
    }

    private static JsonObject data(String api) throws Exception {
        JsonObject r = TestEnv.call(api, "token=" + token());
        // Null when the reply has no data, which the upload-check test uses to prove nothing was
        // stored.
        return r.has("data") ? r.getAsJsonObject("data") : null;
    }

    /** The uploaded file behind the URL is a JPEG. */
    private static boolean jpegAt(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            // The /upload/ test runs first, so other URLs are refused without reading; 0xFF 0xD8
            // is the JPEG start-of-image marker.
            return url.contains("/upload/") && in.read() == 0xFF && in.read() == 0xD8;
        }
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void mineShowsProfileRefreshesOnResumeAndRowsOpenTheirScreens() throws Exception {
        mine(true);
        // The display name is the user prefix followed by the mobile number from index 7 on.
        assertEquals("用户" + mobile.substring(7), text(main, R.id.tv_name));
        assertEquals("积分 100", text(main, R.id.tv_fen));
        assertEquals("未认证", text(main, R.id.tv_state));
        // The score is also kept in preferences under "score".
        assertEquals(100, SafePreference.getInteger(TestEnv.app(), "score"));
        // Registering with this user's id is expected to lift the score to 150, shown only after
        // Mine reloads on resume.
        TestEnv.register(data("user/get_info").get("id").getAsString());
        mc.pause().resume();
        TestEnv.idleUntil(() -> text(main, R.id.tv_fen).equals("积分 150"));
        Class<?>[] screens = {SocialListActivity.class, MedicalActivity.class, RealnameActivity.class, EditInfoActivity.class,
                MyAddressActivity.class, SettingActivity.class, ExchangeActivity.class, MyfenActivity.class, ShareActivity.class};
        // Each row must start its screen, matched to ROWS by index.
        for (int k = 0; k < ROWS.length; k++)
            assertEquals(screens[k].getName(), started(main, ROWS[k]).getComponent().getClassName());
    }

    @Test
    public void insuranceOrdersListAndDetailShowTheOrder() throws Exception {
        mine(true);
        int y = Calendar.getInstance().get(Calendar.YEAR);
        // Creates an already-paid order directly on the server for January to March of this year
        // with type 1, so the list has exactly one entry.
        int id = TestEnv.call("index/order_insurance", "token=" + token() + "&start=" + y + "-1&end=" + y + "-3&city=1&type=1&cid=1&percent=1&pay=1")
                .getAsJsonObject("data").get("id").getAsInt();
        // The server's own order detail is the reference that the list and detail screens are
        // compared with.
        JsonObject o = TestEnv.call("user/get_order_info", "token=" + token() + "&id=" + id).getAsJsonObject("data");
        SocialListActivity list = open(main, R.id.ll_socialList, SocialListActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_orderlist);
        // A fresh user has only this order, so exactly one row is expected.
        TestEnv.idleUntil(() -> rv.getChildCount() == 1);
        assertEquals("订单编号：" + vals(o, "order_no") + "|金额：" + vals(o, "total"),
                text(rv.getChildAt(0), R.id.tv_order_no) + "|" + text(rv.getChildAt(0), R.id.tv_total));
        rv.getChildAt(0).performClick();
        Intent i = shadowOf(list).getNextStartedActivity();
        OrderDetailActivity d = Robolectric.buildActivity(OrderDetailActivity.class, i).setup().get();
        RecyclerView fees = d.findViewById(R.id.rv_list);
        // Two fee rows are expected, compared below one by one with the order's fee array.
        TestEnv.idleUntil(() -> fees.getChildCount() == 2);
        // January to March gives 3 months; type 1 shows as medical insurance at 100%.
        assertEquals("订单编号：" + vals(o, "order_cn") + "|北京市|医疗保险|" + vals(o, "period") + "|3|" + vals(o, "cb_base") + "|100%|"
                        + vals(o, "service_money") + "元|" + vals(o, "total_fee") + "|缴费总额：" + vals(o, "total") + "元",
                texts(d, R.id.tv_order_cn, R.id.tv_city, R.id.tv_type, R.id.tv_mouth, R.id.tv_mouthnumber, R.id.tv_jishu, R.id.tv_bili,
                        R.id.tv_singmoney, R.id.tv_totalfee, R.id.tv_allmoney));
        assertEquals(View.VISIBLE, d.findViewById(R.id.ll_base).getVisibility());
        for (int k = 0; k < 2; k++) {
            JsonObject fee = o.getAsJsonArray("fee").get(k).getAsJsonObject();
            assertEquals(vals(fee, "name", "money") + "元",
                    text(fees.getChildAt(k), R.id.tv_fee_name) + "|" + text(fees.getChildAt(k), R.id.tv_fee_money));
        }
    }

    @Test
    public void bankCardIsSubmittedWithCameraThenGalleryPhotoAndRefillsTheForm() throws Exception {
        mine(true);
        MedicalActivity med = open(main, R.id.ll_yibao, MedicalActivity.class);
        Spinner city = med.findViewById(R.id.spinnerprovince);
        TestEnv.idleUntil(() -> city.getAdapter() != null);
        // Index 2 of the city list is expected to be stored and later shown as the city name.
        city.setSelection(2);
        type(med, R.id.yhk, "6222021234567890123");
        // Typing the card number fills the bank name on its own; no bank is typed here.
        assertEquals("中国工商银行", text(med, R.id.kaihuhang));
        // Row 0 of the photo sheet is the camera; the photo must appear before submitting.
        camera(med, sheet(med, R.id.imFront, 0));
        shows(med, R.id.imFront, null);
        med.findViewById(R.id.tv_commit).performClick();
        // The screen finishes only after a successful upload, so waiting for that waits for the
        // server.
        TestEnv.idleUntil(med::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        JsonObject card = data("user/get_yb_card_info");
        assertEquals("6222021234567890123|中国工商银行|广州市", vals(card, "yb_card_no", "yb_card_bank", "yb_card_city"));
        String img = card.get("yb_card_img").getAsString();
        assertTrue(jpegAt(img));

        MedicalActivity again = open(main, R.id.ll_yibao, MedicalActivity.class);
        Spinner city2 = again.findViewById(R.id.spinnerprovince);
        TestEnv.idleUntil(() -> city2.getAdapter() != null);
        // Reopening refills the form from the server: the chosen city, card number, bank and
        // photo.
        assertEquals("广州市", city2.getSelectedItem());
        assertEquals("6222021234567890123|中国工商银行", texts(again, R.id.yhk, R.id.kaihuhang));
        shows(again, R.id.imFront, null);
        gallery(again, sheet(again, R.id.imFront, 1));
        // Row 1 picks from the gallery; waiting for a drawable unlike the current one proves the
        // new photo replaced the stored one.
        shows(again, R.id.imFront, drawable(again, R.id.imFront));
        again.findViewById(R.id.tv_commit).performClick();
        TestEnv.idleUntil(again::isFinishing);
        String img2 = data("user/get_yb_card_info").get("yb_card_img").getAsString();
        // The second submit stores a new file, so the image URL must change.
        assertNotEquals(img, img2);
        assertTrue(jpegAt(img2));
    }

    @Test
    public void realNameIsSubmittedWithCameraPhotosAndThenUnderReview() throws Exception {
        mine(true);
        RealnameActivity real = open(main, R.id.ll_shiming, RealnameActivity.class);
        TestEnv.settle();
        type(real, R.id.et_name, "张三");
        type(real, R.id.et_idcard, "11010119900307123");
        // The OCR camera screen is run with no click and must finish during setup; its result is
        // handed back for the front, then the back.
        answer(real, started(real, R.id.tvFront), CameraActivity.class, 0);
        answer(real, started(real, R.id.tvBack), CameraActivity.class, 0);
        shows(real, R.id.tvFront, null);
        shows(real, R.id.tvBack, null);
        real.findViewById(R.id.sun).performClick();
        // A 17-character id number is refused with a format toast, and the button stays enabled
        // for another try.
        TestEnv.idleUntil(() -> "身份证号格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(real.findViewById(R.id.sun).isEnabled());
        // The 18-character number ending in lower-case x is accepted and stored with an upper-case
        // X.
        type(real, R.id.et_idcard, "11010119900307123x");
        real.findViewById(R.id.sun).performClick();
        TestEnv.idleUntil(real::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        JsonObject r = data("user/get_card_info");
        assertEquals("张三|11010119900307123X", vals(r, "name", "card_no"));
        for (String k : new String[]{"card1", "card2"}) {
            assertTrue(r.get(k).getAsString().endsWith(".jpg"));
            assertTrue(jpegAt(r.get(k).getAsString()));
        }
        resumeMine("审核中");
        // Once the review is pending the row starts nothing, so no intent is queued.
        assertNull(started(main, R.id.ll_shiming));
    }

    @Test
    public void editProfileShowsStoredFieldsTakesCroppedAvatarAndAddressAndSaves() throws Exception {
        mine(true);
        // Stores the profile fields straight on the server with URL-encoded values, so the screen
        // must show them on opening.
        TestEnv.call("user/edit_info", "token=" + token() + "&education=" + TestEnv.enc("本科") + "&major=" + TestEnv.enc("会计")
                + "&email=a@b.cn&qq=12345&province=" + TestEnv.enc("北京市") + "&city=" + TestEnv.enc("东城区"));
        EditInfoActivity ed = open(main, R.id.ll_myinfo, EditInfoActivity.class);
        // The city arrives last, so once it shows, the other fields have been filled.
        TestEnv.idleUntil(() -> text(ed, R.id.tv_city).equals("东城区"));
        assertEquals("本科|会计|a@b.cn|12345|北京市", texts(ed, R.id.et_education, R.id.et_major, R.id.et_email, R.id.et_qq, R.id.tv_provice));
        camera(ed, sheet(ed, R.id.im_ic, 0));
        // The camera result makes the screen start ClipImageActivity; clicking bt_ok crops and
        // returns the picture.
        answer(ed, shadowOf(ed).getNextStartedActivity(), ClipImageActivity.class, R.id.bt_ok);
        shows(ed, R.id.im_ic, null);
        Intent pick = started(ed, R.id.ll_select);
        SelectAddressActivity sa = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        ListView lv = sa.findViewById(R.id.listview);
        // The list first shows 4 provinces; item 2 loads its cities, where item 1 is the expected
        // city and ends the pick.
        TestEnv.idleUntil(() -> lv.getCount() == 4);
        lv.performItemClick(null, 2, 2);
        TestEnv.idleUntil(() -> "深圳市".equals(lv.getItemAtPosition(1)));
        lv.performItemClick(null, 1, 1);
        // The address screen's result is handed back with the pick intent as the request.
        shadowOf(ed).receiveResult(pick, shadowOf(sa).getResultCode(), shadowOf(sa).getResultIntent());
        assertEquals("广东省|深圳市", texts(ed, R.id.tv_provice, R.id.tv_city));
        type(ed, R.id.et_major, "审计");
        ed.findViewById(R.id.tv_commit).performClick();
        TestEnv.idleUntil(ed::isFinishing);
        assertEquals("提交成功!", ShadowToast.getTextOfLatestToast());
        JsonObject p = data("user/my_info");
        assertEquals("本科|审计|广东省|深圳市", vals(p, "education", "major", "province", "city"));
        assertTrue(jpegAt(p.get("img").getAsString()));
        mc.pause().resume();
        // After the launcher resumes, Mine shows the uploaded avatar.
        shows(main, R.id.tv_touxiang, null);
    }

    @Test
    public void inviteShowsTheUsersInvitePicture() throws Exception {
        mine(true);
        ShareActivity share = open(main, R.id.ll_friend, ShareActivity.class);
        // The invite picture must load through Glide into im_share.
        shows(share, R.id.im_share, null);
        TestEnv.settle();
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void rowsNeedLoginAndRealNameRowOpensOnlyWhenUnsubmittedOrRejected() throws Exception {
        mine(false);
        // Logged out, every row sends the user to LoginActivity instead of its screen.
        for (int row : ROWS) assertEquals(LoginActivity.class.getName(), started(main, row).getComponent().getClassName());
        // Logging in after the launcher is built changes only the stored token; the launcher is
        // reused.
        mobile = TestEnv.loggedInUser();
        Map<String, RequestBody> imgs = new HashMap<>();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        jpeg(b, 0xFF808080);
        for (String k : new String[]{"card_img1", "card_img2"})
            imgs.put(k + "\"; filename=\"" + k + ".jpg", RequestBody.create(MediaType.parse("image/*"), b.toByteArray()));
        // Submits a real-name request straight through the client and blocks until it is done,
        // skipping the screen.
        Client.getServiceClientTwo().updateImages(token(), "李四", "110101199003071234", imgs).toBlocking().single();
        // Review status 2 with a reason is expected to show as rejected on Mine; status 3 later
        // shows as approved.
        TestEnv.server.reviewRealname(mobile, 2, "照片模糊");
        resumeMine("已驳回");
        RealnameActivity real = open(main, R.id.ll_shiming, RealnameActivity.class);
        TestEnv.idleUntil(() -> text(real, R.id.et_name).equals("李四"));
        // The rejected form is refilled with the stored id number, the review reason and the front
        // photo's label.
        assertEquals("110101199003071234|驳回原因：\n照片模糊|身份证人像面", texts(real, R.id.et_idcard, R.id.tv_reason, R.id.tv_remark1));
        shows(real, R.id.tvFront, null);
        shows(real, R.id.tvBack, null);
        // Submitting the rejected form again without new photos is accepted and moves the review
        // back to pending.
        real.findViewById(R.id.sun).performClick();
        TestEnv.idleUntil(real::isFinishing);
        resumeMine("审核中");
        TestEnv.server.reviewRealname(mobile, 3, "");
        resumeMine("已认证");
        assertNull(started(main, R.id.ll_shiming));
    }

    @Test
    public void uploadChecksToastAndSendNothing() throws Exception {
        mine(true);
        MedicalActivity med = open(main, R.id.ll_yibao, MedicalActivity.class);
        TestEnv.idleUntil(() -> ((Spinner) med.findViewById(R.id.spinnerprovince)).getAdapter() != null);
        // Each pair is a card number and the toast it must give: an empty number, then a number
        // for which no bank is filled in.
        String[][] bank = {{"", "请填写银行卡!"}, {"6200001111", "请填写开户行!"}};
        for (String[] c : bank) {
            type(med, R.id.yhk, c[0]);
            med.findViewById(R.id.tv_commit).performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
        }
        type(med, R.id.kaihuhang, "某银行");
        type(med, R.id.yhk, "6200001112");
        med.findViewById(R.id.tv_commit).performClick();
        // With a card number and a typed bank, the missing photo is the next thing refused.
        assertEquals("上传银行卡!", ShadowToast.getTextOfLatestToast());
        // The typed bank name must not be overwritten by the refused attempt.
        assertEquals("某银行", text(med, R.id.kaihuhang));

        RealnameActivity real = open(main, R.id.ll_shiming, RealnameActivity.class);
        TestEnv.settle();
        // Each row is a name, an id number and the toast expected when submitting with no photos.
        String[][] rn = {{"", "", "请填写姓名!"}, {"王五", "", "请填写身份证!"}, {"王五", "110101199003071234", "上传证件照!"}};
        for (String[] c : rn) {
            type(real, R.id.et_name, c[0]);
            type(real, R.id.et_idcard, c[1]);
            real.findViewById(R.id.sun).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        answer(real, started(real, R.id.tvFront), CameraActivity.class, 0);
        // Reset so the assertion below reads a toast from this click only, with just the front
        // photo taken.
        ShadowToast.reset();
        real.findViewById(R.id.sun).performClick();
        assertEquals("上传证件照!", ShadowToast.getTextOfLatestToast());
        TestEnv.settle();
        // Every refused submit must leave both screens open and store nothing on the server.
        assertFalse(med.isFinishing() || real.isFinishing());
        assertNull(data("user/get_yb_card_info"));
        assertNull(data("user/get_card_info"));
    }

    @Test
    public void cropAndAddressHandBacks() throws Exception {
        mine(true);
        TestEnv.call("user/edit_info", "token=" + token() + "&province=" + TestEnv.enc("北京市") + "&city=" + TestEnv.enc("东城区"));
        EditInfoActivity ed = open(main, R.id.ll_myinfo, EditInfoActivity.class);
        TestEnv.idleUntil(() -> text(ed, R.id.tv_city).equals("东城区"));
        Drawable before = drawable(ed, R.id.im_ic);
        // A cancelled gallery pick must not start the crop screen.
        shadowOf(ed).receiveResult(sheet(ed, R.id.im_ic, 1), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(ed).getNextStartedActivity());
        Intent chooser = sheet(ed, R.id.im_ic, 1);
        // A Uri to a file that doesn't exist still reaches the crop screen, which must toast a
        // read failure and finish on its own.
        shadowOf(ed).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///nonexistent.jpg")));
        answer(ed, shadowOf(ed).getNextStartedActivity(), ClipImageActivity.class, 0);
        assertEquals("图片读取失败", ShadowToast.getTextOfLatestToast());
        TestEnv.settle();
        // The failed crop leaves the avatar exactly as it was.
        assertSame(before, drawable(ed, R.id.im_ic));
        Uri picked = gallery(ed, sheet(ed, R.id.im_ic, 1));
        Intent crop = shadowOf(ed).getNextStartedActivity();
        // The crop screen receives the picked file's Uri as its data.
        assertEquals(picked, crop.getData());
        answer(ed, crop, ClipImageActivity.class, R.id.bt_ok);
        shows(ed, R.id.im_ic, before);

        Intent pick = started(ed, R.id.ll_select);
        SelectAddressActivity sa = Robolectric.buildActivity(SelectAddressActivity.class, pick).setup().get();
        ListView lv = sa.findViewById(R.id.listview);
        TestEnv.idleUntil(() -> lv.getCount() == 4);
        lv.performItemClick(null, 0, 0);
        // Item 0 opens the first province's cities, with the district expected first.
        TestEnv.idleUntil(() -> "东城区".equals(lv.getItemAtPosition(0)));
        sa.findViewById(R.id.back).performClick();
        // Back from the city level returns to the province list with its title and does not finish
        // the screen.
        TestEnv.idleUntil(() -> "选择省份".equals(text(sa, R.id.tv_title)) && "北京市".equals(lv.getItemAtPosition(0)));
        assertFalse(sa.isFinishing());
        sa.findViewById(R.id.back).performClick();
        // A second back finishes the screen without a choice, so the form keeps the address it
        // already had.
        assertTrue(sa.isFinishing());
        shadowOf(ed).receiveResult(pick, shadowOf(sa).getResultCode(), shadowOf(sa).getResultIntent());
        assertEquals("北京市|东城区", texts(ed, R.id.tv_provice, R.id.tv_city));
    }
}
