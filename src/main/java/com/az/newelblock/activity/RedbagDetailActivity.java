/*
 * Shows a user's red-bag balance and lets them withdraw it, browse a paged top-100 ranking, and
 * switch between a record page and a receive page inside a ViewPager. onCreate loads the balance.
 * The get-money button, when the balance is at least 10, chains getAccountType into
 * getUserWXorAlipayId, which opens the account dialog; the dialog's commit button posts the
 * withdrawal. The top-100 overlay chains getTop100 into getUserTop100, and scrolling to the list's
 * end raises pageIndex to load the next page. Fields such as Money, mType, mAccountClass,
 * pageIndex and the two dialog flags carry state between these callbacks, and the back key closes
 * an open overlay before it leaves the screen.
 */
package com.az.newelblock.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.az.newelblock.R;
import com.az.newelblock.adapter.Top100Adapter;
import com.az.newelblock.bean.RedbagReceiveModel;
import com.az.newelblock.bean.RedbagRecordModel;
import com.az.newelblock.bean.Top100Bean;
import com.az.newelblock.fragment.GetMoneyFragment;
import com.az.newelblock.fragment.GetRecordFragment;
import com.az.newelblock.url.HttpURL;
import com.az.newelblock.utils.AppComm;
import com.az.newelblock.utils.MyMD5;
import com.az.newelblock.utils.PreferenceUtil;
import com.az.newelblock.utils.RUtils;
import com.az.newelblock.wxapi.WXEntryActivity;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request callback in this class hides pbLoading on both success and failure, so its
 * visibility doubles as a flag that a request is in flight.
 */
public class RedbagDetailActivity extends BaseActivity {

    /**
     * map and mapList are scratch storage for the signing helpers and are rebuilt on each call.
     */
    private Map<String, String> map = null;
    private List<Map.Entry<String, String>> mapList = null;
    /**
     * Appended to the sorted parameter string before it is hashed into the sign header.
     */
    private String privateKey = AppComm.Key;

    /**
     * True while llDialog is shown; onKeyDown checks it before isTop100Dialog, so the back key
     * closes this dialog first.
     */
    boolean isReceiveMoneyDialog = false;
    boolean isTop100Dialog = false;
    /**
     * Holds the account-selection dialog (the wx and alipay rows, the alipay text box, commit and
     * dismiss).
     */
    @BindView(R.id.ll_dialog)
    LinearLayout llDialog;

    private RedbagDetailActivity mRedbagDetailActivity;
    @BindView(R.id.image_back)
    ImageView imageBack;

    @BindView(R.id.ll_top100)
    LinearLayout llTop100;
    @BindView(R.id.rv_top100)
    RecyclerView rvTop100;

    @BindView(R.id.viewpager)
    ViewPager viewpager;
    @BindView(R.id.iv_closeTop100)
    ImageView ivCloseTop100;
    @BindView(R.id.iv_selectwx)
    ImageView ivSelectwx;
    @BindView(R.id.rl_wx)
    RelativeLayout rlWx;
    @BindView(R.id.iv_selectalipay)
    ImageView ivSelectalipay;
    @BindView(R.id.rl_alipay)
    RelativeLayout rlAlipay;
    @BindView(R.id.tv_accountNum)
    TextView tvAccountNum;
    @BindView(R.id.et_alipay)
    EditText etAlipay;
    @BindView(R.id.tv_commit)
    TextView tvCommit;
    @BindView(R.id.tv_dismiss)
    TextView tvDismiss;
    @BindView(R.id.rl_bgType)
    RelativeLayout rlBgType;
    @BindView(R.id.tv_topRedbag)
    TextView tvTopRedbag;
    @BindView(R.id.tv_problem)
    TextView tvProblem;
    @BindView(R.id.tv_getMoney)
    TextView tvGetMoney;
    @BindView(R.id.tv_record)
    TextView tvRecord;
    @BindView(R.id.tv_receive)
    TextView tvReceive;
    @BindView(R.id.rl_top100)
    RelativeLayout rlTop100;


    /**
     * mapSort keeps the last "key=value" pair built, subString keeps the joined pairs without the
     * trailing "&", and sign32 keeps the MD5 of subString plus privateKey.
     */
    private String mapSort;
    private String subString;
    private String sign32;
    /**
     * Holds the balance as text, taken from the "Code" field of the balance reply. It is parsed as
     * a double for the 10 threshold and sent unchanged as the Money form field.
     */
    private String Money;
    /**
     * Read once in onCreate and used as UserId in every request URL and in the withdrawal body.
     */
    String userTel;
    /**
     * Either "Alipay" or "Wx". initView sets it to "Alipay", and the two row clicks switch it.
     */
    private String mAccountClass;
    private String mWxOpenId;
    private String mAliPayId;

    /**
     * These accounts are sent with the withdrawal. They start from the user-info reply, and
     * postUserRedbag may overwrite them from the text box or WXEntryActivity.OPENID.
     */
    private String mWxAccount;
    private String mAlipayAccount;
    private MyAdapter myAdapter;
    /**
     * Set true by both selectWX and selectAlipay, and initView calls selectAlipay, so it is
     * already true once the screen is built.
     */
    private boolean isSelected = false;
    /**
     * Withdrawal types allowed by the server: "Alipay", "Wx", "All", or empty when none is
     * available.
     */
    private String mType;
    /**
     * mRanking and mMoney are the user's own rank and amount, handed to Top100Adapter when page 1
     * is built.
     */
    private int mRanking;
    private double mMoney;
    /**
     * Holds only the most recently fetched page of the ranking, not the whole list.
     */
    private List<Top100Bean> mTop100Been;
    private Top100Adapter mAdapter;
    /**
     * pageIndex is 1-based. It rises by one per end-of-list scroll and is reset to 1 by
     * hideTop100.
     */
    private int pageSize = 10;
    private int pageIndex = 1;
    @BindView(R.id.pb_loading)
    public ProgressBar pbLoading;
    /**
     * Passed to the two page fragments through newInstance when the pager creates them.
     */
    private RedbagReceiveModel redbagReceiveModel;
    private RedbagRecordModel redbagRecordModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and bind must run before initView,
        // because initView touches the bound views.
        setContentView(R.layout.activity_redbag_detail);
        mRedbagDetailActivity = this;
        ButterKnife.bind(this);
        // userTel has to be loaded before getUserRedbagCount, since it is built into that
        // request's URL.
        userTel = PreferenceUtil.getInstance(mRedbagDetailActivity).getUserTel("");
        initView();
        showProgressBar(pbLoading);
        getUserRedbagCount();
    }

    /**
     * Fetches the balance and colours the get-money button by the same ≥10 rule that onViewClicked
     * enforces. For example, "12.5" gives the selected red and "9.99" the unselected colour.
     */
    private void getUserRedbagCount() {
        RUtils.requestUrlwithLog(HttpRequest.HttpMethod.GET, HttpURL.URL_RIDINGREDBAGBALANCE + "?UserId=" + userTel, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgressBar(pbLoading);
                // A null body leaves Money and the balance text unchanged.
                if (responseInfo.result != null) {
                    try {
                        JSONObject mObject = new JSONObject(responseInfo.result);
                        String showNum = mObject.optString("Code");
                        Money = showNum;
                        if (!RUtils.isEmpty(Money) && Double.parseDouble(Money) >= 10) {
                            tvGetMoney.setBackgroundColor(getResources().getColor(R.color.redbag_selected_red));
                        } else {
                            tvGetMoney.setBackgroundColor(getResources().getColor(R.color.redbag_unselected));
                        }
                        tvAccountNum.setText(showNum);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressBar(pbLoading);
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches one page of the ranking. A list body fails JSONObject parsing, so success stays true
     * and Gson reads the body as List<Top100Bean>. An object body is checked for "Success", and if
     * that is false or absent the no-more-data toast is shown.
     */
    private void getTop100() {
        RUtils.requestUrlwithLog(HttpRequest.HttpMethod.GET, HttpURL.URL_RIDINGREDBAGWITHDRAWALSRECORD100 + "?pageIndex=" + pageIndex + "&pageSize=" + pageSize, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgressBar(pbLoading);
                boolean success = true;
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    success = jsonObject.optBoolean("Success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (success) {
                    Gson gson = new Gson();
                    Type type = new TypeToken<List<Top100Bean>>() {
                    }.getType();
                    mTop100Been = gson.fromJson(responseInfo.result, type);
                    // The user's own rank is fetched after the page arrives, so the adapter is
                    // created or extended only once both are known.
                    getUserTop100();
                } else {
                    Toast.makeText(mRedbagDetailActivity, "没有更多数据", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressBar(pbLoading);
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads the user's Ranking and RedBagMoney; if they are missing, optInt gives 0 and optDouble
     * gives NaN. On page 1 it builds a new Top100Adapter; on later pages it appends mTop100Been to
     * the existing adapter, which therefore must already have been built by a page-1 load.
     */
    private void getUserTop100() {
        RUtils.requestUrlwithLog(HttpRequest.HttpMethod.GET, HttpURL.URL_MYTOP100 + "?UserId=" + userTel, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgressBar(pbLoading);

                try {
                    JSONObject mObject = new JSONObject(responseInfo.result);
                    int num = mObject.optInt("Ranking");
                    double money = mObject.optDouble("RedBagMoney");
                    mRanking = num;
                    mMoney = money;
                    if (pageIndex > 1) {
                        mAdapter.addTop100List(mTop100Been);
                    } else if (pageIndex == 1) {
                        mAdapter = new Top100Adapter(mRedbagDetailActivity, mTop100Been, mRanking, mMoney);
                        rvTop100.setAdapter(mAdapter);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressBar(pbLoading);
                e.printStackTrace();
            }
        });
    }

    /**
     * Stores the server's "Code" in mType and then calls getUserWXorAlipayId, so mType is set
     * before that callback reads it.
     */
    private void getAccountType() {
        RUtils.requestUrlwithLog(HttpRequest.HttpMethod.GET, HttpURL.URL_ACCOUNTTYPE, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgressBar(pbLoading);
                if (responseInfo.result != null) {
                    try {
                        JSONObject mObject = new JSONObject(responseInfo.result);
                        mType = mObject.optString("Code");
                        getUserWXorAlipayId();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressBar(pbLoading);
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the user's saved ids, prefills the alipay box, and shows or hides the account rows by
     * mType. optString returns "" for missing fields, which RUtils.isEmpty treats as no account.
     */
    private void getUserWXorAlipayId() {
        RUtils.requestUrlwithLog(HttpRequest.HttpMethod.GET, HttpURL.URL_GETUSERINFO + "?UserId=" + userTel, null, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                hideProgressBar(pbLoading);
                if (responseInfo.result != null) {
                    try {
                        JSONObject mObject = new JSONObject(responseInfo.result);
                        mWxOpenId = mObject.optString("WxOpenId");
                        mAliPayId = mObject.optString("AliPayId");
                        mAlipayAccount = mAliPayId;
                        mWxAccount = mWxOpenId;
                        if (!RUtils.isEmpty(mAliPayId)) {
                            etAlipay.setText(mAliPayId);
                        }
                        if ("Alipay".equals(mType)) {
                            rlWx.setVisibility(View.GONE);
                        } else if ("Wx".equals(mType)) {
                            rlAlipay.setVisibility(View.GONE);
                        } else if ("All".equals(mType)) {
                            rlWx.setVisibility(View.VISIBLE);
                            rlAlipay.setVisibility(View.VISIBLE);
                        }
                        // Any non-empty mType opens the dialog, including values other than the
                        // three above, in which case the rows keep their current visibility.
                        if (!RUtils.isEmpty(mType)) {
                            showSelectedDialog();
                        } else {
                            llDialog.setVisibility(View.GONE);
                            Toast.makeText(mRedbagDetailActivity, "对不起，您没有可用的提现类型", Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onFailure(HttpException e, String s) {
                hideProgressBar(pbLoading);
                e.printStackTrace();
            }
        });
    }

    /**
     * Validates in order: a method must be selected, then either the "Wx" class or non-empty
     * alipay text, then at least one account plus userTel and Money. For example, with class
     * "Alipay" and a blank box, the account-empty toast is shown and nothing is sent.
     */
    private void postUserRedbag() {
        if (isSelected) {
            if ("Wx".equals(mAccountClass)) {
                if (RUtils.isEmpty(mWxAccount)) {
                    // When no wx id came from the server, it uses the id stored by WXEntryActivity
                    // after loginToWeiXin.
                    mWxAccount = WXEntryActivity.OPENID;
                }
            }
            // The box is read even in "Wx" mode, so typed alipay text can satisfy the check on the
            // next line.
            mAlipayAccount = etAlipay.getText().toString().trim();
            if ("Wx".equals(mAccountClass) || !RUtils.isEmpty(mAlipayAccount)) {
                boolean isTrue = true;
                // With class "Wx", if both accounts are empty, isTrue turns false and the
                // else-branch toast is shown.
                if (RUtils.isEmpty(mAlipayAccount) && RUtils.isEmpty(mWxAccount)) isTrue = false;
                if (isTrue && !RUtils.isEmpty(userTel) && !RUtils.isEmpty(Money)) {
                    String url = HttpURL.URL_RIDINGREDBAGINSERT;
                    RequestParams params = new RequestParams();
                    params.addBodyParameter("UserId", userTel);
                    params.addBodyParameter("AccountClass", mAccountClass);
                    // Only the account that matches mAccountClass is added to the body.
                    if ("Alipay".equals(mAccountClass)) {
                        if (!RUtils.isEmpty(mAlipayAccount)) {
                            params.addBodyParameter("AlipayAccount", mAlipayAccount);
                        }
                    }
                    if ("Wx".equals(mAccountClass)) {
                        if (!RUtils.isEmpty(mWxAccount)) {
                            params.addBodyParameter("WxAccount", mWxAccount);
                        }
                    }
                    params.addBodyParameter("Money", Money);
                    // The body is sent as form fields rather than as JSON.
                    params.setContentType("application/x-www-form-urlencoded");
                    RUtils.requestUrlwithLog(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            hideProgressBar(pbLoading);
                            JSONObject jsonObject = null;
                            try {
                                jsonObject = new JSONObject(responseInfo.result);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The dialog closes only when the reply parses as JSON. The server's
                            // Message text is shown whether or not the withdrawal succeeded.
                            if (jsonObject != null) {
                                Toast.makeText(mRedbagDetailActivity, jsonObject.optString("Message"), Toast.LENGTH_LONG).show();
                                hideKeyBoard();
                                hideSelectedDialog();
                            }
                        }

                        @Override
                        public void onFailure(HttpException e, String s) {
                            hideProgressBar(pbLoading);
                            e.printStackTrace();
                        }
                    });
                } else {
                    Toast.makeText(mRedbagDetailActivity, "网络异常，请重试", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(mRedbagDetailActivity, "支付宝账号不能为空", Toast.LENGTH_LONG).show();
            }

        } else {
            Toast.makeText(mRedbagDetailActivity, "请至少选择一种提现方式", Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {
        // Setting a null listener still marks these overlay backgrounds clickable on the platform
        // View, so taps on them are consumed instead of reaching the views behind.
        rlBgType.setOnClickListener(null);
        rlTop100.setOnClickListener(null);
        // Alipay is the default method, and selectAlipay also sets isSelected and shows the text
        // box.
        mAccountClass = "Alipay";
        selectAlipay();
        rvTop100.setLayoutManager(new LinearLayoutManager(mRedbagDetailActivity));
        rvTop100.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // canScrollVertically(1) is false once the list bottom is reached. The pbLoading
                // check stops a second page request while one is still pending.
                if (!recyclerView.canScrollVertically(1) && pbLoading.getVisibility() != View.VISIBLE) {
                    mRedbagDetailActivity.showProgressBar(pbLoading);
                    // pageIndex is raised before the request, so getTop100 asks for the next page
                    // and getUserTop100 sees pageIndex > 1 and appends.
                    ++pageIndex;
                    getTop100();
                }
            }
        });
        // Page 0 is the record fragment and page 1 the money fragment, matching onPageSelected and
        // the tab clicks.
        myAdapter = new MyAdapter(getSupportFragmentManager(), this);
        viewpager.setAdapter(myAdapter);

        // Pages entering from the right fade, stay in place and shrink. For example, at position
        // 0.5 the alpha is 0.5, translationX is -0.5 × width, and the scale is 0.75 + 0.25 × 0.5 =
        // 0.875.
        viewpager.setPageTransformer(true, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View view, float position) {
                int pageWidth = view.getWidth();

                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    view.setAlpha(0);

                } else if (position <= 0) { // [-1,0]
                    // Use the default slide transition when moving to the left page
                    view.setAlpha(1);
                    view.setTranslationX(0);
                    view.setScaleX(1);
                    view.setScaleY(1);

                } else if (position <= 1) { // (0,1]
                    // Fade the page out.
                    view.setAlpha(1 - position);

                    // Counteract the default slide transition
                    view.setTranslationX(pageWidth * -position);

                    // Scale the page down (between 0.75 and 1)
                    float scaleFactor = 0.75f + 0.25f * (1 - Math.abs(position));
                    view.setScaleX(scaleFactor);
                    view.setScaleY(scaleFactor);

                } else { // (1,+Infinity]
                    // This page is way off-screen to the right.
                    view.setAlpha(0);
                }
            }

        });
        // Keeps the tab colours in step when the user swipes instead of tapping a tab.
        viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    selectRecord();
                } else {
                    selectReceive();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Builds signed headers. The pairs are sorted by key, so "uid" comes before "userid" because
     * 'i' < 's', giving "ts=<seconds>&uid=110&userid=<tel>". privateKey is appended, and the MD5
     * of the result goes into the sign header. userid is part of the signature only and is not
     * sent as a header.
     */
    private RequestParams addHeader() {
        long recordTime = System.currentTimeMillis() / 1000;
        String recordDiffTime = String.valueOf(recordTime);

        map = new HashMap<>();
        map.put("userid", userTel);
        map.put("ts", recordDiffTime);
        map.put("uid", "110");

        mapList = new ArrayList<>(map.entrySet());
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });
        String mapAll = "";
        for (Map.Entry<String, String> mapping : mapList) {
            mapSort = mapping.getKey() + "=" + mapping.getValue();
            String element = mapSort + "&";
            mapAll = mapAll + element;
        }
        // Removes the trailing "&" left by the loop. The map is never empty here, so the string
        // has at least one character.
        subString = mapAll.substring(0, mapAll.length() - 1);
        String all = subString + privateKey;
        sign32 = MyMD5.md5(all);

        RequestParams params = new RequestParams();
        params.addHeader("sign", sign32);
        params.addHeader("ts", recordDiffTime);
        params.addHeader("uid", "110");
        return params;
    }

    /**
     * Same signing as addHeader but without userid, so the signed string is "ts=<seconds>&uid=110"
     * plus privateKey.
     */
    private RequestParams addHeaderSignWithoutUserId() {
        long recordTime = System.currentTimeMillis() / 1000;
        String recordDiffTime = String.valueOf(recordTime);

        map = new HashMap<>();
        map.put("ts", recordDiffTime);
        map.put("uid", "110");

        mapList = new ArrayList<>(map.entrySet());
        Collections.sort(mapList, new Comparator<Map.Entry<String, String>>() {
            @Override
            public int compare(Map.Entry<String, String> mapping1, Map.Entry<String, String> mapping2) {
                return mapping1.getKey().compareTo(mapping2.getKey());
            }
        });
        String mapAll = "";
        for (Map.Entry<String, String> mapping : mapList) {
            mapSort = mapping.getKey() + "=" + mapping.getValue();
            String element = mapSort + "&";
            mapAll = mapAll + element;
        }
        subString = mapAll.substring(0, mapAll.length() - 1);
        String all = subString + privateKey;
        sign32 = MyMD5.md5(all);

        RequestParams params = new RequestParams();
        params.addHeader("sign", sign32);
        params.addHeader("ts", recordDiffTime);
        params.addHeader("uid", "110");
        return params;
    }

    @OnClick({R.id.tv_dismiss, R.id.tv_commit, R.id.image_back, R.id.tv_topRedbag, R.id.tv_problem, R.id.tv_getMoney, R.id.tv_record, R.id.tv_receive, R.id.rl_wx, R.id.rl_alipay, R.id.iv_closeTop100})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_dismiss:
                hideKeyBoard();
                hideSelectedDialog();
                break;
            case R.id.tv_commit:
                postUserRedbag();
                break;
            case R.id.image_back:
                finish();
                break;
            // The overlay is shown before the request starts. pageIndex is 1 here, on first use or
            // after hideTop100, so a fresh adapter is built.
            case R.id.tv_topRedbag:
                showProgressBar(pbLoading);
                showTop100();
                getTop100();
                break;
            case R.id.tv_problem:
                startActivity(new Intent(mRedbagDetailActivity, RedBagProblemActivity.class));
                break;
            case R.id.tv_getMoney:
                showProgressBar(pbLoading);
                // The balance is checked again at click time because Money may still be empty if
                // the balance request has not returned.
                if (!RUtils.isEmpty(Money) && Double.parseDouble(Money) >= 10) {
                    getAccountType();
                } else {
                    hideProgressBar(pbLoading);
                    Toast.makeText(mRedbagDetailActivity, "对不起，余额不足10元，无法提现", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_record:
                selectRecord();
                viewpager.setCurrentItem(0);
                break;
            case R.id.tv_receive:
                selectReceive();
                viewpager.setCurrentItem(1);
                break;
            // Each tap on the wx row starts the wx login request again, even when a wx account is
            // already known.
            case R.id.rl_wx:
                mAccountClass = "Wx";
                if (RUtils.isEmpty(mWxAccount)) {
                    Toast.makeText(mRedbagDetailActivity, "获取你的微信账号，用于返现", Toast.LENGTH_LONG).show();
                }
                loginToWeiXin();
                selectWX();
                break;
            case R.id.rl_alipay:
                mAccountClass = "Alipay";
                selectAlipay();
                break;
            case R.id.iv_closeTop100:
                hideTop100();
                break;
        }
    }

    /**
     * 登陆微信
     */
    private void loginToWeiXin() {
        IWXAPI mApi;
        String WX_STATE = "wechat_sdk_demo_test_neng";
        String WX_APP_ID = "YOUR_WX_APP_ID";
        // The API is created and the app id registered on every call. If the app is installed, a
        // SendAuth request with the userinfo scope is sent; otherwise only a toast is shown.
        // postUserRedbag later reads WXEntryActivity.OPENID when mWxAccount is empty.
        mApi = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        mApi.registerApp(WX_APP_ID);
        if (mApi != null && mApi.isWXAppInstalled()) {
            // send oauth request
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = WX_STATE;
            mApi.sendReq(req);
            Toast.makeText(this, "正在跳转微信", Toast.LENGTH_LONG).show();
        } else
            Toast.makeText(this, "用户未安装微信", Toast.LENGTH_SHORT).show();
    }

    /**
     * Supplies the two pager pages. FragmentPagerAdapter calls getItem only when the fragment for
     * a position is not already held by the fragment manager, so the page fields hold the most
     * recently created instances.
     */
    class MyAdapter extends FragmentPagerAdapter {
        private int NUM_ITEMS = 2;
        private GetMoneyFragment mGetMoneyFragment;
        private GetRecordFragment mGetRecordFragment;
        private Context mContext;

        public MyAdapter(FragmentManager fm, Context context) {
            super(fm);
            mContext = context;
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return NUM_ITEMS;
        }

        // Returns the fragment to display for a particular page
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                // Position 0 must stay the record page, because onPageSelected and tv_record both
                // treat index 0 as the record tab.
                case 0: // withdrawal record page
                    mGetRecordFragment = GetRecordFragment.newInstance(redbagRecordModel, "");
                    return mGetRecordFragment;
                case 1: // received money page
                    mGetMoneyFragment = GetMoneyFragment.newInstance(redbagReceiveModel, "");
                    return mGetMoneyFragment;
                default:
                    return null;
            }
        }
    }

    /**
     * Back closes the withdrawal dialog first, then the top-100 overlay, and finishes only when
     * neither is open. It returns true only in the finishing case; other keys go to the
     * superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean isClose = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isReceiveMoneyDialog) {
                hideKeyBoard();
                hideSelectedDialog();
            } else if (isTop100Dialog) {
                hideTop100();
            } else {
                finish();
                isClose = true;
            }
        } else {
            isClose = super.onKeyDown(keyCode, event);
        }
        return isClose;
    }

    /**
     * Visibility of pbLoading is also read by the scroll listener as the in-flight flag, so each
     * show must be matched by a hide.
     */
    public void showProgressBar(ProgressBar pb) {
        pb.setVisibility(View.VISIBLE);
    }

    public void hideProgressBar(ProgressBar pb) {
        pb.setVisibility(View.GONE);
    }

    /**
     * Resets pageIndex so the next opening starts again from page 1 with a new adapter. It fades
     * the overlay out over 300 ms and sets it to GONE only when the fade ends.
     */
    private void hideTop100() {
        pageIndex = 1;
        isTop100Dialog = false;
        ObjectAnimator oa = ObjectAnimator.ofFloat(llTop100, "alpha", 1f, 0f);
        oa.setDuration(300);
        oa.start();
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                llTop100.setVisibility(View.GONE);
            }
        });
    }

    private void showTop100() {
        // The overlay is made visible before the fade-in starts; otherwise the alpha change would
        // not be seen.
        isTop100Dialog = true;
        llTop100.setVisibility(View.VISIBLE);
        ObjectAnimator oa = ObjectAnimator.ofFloat(llTop100, "alpha", 0f, 1f);
        oa.setDuration(300);
        oa.start();
    }

    private void showSelectedDialog() {
        // Setting the flag here lets onKeyDown close the dialog instead of leaving the screen.
        isReceiveMoneyDialog = true;
        llDialog.setVisibility(View.VISIBLE);
        ObjectAnimator oa = ObjectAnimator.ofFloat(llDialog, "alpha", 0f, 1f);
        oa.setDuration(300);
        oa.start();
    }

    private void hideSelectedDialog() {
        // The flag is cleared at once, while the view becomes GONE only after the 300 ms fade.
        isReceiveMoneyDialog = false;
        ObjectAnimator oa = ObjectAnimator.ofFloat(llDialog, "alpha", 1f, 0f);
        oa.setDuration(300);
        oa.start();
        oa.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                llDialog.setVisibility(View.GONE);
            }
        });
    }

    private void hideKeyBoard() {
        // Hides the soft keyboard using the decor view's window token, so it works whichever view
        // has focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(getWindow().getDecorView()
                    .getWindowToken(), 0);
        }
    }

    /**
     * The record and receive tab colours are set as a pair, so exactly one tab shows the selected
     * colour.
     */
    private void selectRecord() {
        tvRecord.setBackgroundColor(getResources().getColor(R.color.redbag_selected));
        tvReceive.setBackgroundColor(getResources().getColor(R.color.redbag_unselected));
    }

    private void selectReceive() {
        tvRecord.setBackgroundColor(getResources().getColor(R.color.redbag_unselected));
        tvReceive.setBackgroundColor(getResources().getColor(R.color.redbag_selected));
    }

    /**
     * Marks wx as chosen and hides the alipay box; postUserRedbag still reads that box's text.
     */
    private void selectWX() {
        isSelected = true;
        ivSelectwx.setBackground(getResources().getDrawable(R.drawable.selected));
        ivSelectalipay.setBackground(getResources().getDrawable(R.drawable.unselected));
        etAlipay.setVisibility(View.GONE);
    }

    /**
     * Marks alipay as chosen and shows the box that postUserRedbag reads as the account.
     */
    private void selectAlipay() {
        isSelected = true;
        ivSelectwx.setBackground(getResources().getDrawable(R.drawable.unselected));
        ivSelectalipay.setBackground(getResources().getDrawable(R.drawable.selected));
        etAlipay.setVisibility(View.VISIBLE);
    }
}
