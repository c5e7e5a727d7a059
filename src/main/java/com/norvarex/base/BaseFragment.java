/*
 * Fragment template whose init runs inside onCreateView on every view creation, so it runs again
 * when the fragment's view is destroyed and rebuilt, for example after a ViewPager drops an
 * off-screen page.
 */
package com.norvarex.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类：加载 getLayout() 后调用 init(view)
 */
public abstract class BaseFragment extends Fragment {

    public abstract int getLayout();

    public abstract void init(View view);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        init(view);
        return view;
    }

    public void startActivity(Class<?> cls) {
        // getActivity is null once the fragment is detached, so this must be called while the
        // fragment is attached.
        startActivity(new Intent(getActivity(), cls));
    }
}
