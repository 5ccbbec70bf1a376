/*
 * Main screen with five bottom tabs that switch between home, check, control, warning and manage
 * fragments inside one container. Clicking a tab clears every tab's selected state, selects the
 * clicked one and calls initFragment with its index, which hides all existing fragments and then
 * adds the chosen one on first use or shows it afterwards. On start the home tab is clicked
 * programmatically; if the launching intent carries a non-empty "qyid" extra the warning fragment
 * is shown instead. A WarnNotifyService is started on every creation.
 */
package com.lantefen.iotoksnapp.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lantefen.iotoksnapp.FragmentCheck;
import com.lantefen.iotoksnapp.FragmentControl;
import com.lantefen.iotoksnapp.FragmentManage;
import com.lantefen.iotoksnapp.FragmentWarning;
import com.lantefen.iotoksnapp.R;
import com.lantefen.iotoksnapp.service.WarnNotifyService;
import com.lantefen.iotoksnapp.utils.LoginSupport;

public class MainHomeActivity extends AppCompatActivity implements View.OnClickListener{
    private final static String TAG = "MainHomeActivity";
    private TextView tab_home,tab_check,tab_control,tab_warning,tab_manage;//底部五个按钮，首页、检查监测、远距离控制、预警、管理
    /**
     * Each field stays null until its tab is first shown and then holds that one instance, so
     * later switches only hide and show rather than re-create fragments. A recreated activity, as
     * on rotation, takes back the instances restored under their tags.
     */
    private Fragment mFragmentHome,mFragmentCheck,mFragmentControl,mFragmentWarning,mFragmentManage;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_content);
        initView();
        FragmentManager fm = getSupportFragmentManager();
        mFragmentHome = fm.findFragmentByTag("home");
        mFragmentCheck = fm.findFragmentByTag("check");
        mFragmentControl = fm.findFragmentByTag("control");
        mFragmentWarning = fm.findFragmentByTag("warning");
        mFragmentManage = fm.findFragmentByTag("manage");
        // initTabEvent performs a click on the home tab, so the home fragment is already added by
        // the time the intent is checked below.
        initTabEvent();
        /**
         * 判断是否从消息界面进入
         */
        String companyId = getIntent().getStringExtra("qyid");
        // A missing or empty "qyid" both fall through to the home fragment.
        if (companyId != null && !companyId.equals("")) {
            //判断用户所在企业id是否有值，有值则点击预警tab页
            LoginSupport.CompanyId = companyId;
            Log.d(TAG, "warnNotifyService---CompanyId---" + LoginSupport.CompanyId);
            tab_warning.performClick();
        }else{
            // mFragmentHome was already created by the performed click, so this call only hides and
            // re-shows it rather than adding a second copy.
            initFragment(0);
        }
        Intent intent = new Intent(this, WarnNotifyService.class);
        // The service is started on every onCreate of this activity, not only the first time.
        startService(intent);
    }

    private void initView() {
        tab_home = (TextView) findViewById(R.id.txt_home);
        tab_check = (TextView) findViewById(R.id.txt_check);
        tab_control = (TextView)findViewById(R.id.txt_control);
        tab_warning = (TextView)findViewById(R.id.txt_warning);
        tab_manage = (TextView)findViewById(R.id.txt_manage);
    }

    /**
     * Index 0 to 4 maps to home, check, control, warning and manage; any other value hides every
     * fragment and shows none, leaving the container empty.
     */
    private void initFragment(int i) {
        FragmentManager fm = getSupportFragmentManager();//界面切换
        FragmentTransaction ft = fm.beginTransaction();//界面切换
        // Hiding all existing fragments first keeps exactly one visible, since each add or show
        // below targets the same container.
        hideFragment(ft);
        switch (i) {
            case 0:
                if (mFragmentHome == null) {
                    mFragmentHome = new FragmentHome();
                    ft.add(R.id.fram_content, mFragmentHome, "home");
                } else {
                    ft.show(mFragmentHome);
                }
                break;
            case 1:
                if (mFragmentCheck == null) {
                    mFragmentCheck = new FragmentCheck();
                    ft.add(R.id.fram_content, mFragmentCheck, "check");
                } else {
                    ft.show(mFragmentCheck);
                }
                break;
            case 2:
                if (mFragmentControl == null) {
                    mFragmentControl = new FragmentControl();
                    ft.add(R.id.fram_content, mFragmentControl, "control");
                } else {
                    ft.show(mFragmentControl);
                }
                break;
            case 3:
                if (mFragmentWarning == null) {
                    mFragmentWarning = new FragmentWarning();
                    ft.add(R.id.fram_content, mFragmentWarning, "warning");
                } else {
                    ft.show(mFragmentWarning);
                }
                break;
            case 4:
                if (mFragmentManage == null) {
                    mFragmentManage = new FragmentManage();
                    ft.add(R.id.fram_content, mFragmentManage, "manage");
                } else {
                    ft.show(mFragmentManage);
                }
                break;
        }
        // commit schedules the transaction, so the hide, add and show steps take effect together
        // on the main thread rather than immediately.
        ft.commit();
    }
    private void hideFragment(FragmentTransaction ft) {
        if (mFragmentHome != null) {
            ft.hide(mFragmentHome);
        }
        if (mFragmentCheck != null) {
            ft.hide(mFragmentCheck);
        }
        if (mFragmentControl != null) {
            ft.hide(mFragmentControl);
        }
        if (mFragmentWarning != null) {
            ft.hide(mFragmentWarning);
        }
        if (mFragmentManage != null) {
            ft.hide(mFragmentManage);
        }
    }
    private void initTabEvent() {
        tab_home.setOnClickListener(this);
        tab_check.setOnClickListener(this);
        tab_control.setOnClickListener(this);
        tab_warning.setOnClickListener(this);
        tab_manage.setOnClickListener(this);
        //第一次进来的时候，需要设置Home按钮为默认有选择状态，
        tab_home.performClick();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_home:
                // Clearing every tab before selecting the clicked one keeps a single selected tab;
                // the same order is repeated in each case below.
                setSelected();
                tab_home.setSelected(true);
                initFragment(0);
                break;
            case R.id.txt_check:
                setSelected();
                tab_check.setSelected(true);
                initFragment(1);
                break;
            case R.id.txt_control:
                setSelected();
                tab_control.setSelected(true);
                initFragment(2);
                break;
            case R.id.txt_warning:
                setSelected();
                tab_warning.setSelected(true);
                initFragment(3);
                break;
            case R.id.txt_manage:
                setSelected();
                tab_manage.setSelected(true);
                initFragment(4);
                break;
        }
    }

    private void setSelected() {
        tab_home.setSelected(false);
        tab_check.setSelected(false);
        tab_control.setSelected(false);
        tab_warning.setSelected(false);
        tab_manage.setSelected(false);
    }
}
