/*
 * Lets the user pick an insurance type, a company and a start and end year and month, asks the
 * server for a quote, and hands the result to OrderNextActivity. onCreate loads the company list
 * through getqiye, and init binds the views and loads the insurance options through getinsurance.
 * That second reply fills bean, which every later spinner rebuild reads. selectSpinner fills the
 * year spinners from bean for the current selectPosition, the year listeners refill the month
 * spinners, and the month listeners record startmonth and endmonth. The sun button checks those
 * four values and calls commitData, whose reply opens showTipDialog; its confirm button starts the
 * next screen with the chosen values.
 */
package com.norvarex.ui.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jaredrummler.materialspinner.MaterialSpinner;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.norvarex.R;
import com.norvarex.base.BaseActivity;
import com.norvarex.bean.QiyeListBean;
import com.norvarex.bean.SocialBean;
import com.norvarex.bean.Sunbean;
import com.norvarex.sing.AppConfig;
import com.norvarex.utils.MyProgress;
import com.norvarex.utils.SafePreference;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Keeps the user's choices in fields shared by the listeners and network callbacks: selectPosition
 * for the insurance type, percentId for the percent option, qiyeId for the company, and four start
 * and end strings that the sun button parses.
 */
public class SocialActivity extends BaseActivity {
    private MaterialSpinner sp_qiye;
    private MaterialSpinner sp_bx;
    private ImageView kefu_img;
    private ImageView back;
    private TextView kefu_name, kefu_number;
    private TextView sun, tv_city;
    private TextView tv_yaolaobase, tv_yiliaobase, tv_yanglaomonth, tv_yiliaomonth, tv_description;
    /**
     * token is read again from SafePreference before each request; startmonth stays null until the
     * start month spinner reports a selection.
     */
    private String token = "", startmonth;
    private Dialog wordDialog;
    /**
     * Raw list of insurance names, filled in getinsurance in the same order as
     * bean.getData().getInsurance_list(), so a spinner index also indexes that server list.
     */
    private List insuranceList = new ArrayList<>();
    /**
     * Start and end year labels backing the year spinners; position i here also picks the i-th
     * month list of the matching range.
     */
    String[] yanglaoyearString, yanglaoyearStringend;
    /**
     * Month labels for the currently chosen start and end year, replaced each time a year is
     * selected.
     */
    String[] yanglaomonthString, yanglaomonthStringend;
    private ArrayAdapter<String> yanglaomonthAdapter, yanglaomonthAdapterend;
    private ArrayAdapter<String> yaolaoyearAdapter, yaolaoyearAdapterend;
    private Spinner sp_start, sp_finsh, sp_start_year, sp_finsh_year;
    private TextView tv_one, tv_two, tv_three, tv_percent, tv_percent_time;
    /**
     * cityId comes from the launching intent's cityId extra, 0 if absent; selectPosition holds the
     * type value of the chosen insurance entry, not its spinner index, and type 0 selects the
     * yanglao ranges and enables the percent options.
     */
    private int cityId = 0, selectPosition = 0;
    /**
     * is_open comes from the server and enables the fourth percent option when it equals 1;
     * percentId runs from 1 to 4 and resets to 1 in selectSpinner.
     */
    private int is_open = 0, percentId = 1;
    /**
     * Company id sent as cid in commitData; stays 0 until a company is picked in onActivityResult
     * or matched in the dialog.
     */
    private int qiyeId = 0;
    /**
     * Last insurance reply; the listeners and selectSpinner read it, so they assume getinsurance
     * has already succeeded.
     */
    private SocialBean bean;
    /**
     * Company entries and their names, kept index-aligned because getqiye appends to both in the
     * same loop.
     */
    private ArrayList<QiyeListBean.DataBean> listqiye;
    private ArrayList<String> listname;
    private String endmonth, startyear, endyear;
    private LinearLayout ll_kefu, ll_moren, ll_yanlaobasetwo;
    private TextView tv_yaolaobasetwo;

    /**
     * Stays true until the insurance spinner is first tapped; while true the sun button refuses to
     * submit.
     */
    private Boolean firstSelecetBx = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads cityId and the token before getqiye starts; getqiye itself sends only the token.
        cityId = getIntent().getIntExtra("cityId", 0);
        token = SafePreference.getToken(this);
        // Both lists are created before getqiye so its callback has somewhere to append; getqiye
        // adds without clearing, so this is the one point where they start empty.
        listname = new ArrayList<String>();
        listqiye = new ArrayList<>();
        getqiye();
    }

    @Override
    public int getLayout() {
        return R.layout.activity_social;
    }

    @Override
    public void init() {
        // The progress indicator shown here is dismissed in getinsurance's onFinish callback.
        MyProgress.show(this);
        cityId = getIntent().getIntExtra("cityId", 0);
        token = SafePreference.getToken(this);
        back = (ImageView) findViewById(R.id.back);
        ll_kefu = (LinearLayout) findViewById(R.id.ll_kefu);
        ll_moren = (LinearLayout) findViewById(R.id.ll_moren);
        kefu_img = (ImageView) findViewById(R.id.kefu_img);
        kefu_name = (TextView) findViewById(R.id.kefu_name);
        kefu_number = (TextView) findViewById(R.id.kefu_number);
        tv_percent_time = (TextView) findViewById(R.id.tv_percent_time);
        sp_qiye = (MaterialSpinner) findViewById(R.id.sp_qiye);
        sp_bx = (MaterialSpinner) findViewById(R.id.sp_bx);
        sp_start = (Spinner) findViewById(R.id.sp_start);
        sp_finsh = (Spinner) findViewById(R.id.sp_finsh);
        sp_start_year = (Spinner) findViewById(R.id.sp_start_year);
        sp_finsh_year = (Spinner) findViewById(R.id.sp_finsh_year);
        tv_city = (TextView) findViewById(R.id.tv_city);
        sun = (TextView) findViewById(R.id.sun);
        tv_yaolaobase = (TextView) findViewById(R.id.tv_yaolaobase);
        tv_yiliaobase = (TextView) findViewById(R.id.tv_yiliaobase);
        tv_yanglaomonth = (TextView) findViewById(R.id.tv_yanglaomonth);
        tv_yiliaomonth = (TextView) findViewById(R.id.tv_yiliaomonth);
        tv_description = (TextView) findViewById(R.id.tv_description);
        tv_percent = (TextView) findViewById(R.id.tv_percent);
        tv_one = (TextView) findViewById(R.id.tv_one);
        tv_two = (TextView) findViewById(R.id.tv_two);
        tv_three = (TextView) findViewById(R.id.tv_three);
        ll_yanlaobasetwo = (LinearLayout) findViewById(R.id.ll_yanlaobasetwo);
        tv_yaolaobasetwo = (TextView) findViewById(R.id.tv_yaolaobasetwo);
        // Shows the city name stored in preferences, not one looked up from cityId.
        tv_city.setText("当前城市:" + SafePreference.getCity(this));
        // setOnclick only attaches listeners; the data most of them read arrives later through
        // getinsurance.
        setOnclick();
        getinsurance();


    }

    /**
     * Attaches the click and selection handlers; most of them read bean, selectPosition and
     * is_open, which getinsurance fills.
     */
    private void setOnclick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击社保
        sp_bx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Items are loaded into the spinner on the first tap only; after that the spinner
                // keeps them, and clearing the flag lets the sun button submit.
                if (firstSelecetBx) {
                    firstSelecetBx = false;
                    sp_bx.setItems(insuranceList);
                    ll_moren.setVisibility(View.VISIBLE);

                }


            }
        });
        // Fires when the user chooses an insurance entry from the list loaded on the first tap.
        sp_bx.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
            @Override
            public void onItemSelected(MaterialSpinner materialSpinner, int i, long l, String item) {
                sp_bx.setText(item);
                // Maps the spinner index i back to the server entry to get its type; this holds
                // because insuranceList was filled from getInsurance_list in the same order.
                selectPosition = bean.getData().getInsurance_list().get(i).getType();
                ll_moren.setVisibility(View.VISIBLE);
                // Rebuilds the percent buttons and year spinners for the new type and resets
                // percentId to 1.
                selectSpinner();
            }
        });
        sp_qiye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker only after getqiye has loaded at least one name; the choice
                // comes back to onActivityResult under request code 1001.
                if (listname.size() != 0) {
                    Intent intent = new Intent(SocialActivity.this, ListQiyeActivity.class);
                    intent.putStringArrayListExtra("list", listname);
                    startActivityForResult(intent, 1001);
                }
            }
        });
        // Validates the chosen period and submits it; the server call happens only in commitData.
        sun.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!firstSelecetBx) {

                    // The four strings come from the year and month spinners; parsing drops any
                    // leading zero, so a start year "2023" and month "03" give startDate "2023-3".
                    int start = Integer.parseInt(startmonth);
                    int end = Integer.parseInt(endmonth);
                    int startYearValue = Integer.parseInt(startyear);
                    int endYearValue = Integer.parseInt(endyear);
                    String startDate = startYearValue + "-" + start;
                    String endDate = endYearValue + "-" + end;
                    // Months are compared only when both years are the same. An earlier start year
                    // goes straight to commitData without a month check.
                    if (startYearValue == endYearValue) {
                        // Example: 2023-5 to 2023-3 is rejected with a toast, while 2023-3 to
                        // 2023-3 passes because equal months are allowed.
                        if (start <= end) {
                            commitData(startDate, endDate);
                        } else {
                            Toast.makeText(SocialActivity.this, "请选择正确的时间", Toast.LENGTH_LONG).show();
                        }
                    } else if (startYearValue < endYearValue) {
                        // Example: 2022-11 to 2023-2 is accepted here even though the end month is
                        // smaller.
                        commitData(startDate, endDate);
                    } else {
                        // A start year after the end year is always rejected.
                        Toast.makeText(SocialActivity.this, "请选择正确的时间", Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Until the insurance spinner has been tapped once, submission is blocked with
                    // a toast.
                    Toast.makeText(SocialActivity.this, "请选择保险", Toast.LENGTH_LONG).show();
                }

            }
        });
        tv_one.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The amount buttons tv_one to tv_three set percentId only for type 0; the tapped
                // one gets the filled drawable and white text, the other two the outlined drawable
                // and accent text.
                if (selectPosition == 0) {
                    tv_one.setBackground(getResources().getDrawable(R.drawable.app_redall_select));
                    tv_one.setTextColor(getResources().getColor(R.color.white));
                    percentId = 1;
                    tv_two.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_three.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_two.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
                    // tv_percent keeps its outlined, selectable look only when the fourth option
                    // is enabled; otherwise it is drawn as not selectable.
                    if (selectPosition == 0 && is_open == 1) {
                        tv_percent.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                        tv_percent.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        tv_percent.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    }

                } else {
                    // For any other type the click changes no value: percentId stays as
                    // selectSpinner left it, and the styles are reset so only tv_one looks chosen.
                    tv_percent.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_two.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_three.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_one.setTextColor(getResources().getColor(R.color.white));
                    tv_two.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_percent.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
        });
        tv_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as tv_one, choosing percentId 2.
                if (selectPosition == 0) {
                    tv_two.setBackground(getResources().getDrawable(R.drawable.app_redall_select));
                    tv_two.setTextColor(getResources().getColor(R.color.white));
                    percentId = 2;
                    tv_one.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_three.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_one.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
                    if (selectPosition == 0 && is_open == 1) {
                        tv_percent.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                        tv_percent.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        tv_percent.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    }

                } else {
                    tv_percent.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_two.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_three.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_one.setTextColor(getResources().getColor(R.color.white));
                    tv_two.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_percent.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
        });
        tv_three.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same pattern as tv_one, choosing percentId 3.
                if (selectPosition == 0) {
                    tv_three.setBackground(getResources().getDrawable(R.drawable.app_redall_select));
                    tv_three.setTextColor(getResources().getColor(R.color.white));
                    percentId = 3;
                    tv_two.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_one.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_one.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_two.setTextColor(getResources().getColor(R.color.colorAccent));
                    if (selectPosition == 0 && is_open == 1) {
                        tv_percent.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                        tv_percent.setTextColor(getResources().getColor(R.color.colorAccent));
                    } else {
                        tv_percent.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    }
                } else {
                    tv_percent.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_two.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_three.setBackground(getResources().getDrawable(R.drawable.app_noselect));
                    tv_one.setTextColor(getResources().getColor(R.color.white));
                    tv_two.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_percent.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
        });
        tv_percent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fourth option, percentId 4, can be chosen only for type 0 when is_open is 1;
                // any other tap does nothing.
                if (selectPosition == 0 && is_open == 1) {
                    tv_percent.setBackground(getResources().getDrawable(R.drawable.app_redall_select));
                    tv_percent.setTextColor(getResources().getColor(R.color.white));
                    percentId = 4;
                    tv_one.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_two.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_three.setBackground(getResources().getDrawable(R.drawable.app_red_select));
                    tv_one.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_two.setTextColor(getResources().getColor(R.color.colorAccent));
                    tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }
        });
        kefu_number.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and leaves placing the
                // call to the user; the number is whatever onActivityResult last wrote into
                // kefu_number.
                Intent intent = new Intent(Intent.ACTION_DIAL);
                Uri data = Uri.parse("tel:" + kefu_number.getText().toString());
                intent.setData(data);
                startActivity(intent);
            }
        });

    }

    /**
     * Records the chosen start month; the index matches yanglaomonthString because the adapter is
     * built from that same array in YanglaoyearSelectedListener.
     */
    class YanglaomonthSelectedListener implements AdapterView.OnItemSelectedListener {

        /**
         * <p>Callback method to be invoked when an item in this view has been
         * selected. This callback is invoked only when the newly selected
         * position is different from the previously selected position or if
         * there was no selected item.</p>
         * <p>
         * Impelmenters can call getItemAtPosition(position) if they need to access the
         * data associated with the selected item.
         *
         * @param parent   The AdapterView where the selection happened
         * @param view     The view within the AdapterView that was clicked
         * @param position The position of the view in the adapter
         * @param id       The row id of the item that is selected
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // startmonth keeps the label as shown, so the sun button's parseInt needs it to be
            // numeric.
            startmonth = yanglaomonthString[position];
        }

        /**
         * Callback method to be invoked when the selection disappears from this
         * view. The selection can disappear for instance when touch is activated
         * or when the adapter becomes empty.
         *
         * @param parent The AdapterView that now contains no selected item.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Counterpart for the end month, reading yanglaomonthStringend, which
     * YanglaoyearSelectedListenerend builds.
     */
    class YanglaomonthSelectedListenerend implements AdapterView.OnItemSelectedListener {

        /**
         * <p>Callback method to be invoked when an item in this view has been
         * selected. This callback is invoked only when the newly selected
         * position is different from the previously selected position or if
         * there was no selected item.</p>
         * <p>
         * Impelmenters can call getItemAtPosition(position) if they need to access the
         * data associated with the selected item.
         *
         * @param parent   The AdapterView where the selection happened
         * @param view     The view within the AdapterView that was clicked
         * @param position The position of the view in the adapter
         * @param id       The row id of the item that is selected
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            endmonth = yanglaomonthStringend[position];
        }

        /**
         * Callback method to be invoked when the selection disappears from this
         * view. The selection can disappear for instance when touch is activated
         * or when the adapter becomes empty.
         *
         * @param parent The AdapterView that now contains no selected item.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Handles a start year pick by rebuilding the start month spinner with the months allowed for
     * that year.
     */
    class YanglaoyearSelectedListener implements AdapterView.OnItemSelectedListener {
        Context context;

        /**
         * <p>Callback method to be invoked when an item in this view has been
         * selected. This callback is invoked only when the newly selected
         * position is different from the previously selected position or if
         * there was no selected item.</p>
         * <p>
         * Impelmenters can call getItemAtPosition(position) if they need to access the
         * data associated with the selected item.
         *
         * @param parent   The AdapterView where the selection happened
         * @param view     The view within the AdapterView that was clicked
         * @param position The position of the view in the adapter
         * @param id       The row id of the item that is selected
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // position also picks the month list: getMonthList() is read as running parallel to
            // getYear(), so the month list at index 2 belongs to the third year label.
            startyear = yanglaoyearString[position];
            // Type 0 reads the yanglao start range, any other type the yiliao start range.
            if (selectPosition == 0) {
                yanglaomonthString = bean.getData().getYanglao_start_range_android().getMonthList().get(position)
                        .toArray(new String[bean.getData().getYanglao_start_range_android().getMonthList().get(position).size()]);
                yanglaomonthAdapter = new ArrayAdapter<>(SocialActivity.this, android.R.layout.simple_spinner_item, yanglaomonthString);
                yanglaomonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // A new adapter and a new month listener replace the old ones; once the spinner
                // lays out it reports the new first item as selected, so startmonth becomes the
                // first month of the new list without a tap.
                sp_start.setAdapter(yanglaomonthAdapter);
                sp_start.setOnItemSelectedListener(new YanglaomonthSelectedListener());
                yanglaomonthAdapter.notifyDataSetChanged();

            } else {
                yanglaomonthString = bean.getData().getYiliao_start_range_android().getMonthList().get(position)
                        .toArray(new String[bean.getData().getYiliao_start_range_android().getMonthList().get(position).size()]);
                yanglaomonthAdapter = new ArrayAdapter<>(SocialActivity.this, android.R.layout.simple_spinner_item, yanglaomonthString);
                yanglaomonthAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_start.setAdapter(yanglaomonthAdapter);
                sp_start.setOnItemSelectedListener(new YanglaomonthSelectedListener());
                yanglaomonthAdapter.notifyDataSetChanged();
            }

        }

        public YanglaoyearSelectedListener(Context context) {

            this.context = context;
        }

        /**
         * Callback method to be invoked when the selection disappears from this
         * view. The selection can disappear for instance when touch is activated
         * or when the adapter becomes empty.
         *
         * @param parent The AdapterView that now contains no selected item.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Mirror of the start-year handler for the end side, refilling sp_finsh and, through its
     * listener, endmonth from the end ranges.
     */
    class YanglaoyearSelectedListenerend implements AdapterView.OnItemSelectedListener {
        Context context;

        /**
         * <p>Callback method to be invoked when an item in this view has been
         * selected. This callback is invoked only when the newly selected
         * position is different from the previously selected position or if
         * there was no selected item.</p>
         * <p>
         * Impelmenters can call getItemAtPosition(position) if they need to access the
         * data associated with the selected item.
         *
         * @param parent   The AdapterView where the selection happened
         * @param view     The view within the AdapterView that was clicked
         * @param position The position of the view in the adapter
         * @param id       The row id of the item that is selected
         */
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Same parallel indexing: the month list at this position gives the months for the
            // chosen end year.
            endyear = yanglaoyearStringend[position];
            if (selectPosition == 0) {
                yanglaomonthStringend = bean.getData().getYanglao_end_range_android().getMonthList().get(position)
                        .toArray(new String[bean.getData().getYanglao_end_range_android().getMonthList().get(position).size()]);
                yanglaomonthAdapterend = new ArrayAdapter<>(SocialActivity.this, android.R.layout.simple_spinner_item, yanglaomonthStringend);
                yanglaomonthAdapterend.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                // Replacing the adapter resets the end month to the first entry of the new list.
                sp_finsh.setAdapter(yanglaomonthAdapterend);
                sp_finsh.setOnItemSelectedListener(new YanglaomonthSelectedListenerend());
                yanglaomonthAdapterend.notifyDataSetChanged();

            } else {
                yanglaomonthStringend = bean.getData().getYiliao_end_range_android().getMonthList().get(position)
                        .toArray(new String[bean.getData().getYiliao_end_range_android().getMonthList().get(position).size()]);
                yanglaomonthAdapterend = new ArrayAdapter<>(SocialActivity.this, android.R.layout.simple_spinner_item, yanglaomonthStringend);
                yanglaomonthAdapterend.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sp_finsh.setAdapter(yanglaomonthAdapterend);
                sp_finsh.setOnItemSelectedListener(new YanglaomonthSelectedListenerend());
                yanglaomonthAdapterend.notifyDataSetChanged();
            }
        }

        public YanglaoyearSelectedListenerend(Context context) {

            this.context = context;
        }

        /**
         * Callback method to be invoked when the selection disappears from this
         * view. The selection can disappear for instance when touch is activated
         * or when the adapter becomes empty.
         *
         * @param parent The AdapterView that now contains no selected item.
         */
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    }

    /**
     * Current year from a Calendar in the device's default time zone; selectSpinner uses it to
     * preselect a start year.
     */
    public static int getYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * Shows a confirmation dialog with the month count and months from sunbean; start and end are
     * the strings sent in commitData and are passed on unchanged.
     */
    private void showTipDialog(final String start, final String end, final Sunbean sunbean) {
        final View wordView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_sun, null);
        // Only one dialog is kept: a previous one still showing is closed before the field is
        // overwritten.
        if (wordDialog != null && wordDialog.isShowing()) {
            wordDialog.dismiss();
        }
        wordDialog = new Dialog(getContext(), R.style.dialog);
        wordDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final TextView tv_commit = (TextView) wordView.findViewById(R.id.tv_confirm);
        TextView tv_cancel = (TextView) wordView.findViewById(R.id.tv_cancle);
        TextView tv_start_end = (TextView) wordView.findViewById(R.id.tv_start_end);
        tv_start_end.setText("参保月份：" + sunbean.getData().getMonth_num() + "个月");
        TextView tv_year = (TextView) wordView.findViewById(R.id.tv_year);
        tv_year.setText("参保年份：" + sunbean.getData().getMonth());

        tv_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button is disabled after the first tap; each call builds a new view and
                // button, so the next quote gets an enabled one.
                wordDialog.dismiss();
                tv_commit.setEnabled(false);
                String kefuname = "";
                String kefunumber = "";
                String kefuimg = "";
                // Looks up the company by the name stored under the qiye preference, not by the
                // name returned to onActivityResult; when several entries match the last one wins,
                // and with no match the service fields stay empty and qiyeId keeps its earlier
                // value.
                for (QiyeListBean.DataBean qiye : listqiye) {
                    if (qiye.getName().equals(SafePreference.getStr(SocialActivity.this, "qiye"))) {
                        qiyeId = qiye.getId();
                        kefuname = qiye.getCustomer_service();
                        kefunumber = qiye.getService_tel();
                        kefuimg = qiye.getService_img();
                    }
                }
                // The next screen receives the same type, company and percent values that
                // commitData sent to the server, plus the service contact found above.
                Intent intent = new Intent(SocialActivity.this, OrderNextActivity.class);
                intent.putExtra("data", sunbean);
                intent.putExtra("kefu_name", kefuname);
                intent.putExtra("kefu_number", kefunumber);
                intent.putExtra("kefu_img", kefuimg);
                intent.putExtra("start", start);
                intent.putExtra("end", end);
                intent.putExtra("cityId", cityId);
                intent.putExtra("type", selectPosition);
                intent.putExtra("cid", qiyeId);
                intent.putExtra("percent", percentId);
                startActivity(intent);
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wordDialog.dismiss();
            }
        });
        try {
            // The dialog is shown before its window is sized; the width is 90% of the display, so
            // a 1080-pixel-wide display gives 972.
            wordDialog.show();
            Display display = getWindowManager().getDefaultDisplay();
            WindowManager.LayoutParams wmparams = wordDialog.getWindow().getAttributes();
            wmparams.gravity = Gravity.CENTER;
            wmparams.width = (int) (display.getWidth() * 0.9);
            wordDialog.getWindow().setAttributes(wmparams);
            wordDialog.setCancelable(true);
            // The content view is set on the window after sizing; an exception anywhere in this
            // block is caught and ignored.
            wordDialog.getWindow().setContentView(wordView);
        } catch (Exception e) {
        }

    }

    /**
     * Loads the insurance options for cityId, sent as cid, and stores the parsed reply in bean.
     */
    private void getinsurance() {
        String url = AppConfig.INSURANCE;
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request.add("token", token);
        request.add("cid", cityId);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                // Only an HTTP 200 reply is parsed; other codes do nothing here beyond onFinish
                // dismissing the progress indicator.
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    bean = new Gson().fromJson(json, SocialBean.class);
                    // A token in the response replaces the stored one. Each request
                    // re-reads it through SafePreference.getToken rather than reusing the field.
                    SafePreference.saveToken(SocialActivity.this, bean.getToken());
                    // Code 0 means success; any other code shows the server message and closes the
                    // screen.
                    if (bean.getCode() == 0) {
                        if (bean.getData() != null) {
                            // Each figure is written only when the server sent it, so a missing
                            // one leaves the layout's own text in place.
                            if (bean.getData().getYanglao_base() != null) {
                                tv_yaolaobase.setText("" + bean.getData().getYanglao_base());
                            }
                            if (bean.getData().getYiliao_base() != null) {
                                tv_yiliaobase.setText("" + bean.getData().getYiliao_base());
                            }
                            if (bean.getData().getYanglao_month() != null) {
                                tv_yanglaomonth.setText("" + bean.getData().getYanglao_month());
                            }
                            if (bean.getData().getYiliao_month() != null) {
                                tv_yiliaomonth.setText("" + bean.getData().getYiliao_month());
                            }
                            // The second base row is made visible only when yanglao_base1 is
                            // present.
                            if (bean.getData().getYanglao_base1() != null) {
                                tv_yaolaobasetwo.setText(bean.getData().getYanglao_base1());
                                ll_yanlaobasetwo.setVisibility(View.VISIBLE);
                            }
                            tv_description.setText(bean.getData().getDescription());
                            // The 60% window text shows percent_start and percent_end exactly as
                            // sent.
                            tv_percent_time.setText("缴费时间" + bean.getData().getPercent_start() + "-" + bean.getData().getPercent_end() + "之间可以选择60%");
                            is_open = bean.getData().getIs_open();
                            // Cleared before refilling so a repeated load does not duplicate
                            // names; the order must match getInsurance_list for the index lookup
                            // in the selection handler.
                            insuranceList.clear();
                            for (int i = 0; i < bean.getData().getInsurance_list().size(); i++) {
                                insuranceList.add(bean.getData().getInsurance_list().get(i).getName());
                            }
                            // The first entry's type becomes the default, so the year spinners are
                            // filled before the user touches the insurance spinner; reading index
                            // 0 expects a non-empty list.
                            selectPosition = bean.getData().getInsurance_list().get(0).getType();
                            // ll_moren stays hidden until the insurance spinner is tapped or an
                            // item is chosen.
                            ll_moren.setVisibility(View.GONE);
                            selectSpinner();
                        }
                    } else {
                        Toast.makeText(SocialActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                        finish();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {
                // Closes the indicator shown in init.
                MyProgress.dismiss();
            }
        });
    }

    /**
     * Loads the company list, called from onCreate; the token is the only parameter.
     */
    private void getqiye() {
        String url = AppConfig.QIYE;
        token = SafePreference.getToken(this);
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request.add("token", token);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {

            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    QiyeListBean bean = new Gson().fromJson(json, QiyeListBean.class);
                    // As in getinsurance, the reply's token is saved before the code is checked,
                    // so an error reply updates it too.
                    SafePreference.saveToken(SocialActivity.this, bean.getToken());
                    if (bean.getCode() == 0) {
                        if (bean.getData() != null) {
                            // Appends without clearing, keeping listqiye and listname
                            // index-aligned; ll_kefu is hidden whenever at least one entry
                            // arrives.
                            for (int i = 0; i < bean.getData().size(); i++) {
                                listqiye.add(bean.getData().get(i));
                                listname.add(bean.getData().get(i).getName());
                                ll_kefu.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        // On an error code the lists stay empty, so tapping the company spinner
                        // does nothing.
                        Toast.makeText(SocialActivity.this, bean.getMsg(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {

            }
        });
    }

    /**
     * Asks the server for a quote with the chosen period, city, type, company and percent option;
     * here cid carries qiyeId, while getinsurance used cid for cityId.
     */
    private void commitData(final String start, final String end) {
        String url = AppConfig.SUN;
        token = SafePreference.getToken(this);
        // This indicator is dismissed in onFinish below.
        MyProgress.show(this);
        Request<String> request = NoHttp.createStringRequest(url, RequestMethod.GET);
        request.add("token", token);
        request.add("start", start);
        request.add("end", end);
        request.add("city", cityId);
        request.add("type", selectPosition);
        request.add("cid", qiyeId);
        request.add("percent", percentId);
        request(0, request, new OnResponseListener<String>() {
            @Override
            public void onStart(int what) {
            }

            @Override
            public void onSucceed(int what, Response<String> response) {
                if (response.getHeaders().getResponseCode() == 200) {
                    String json = response.get();
                    Sunbean sunbean = new Gson().fromJson(json, Sunbean.class);
                    SafePreference.saveToken(SocialActivity.this, sunbean.getToken());
                    // A dialog opens only for code 0 with data; a code 0 reply without data shows
                    // nothing.
                    if (sunbean.getCode() == 0) {
                        if (sunbean.getData() != null) {
                            showTipDialog(start, end, sunbean);
                        }
                    } else {
                        Toast.makeText(SocialActivity.this, sunbean.getMsg(), Toast.LENGTH_LONG).show();

                    }
                } else {
                    // Any HTTP status other than 200 gets a generic network-error toast.
                    Toast.makeText(SocialActivity.this, "网络异常", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailed(int what, Response<String> response) {

            }

            @Override
            public void onFinish(int what) {
                MyProgress.dismiss();
            }
        });
    }

    /**
     * Rebuilds the percent buttons and both year spinners for selectPosition and resets percentId
     * to 1, so switching type always returns to the first percent option.
     */
    private void selectSpinner() {
        percentId = 1;
        if (selectPosition == 0) {
            // For type 0, is_open decides whether tv_percent is drawn as selectable.
            if (is_open == 0) {
                tv_percent.setBackground(getResources().getDrawable(R.drawable.app_noselect));
            } else {
                tv_percent.setBackground(getResources().getDrawable(R.drawable.app_red_select));
            }

            tv_percent_time.setVisibility(View.VISIBLE);
            tv_one.setBackground(getResources().getDrawable(R.drawable.app_redall_select));
            tv_two.setBackground(getResources().getDrawable(R.drawable.app_red_select));
            tv_three.setBackground(getResources().getDrawable(R.drawable.app_red_select));
            tv_one.setTextColor(getResources().getColor(R.color.white));
            tv_two.setTextColor(getResources().getColor(R.color.colorAccent));
            tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
            tv_percent.setTextColor(getResources().getColor(R.color.colorAccent));
            // Start years come from the yanglao start range.
            yanglaoyearString = bean.getData().getYanglao_start_range_android().getYear()
                    .toArray(new String[bean.getData().getYanglao_start_range_android().getYear().size()]);
            yaolaoyearAdapter = new ArrayAdapter<>(SocialActivity.this, android.R.layout.simple_spinner_item, yanglaoyearString);
            yaolaoyearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_start_year.setAdapter(yaolaoyearAdapter);
            // The default is the last year; the loop then moves to any label containing the
            // current year, the last match winning. Example: labels 2022, 2023, 2024 with current
            // year 2023 select index 1; with 2026 absent, index 2 stays.
            sp_start_year.setSelection(bean.getData().getYanglao_start_range_android().getYear().size() - 1);
            for (int i = 0; i < bean.getData().getYanglao_start_range_android().getYear().size(); i++) {
                if (bean.getData().getYanglao_start_range_android().getYear().get(i).contains("" + getYear())) {
                    sp_start_year.setSelection(i);
                }
            }
            // The year listener fills the start month spinner for whichever year the spinner
            // reports as selected.
            sp_start_year.setOnItemSelectedListener(new YanglaoyearSelectedListener(SocialActivity.this));
            yaolaoyearAdapter.notifyDataSetChanged();

            yanglaoyearStringend = bean.getData().getYanglao_end_range_android().getYear()
                    .toArray(new String[bean.getData().getYanglao_end_range_android().getYear().size()]);
            yaolaoyearAdapterend = new ArrayAdapter<>(SocialActivity.this, android.R.layout.simple_spinner_item, yanglaoyearStringend);
            yaolaoyearAdapterend.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            // The end year spinner gets no explicit selection, so it starts at its first entry.
            sp_finsh_year.setAdapter(yaolaoyearAdapterend);
            sp_finsh_year.setOnItemSelectedListener(new YanglaoyearSelectedListenerend(SocialActivity.this));
            yaolaoyearAdapterend.notifyDataSetChanged();

        } else {
            // Any other type uses the yiliao ranges, draws the other percent options as not
            // selectable and hides the 60% window text.
            tv_one.setBackground(getResources().getDrawable(R.drawable.app_redall_select));
            tv_percent.setBackground(getResources().getDrawable(R.drawable.app_noselect));
            tv_two.setBackground(getResources().getDrawable(R.drawable.app_noselect));
            tv_three.setBackground(getResources().getDrawable(R.drawable.app_noselect));
            tv_one.setTextColor(getResources().getColor(R.color.white));
            tv_two.setTextColor(getResources().getColor(R.color.colorAccent));
            tv_three.setTextColor(getResources().getColor(R.color.colorAccent));
            tv_percent.setTextColor(getResources().getColor(R.color.colorAccent));
            tv_percent_time.setVisibility(View.GONE);

            yanglaoyearString = bean.getData().getYiliao_start_range_android().getYear()
                    .toArray(new String[bean.getData().getYiliao_start_range_android().getYear().size()]);
            yaolaoyearAdapter = new ArrayAdapter<>(SocialActivity.this, android.R.layout.simple_spinner_item, yanglaoyearString);
            yaolaoyearAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_start_year.setAdapter(yaolaoyearAdapter);
            // Same default-then-current-year selection as above, applied to the yiliao start
            // years.
            sp_start_year.setSelection(bean.getData().getYiliao_start_range_android().getYear().size() - 1);
            for (int i = 0; i < bean.getData().getYiliao_start_range_android().getYear().size(); i++) {
                if (bean.getData().getYiliao_start_range_android().getYear().get(i).contains("" + getYear())) {
                    sp_start_year.setSelection(i);
                }
            }
            sp_start_year.setOnItemSelectedListener(new YanglaoyearSelectedListener(SocialActivity.this));
            yaolaoyearAdapter.notifyDataSetChanged();

            yanglaoyearStringend = bean.getData().getYiliao_end_range_android().getYear()
                    .toArray(new String[bean.getData().getYiliao_end_range_android().getYear().size()]);
            yaolaoyearAdapterend = new ArrayAdapter<>(SocialActivity.this, android.R.layout.simple_spinner_item, yanglaoyearStringend);
            yaolaoyearAdapterend.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sp_finsh_year.setAdapter(yaolaoyearAdapterend);
            sp_finsh_year.setOnItemSelectedListener(new YanglaoyearSelectedListenerend(SocialActivity.this));
            yaolaoyearAdapterend.notifyDataSetChanged();
        }

    }

    /**
     * Applies the company chosen in ListQiyeActivity: shows the service contact block and its
     * details.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the company picker's request code with a returned intent is handled.
        if (requestCode == 1001 && data != null) {
            ll_kefu.setVisibility(View.VISIBLE);
            sp_qiye.setText(data.getStringExtra("qiye"));
            // Finds the returned name in listqiye to set qiyeId and fill the service contact; a
            // name with no match leaves qiyeId and the contact views unchanged.
            for (QiyeListBean.DataBean bean : listqiye) {
                if (bean.getName().equals(data.getStringExtra("qiye"))) {
                    qiyeId = bean.getId();
                    kefu_name.setText(bean.getCustomer_service());
                    kefu_number.setText(bean.getService_tel());
                    // Glide shows the placeholder drawable until the image loads, and dontAnimate
                    // skips the fade-in.
                    Glide.with(SocialActivity.this)
                            .load(bean.getService_img())
                            .placeholder(R.drawable.morentouxiang)
                            .dontAnimate()
                            .into(kefu_img);
                }
            }
        }
    }
}
