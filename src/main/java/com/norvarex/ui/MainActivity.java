/*
 * Pages between three fragments with a ViewPager and keeps a RadioGroup of tab buttons in step
 * with it: taps move the pager, and page changes check the matching button. init finds the views
 * and builds the fragments, then initdate wires the adapter and listener and opens the first page.
 * Back needs a second press within two seconds to exit.
 */
package com.norvarex.ui;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.message.PushAgent;
import com.norvarex.R;
import com.norvarex.adapter.TabFragmentPagerAdapter;
import com.norvarex.base.AppManager;
import com.norvarex.base.BaseActivity;
import com.norvarex.ui.fragment.GoodsFragment;
import com.norvarex.ui.fragment.HomeFragment;
import com.norvarex.ui.fragment.MineFragment;
import com.norvarex.utils.barutil.StatusBarUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面
 */
public class MainActivity extends BaseActivity implements View.OnClickListener{
    private ViewPager mViewPager;
    /**三个页面的索引*/
    public static final int HOME_FRAGMENT = 0;
    /**
     * These indices must match the order in which init adds fragments to list (home, goods, mine),
     * since the list is handed to the adapter in that order.
     */
    public static final int GOODS_FRAGMENT = 1;
    public static final int MINE_FRAGMENT = 2;

    private GoodsFragment mGoodsFragment;
    private HomeFragment mHomeFragment;
    private MineFragment mMineFragment;
      private RadioButton mHomePage, mGoodsPage, mMinePage;
    private RadioGroup mRadioGroup;
    /**存放各个页面的Fragment*/

    private List<Fragment> list;
    private TabFragmentPagerAdapter mAdapter;

    @Override
    public void init() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mHomePage = (RadioButton) findViewById(R.id.home_page);
        mGoodsPage = (RadioButton) findViewById(R.id.goods_page);
        mMinePage = (RadioButton) findViewById(R.id.mine_page);
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        mHomePage.setOnClickListener(this);
        mGoodsPage.setOnClickListener(this);
        mMinePage.setOnClickListener(this);

        mHomeFragment = new HomeFragment();
        mGoodsFragment = new GoodsFragment();
        mMineFragment = new MineFragment();
        list = new ArrayList<>();

        list.add(mHomeFragment);
        list.add(mGoodsFragment);
        list.add(mMineFragment);

        initdate();
        PushAgent.getInstance(this).onAppStart();
    }

    private void initdate() {

        mViewPager.setOnPageChangeListener(new MyPagerChangeListener());
        mAdapter = new TabFragmentPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        // The button is checked here as well as the page being set, so the tab state is right from
        // the start without relying on a page callback.
        mRadioGroup.check(R.id.home_page);
        // 设置当前页面为第一个页面
        mViewPager.setCurrentItem(HOME_FRAGMENT);
        StatusBarUtil.setRootViewFitsSystemWindows(this, false);
    }

    /**
     * A tap only moves the pager; the button check comes back through onPageSelected. Unknown view
     * ids are ignored.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.home_page:
                mViewPager.setCurrentItem(HOME_FRAGMENT);
                break;
            case R.id.goods_page:
                mViewPager.setCurrentItem(GOODS_FRAGMENT);
                break;
            case R.id.mine_page:
                mViewPager.setCurrentItem(MINE_FRAGMENT);
                break;
            default:
                break;
        }
    }


    @Override
    public int getLayout() {
        return R.layout.activity_main;
    }

    /**
     * 页卡切换监听
     *
     */
    public class MyPagerChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        /**
         * Swiping to position 2 checks mine_page. A position outside 0 to 2 matches no case and
         * leaves the buttons unchanged.
         */
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case HOME_FRAGMENT:
                    mRadioGroup.check(R.id.home_page);
                    break;
                case GOODS_FRAGMENT:
                    mRadioGroup.check(R.id.goods_page);
                    break;
                case MINE_FRAGMENT:
                mRadioGroup.check(R.id.mine_page);
                break;
            }
        }

    }


    /**
     * Back is handled here without calling super, so the default back handling does not run and
     * exit decides what happens. Other keys go to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode == KeyEvent.KEYCODE_BACK){

            exit();

            return false;

        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Starting at 0 puts the first back press in the toast branch, since the current time is far
     * more than 2000 ms past 0.
     */
    private long exitTime = 0;

    private void exit() {

        // Example: a press at 10000 ms toasts and stores 10000. A press at 11500 is 1500 ms later,
        // not over 2000, so the app exits. A press at 12500 would toast again instead.
        if ((System.currentTimeMillis() - exitTime) > 2000) {

            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();

            exitTime = System.currentTimeMillis();

        } else {
            // finish closes this activity, and System.exit(0) then ends the whole process.
            finish();
            System.exit(0);
            AppManager.getAppManager().finishAllActivity();
        }

    }

}
