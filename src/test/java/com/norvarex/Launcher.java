/*
 * Starts the launcher activity under Robolectric against TestEnv's server and prints the visible
 * texts of its first screen, after the server's port.
 */
package com.norvarex;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvarex.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** README's start command: the stand-in server, then the launcher activity in Robolectric, printing the first screen's texts. */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
    @Test
    public void start() {
        System.out.println("Stand-in server on http://127.0.0.1:" + TestEnv.server.port() + "/");
        TestEnv.grantPermissions();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Settling after setup lets the first screen's replies fill its views before they are
        // printed.
        TestEnv.settle();
        System.out.println("---- " + activity.getClass().getSimpleName() + " shows:");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View v) {
        // Hidden views and views with no on-screen area are skipped with their whole subtree; the
        // rest is walked depth-first, so texts print in layout order and empty TextViews print
        // nothing.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
