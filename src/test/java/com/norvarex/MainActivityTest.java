/*
 * Checks that the package's launch intent resolves to MainActivity and that its three radio tabs
 * and its ViewPager follow each other both ways: a tab click moves the pager, and a pager move
 * checks the matching tab.
 */
package com.norvarex;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.norvarex.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void setUp() {
        TestEnv.grantPermissions();
    }

    @After
    public void drainReplies() {
        TestEnv.settle();
    }

    @Test
    public void launcherShowsThreeTabsThatSwitchThePager() {
        // The intent comes from the package manager, so the manifest's launcher entry is tested
        // and not only the class.
        Intent launch = TestEnv.app().getPackageManager().getLaunchIntentForPackage("com.norvarex");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // Building with the launch intent itself runs the same start path the home screen would
        // use.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        TestEnv.settle();
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        RadioGroup tabs = (RadioGroup) main.findViewById(R.id.radioGroup);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("首页", ((RadioButton) main.findViewById(R.id.home_page)).getText().toString());
        // The home tab is checked from the start, before any click.
        assertEquals(R.id.home_page, tabs.getCheckedRadioButtonId());

        main.findViewById(R.id.goods_page).performClick();
        // Clicking the goods and mine buttons must land the pager on the matching fragment
        // constants.
        assertEquals(MainActivity.GOODS_FRAGMENT, pager.getCurrentItem());
        main.findViewById(R.id.mine_page).performClick();
        assertEquals(MainActivity.MINE_FRAGMENT, pager.getCurrentItem());
        // Moving the pager directly checks the reverse link: the page change must check the home
        // radio button again.
        pager.setCurrentItem(MainActivity.HOME_FRAGMENT);
        assertEquals(R.id.home_page, tabs.getCheckedRadioButtonId());
    }
}
