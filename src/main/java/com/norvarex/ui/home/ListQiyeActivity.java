/*
 * Shows a list of names passed in the "list" intent extra, sorted by PinyinComparator, with a
 * letter side bar for jumping. Each name becomes a SortModel whose letter comes from the first
 * character of its pinyin. Touching a side-bar letter scrolls to the first item of that section.
 * Tapping a name saves it under "qiye" in preferences, returns it to the caller as a RESULT_OK
 * intent with a "qiye" extra, and closes the screen.
 */
package com.norvarex.ui.home;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.utils.SafePreference;
import com.norvarex.utils.pinyin.PinyinComparator;
import com.norvarex.utils.pinyin.PinyinUtils;
import com.norvarex.utils.pinyin.SideBar;
import com.norvarex.utils.pinyin.SortAdapter;
import com.norvarex.utils.pinyin.SortModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ListQiyeActivity extends BaseActivity {
    private ImageView back;
    private RecyclerView mRecyclerView;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private List<String> listname;
    @Override
    public void init() {
        back = findViewById(R.id.back);
        token = SafePreference.getToken(this);
        listname = new ArrayList<>();
        pinyinComparator = new PinyinComparator();
        // Replaces the empty list made above; a missing or empty extra skips conversion, leaving
        // sourceDataList as its empty field-initialised list.
        listname = getIntent().getStringArrayListExtra("list");
        if(listname!=null&&listname.size()!=0){
            arr=listname.toArray(new String[listname.size()]);
            sourceDataList = filledData(arr);
            Collections.sort(sourceDataList, pinyinComparator);
        }
        sideBar = findViewById(R.id.sideBar);
        dialog = findViewById(R.id.dialog);
        // The side bar shows the touched letter in this TextView.
        sideBar.setTextView(dialog);

        mRecyclerView = findViewById(R.id.recyclerView);
        // Sorting an empty list is harmless, so this runs whether or not names were passed.
        Collections.sort(sourceDataList, pinyinComparator);
        manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        adapter = new SortAdapter(this, sourceDataList);
        mRecyclerView.setAdapter(adapter);
        setOnclick();
    }
    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is used; -1 means no item has
                // that section, so the list does not move.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    manager.scrollToPositionWithOffset(position, 0);
                }
            }
        });
        adapter.setOnItemClickListener(new SortAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes the adapter's sorted data, not the original intent order.
                String name = ((SortModel) adapter.getItem(position)).getName();
                SafePreference.save(ListQiyeActivity.this, "qiye", name);
                setResult(RESULT_OK, new Intent().putExtra("qiye", name));
                finish();
            }
        });
    }
    /**
     * Field initialisers run before init is called, so sourceDataList already holds an empty list
     * even though these fields are declared after the methods.
     */
    private LinearLayoutManager manager;
    private String[] arr;

    private String token = "";
    private PinyinComparator pinyinComparator;
    private List<SortModel> sourceDataList = new ArrayList<>();

    /**
     * Builds one SortModel per name in array order; sorting happens afterwards in init.
     */
    private List<SortModel> filledData(String[] data) {
        List<SortModel> mSortList = new ArrayList<SortModel>();

        for (int i = 0; i < data.length; i++) {
            SortModel sortModel = new SortModel();
                sortModel.setName(data[i]);
                String pinyin = PinyinUtils.getPingYin(data[i]);
                // Example: a name whose pinyin starts with "b" gets "B"; one starting with a digit
                // or symbol fails the A–Z test and gets "#".
                String sortString = pinyin.substring(0, 1).toUpperCase();
                if (sortString.matches("[A-Z]")) {
                    sortModel.setLetters(sortString.toUpperCase());
                } else {
                    sortModel.setLetters("#");
                }
                mSortList.add(sortModel);
        }
        return mSortList;

    }

    @Override
    public int getLayout() {
        return R.layout.activity_list_qiye;
    }
}
