/*
 * Hosts four child pages (all, pending removal, removed, restart) under one row of buttons. It
 * keeps each button and its page at the same index and tracks the visible one in currentTabIndex.
 * initView must run before initFragment, because initFragment marks a button selected. Only the
 * first page is added at start. Each later page is added on its first visit, then hidden and
 * shown, so each page keeps its state between switches.
 */
package com.lantefen.iotoksnapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * 管理：全部设备、待移除、已移除、重启四个子页，切换方式与 FragmentControl 相同
 */
public class FragmentManage extends Fragment implements View.OnClickListener {

    private View view;
    private Button[] mbtns;
    private Fragment[] mFragments;
    private int currentTabIndex;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pagemanage, container, false);
        initView();
        initFragment();
        return view;
    }

    private void initView() {
        // mbtns 与 mFragments 的顺序一一对应
        mbtns = new Button[4];
        mbtns[0] = (Button) view.findViewById(R.id.manage_all_btn);
        mbtns[1] = (Button) view.findViewById(R.id.manage_will_btn);
        mbtns[2] = (Button) view.findViewById(R.id.manage_already_btn);
        mbtns[3] = (Button) view.findViewById(R.id.manage_renew_btn);
        for (Button btn : mbtns) {
            btn.setOnClickListener(this);
        }
    }

    private void initFragment() {
        // All four pages are created now, but only index 0 is attached. The others wait in
        // mFragments until switchContent first adds them. commitAllowingStateLoss lets this commit
        // run even after the host's state has been saved.
        mFragments = new Fragment[]{new ManageAll(), new ManageWill(), new ManageAlready(), new ManageRenew()};
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.add(R.id.fram_manage, mFragments[0]);
        transaction.commitAllowingStateLoss();
        currentTabIndex = 0;
        mbtns[currentTabIndex].setSelected(true);
    }

    @Override
    public void onClick(View v) {
        for (int index = 0; index < mbtns.length; index++) {
            if (mbtns[index] == v) {
                switchContent(index);
            }
        }
    }

    /**
     * 隐藏当前子页，显示（首次则添加）所选子页
     */
    public void switchContent(int index) {
        // Tapping the tab that is already current skips the transaction and only reapplies the
        // selection. For example, from tab 0, tapping tab 2 hides 0 and adds 2. Tapping 0 after
        // that hides 2 and shows 0 again.
        if (index != currentTabIndex) {
            Fragment to = mFragments[index];
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.hide(mFragments[currentTabIndex]);
            if (!to.isAdded()) {
                transaction.add(R.id.fram_manage, to);
            } else {
                transaction.show(to);
            }
            transaction.commitAllowingStateLoss();
        }
        // The old button is cleared before the new one is set, so exactly one button stays
        // selected, even when index equals currentTabIndex.
        mbtns[currentTabIndex].setSelected(false);
        mbtns[index].setSelected(true);
        currentTabIndex = index;
    }
}
