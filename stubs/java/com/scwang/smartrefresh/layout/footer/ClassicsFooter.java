// Replacement for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), written for this app: the footer is a plain view.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws nothing; the library's footer shows load-more text and an arrow.
 */
public class ClassicsFooter extends View {
    public ClassicsFooter(Context context) { super(context); }

    public ClassicsFooter(Context context, AttributeSet attrs) { super(context, attrs); }
}
