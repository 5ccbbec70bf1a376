/*
 * Hosts the home screen: a toolbar with a navigation drawer and a top-right button that opens a
 * small popup menu. onCreateView inflates the layout, then initView and initValue look up and wire
 * the toolbar and button from it, then the drawer toggle is attached and the drawer header is
 * filled with the stored user name. Choosing a drawer entry starts the matching activity and
 * closes the drawer. Tapping the top-right icon builds a fresh PopupWindow through setMyPop, whose
 * two rows open the device list or device search screens.
 */
package com.lantefen.iotoksnapp.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lantefen.iotoksnapp.AboutOksn;
import com.lantefen.iotoksnapp.Agreement;
import com.lantefen.iotoksnapp.ChangePasswordActivity;
import com.lantefen.iotoksnapp.CollectionActivity;
import com.lantefen.iotoksnapp.CustomerCenterActivity;
import com.lantefen.iotoksnapp.MyDeviceActivity;
import com.lantefen.iotoksnapp.PersonalInfoActivity;
import com.lantefen.iotoksnapp.R;
import com.lantefen.iotoksnapp.SearchDeviceActivity;
import com.lantefen.iotoksnapp.SharedHelper;
import com.lantefen.iotoksnapp.VipCenterActivity;

import java.util.Map;

import utils.ScreenUtils;

public class FragmentHome extends Fragment implements NavigationView.OnNavigationItemSelectedListener {
    private static final String TAG = "FragmentHome";
    private Context context;
    private View view;
    private Toolbar mTopBar;

    private RelativeLayout rlChooseCity;
    private ImageView home_right;

    /**
     * Rebuilt by setMyPop on every tap of the top-right icon, so it always refers to the most
     * recently shown popup.
     */
    private PopupWindow mPopTop;

    private boolean hasMeasured = false;
    private int height = 0;
    private TextView userName;
    private SharedHelper sh;

    private boolean isGetData = false;
    private LinearLayout llLocationManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in a field because initView, initValue and
        // onNavigationItemSelected all look up child views from it, so it must be assigned before
        // those calls.
        view = inflater.inflate(R.layout.drawerlayout, container, false);
        initView();
        initValue();
        ((AppCompatActivity) getActivity()).setSupportActionBar(mTopBar);
        DrawerLayout drawerLayout = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, mTopBar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

        drawerLayout.addDrawerListener(toggle);
        // syncState sets the toolbar's navigation icon to the drawer indicator, so the
        // user_account icon set next must come after it or it would be replaced.
        toggle.syncState();
        mTopBar.setNavigationIcon(R.mipmap.user_account);


        NavigationView navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        View headerView = navigationView.getHeaderView(0);
        userName = headerView.findViewById(R.id.persnal_name);
        sh = new SharedHelper(getActivity());
        Map<String, String> map = sh.read();
        // The header name comes from the "username" entry of the map returned by
        // SharedHelper.read; the text is read once, when the view is created.
        userName.setText(map.get("username"));
        // Drawer taps are routed to onNavigationItemSelected of this fragment.
        navigationView.setNavigationItemSelectedListener(this);


        return view;
    }
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (!enter || isGetData) {
            isGetData = false;
        }
        return super.onCreateAnimation(transit, enter, nextAnim);

    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isGetData) {
            isGetData = false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isGetData = false;
    }

    private void initView() {
        mTopBar = (Toolbar) view.findViewById(R.id.home_topbar);
        home_right = (ImageView) view.findViewById(R.id.home_right);


        home_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMyPop();
                // The x offset equals the full screen width; with the PopupWindow default of
                // keeping itself on screen, this places the popup against the right edge, just
                // below the toolbar and 10 px down.
                mPopTop.showAsDropDown(mTopBar, ScreenUtils.getScreenWidth(context), 10);
            }
        });
    }

    private void initValue() {

        context = getActivity();


        mTopBar.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (!hasMeasured) {
                    hasMeasured = true;
                }
                return true;
            }
        });
    }

    private void setMyPop() {
        // A new PopupWindow and content view are built on each tap rather than reused, so its
        // settings and listeners are applied fresh every time.
        mPopTop = new PopupWindow(context);
        int popWidth = ScreenUtils.getScreenWidth(context);
        ScreenUtils.getScreenHeight(context);
        // The popup is a third of the screen wide: a 1080 px wide screen gives a 360 px popup,
        // while its height follows the inflated content.
        mPopTop.setWidth(popWidth / 3);
        mPopTop.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopTop.setFocusable(true);
        mPopTop.setTouchable(true);
        // Being focusable and touchable outside, a tap outside the popup dismisses it; the
        // background drawable set next is what lets that outside-touch dismissal take effect.
        mPopTop.setOutsideTouchable(true);
        mPopTop.setAnimationStyle(R.style.AnimPop);
        mPopTop.setBackgroundDrawable(getDrawable());
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.home_popup_content, null);
        setPopViewClickListener(contentView);

        mPopTop.setContentView(contentView);
    }

    private Drawable getDrawable() {

        ShapeDrawable bgdDrawable = new ShapeDrawable(new OvalShape());
        // The oval is painted with the transparent color, so the background adds nothing visible
        // and only serves as the popup's required background drawable.
        bgdDrawable.getPaint().setColor(getActivity().getResources().getColor(R.color.transparent));
        return bgdDrawable;
    }

    private void setPopViewClickListener(View contentView) {

        // Both rows are looked up in the popup content, so this must run on a freshly inflated
        // home_popup_content view before it is set on the popup.
        LinearLayout llDevice = contentView.findViewById(R.id.ll_device);
        LinearLayout llSearch = contentView.findViewById(R.id.ll_search);

        llDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyDeviceActivity.class);
                // Starts the device list screen; the popup itself is not dismissed here.
                startActivity(intent);

            }
        });
        llSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SearchDeviceActivity.class);
                startActivity(intent);
            }
        });


    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each recognized id starts one activity; any other id, including the version entry,
        // starts nothing but still closes the drawer below.
        int id = item.getItemId();
        if (id == R.id.nav_personal_information) {
            Intent it = new Intent(getActivity(), PersonalInfoActivity.class);
            startActivity(it);

        } else if (id == R.id.nav_personal_password) {
            Intent it = new Intent(getActivity(), ChangePasswordActivity.class);
            startActivity(it);

        } else if (id == R.id.nav_personal_center) {
            Intent it = new Intent(getActivity(), VipCenterActivity.class);
            startActivity(it);

        } else if (id == R.id.nav_personal_collection) {
            Intent it = new Intent(getActivity(), CollectionActivity.class);
            startActivity(it);

        } else if (id == R.id.nav_personal_service) {
            Intent it = new Intent(getActivity(), CustomerCenterActivity.class);
            startActivity(it);

        } else if (id == R.id.nav_personal_about) {
            Intent it = new Intent(getActivity(), AboutOksn.class);
            startActivity(it);

        } else if (id == R.id.nav_personal_version) {

        } else if (id == R.id.nav_personal_agreement) {
            Intent it = new Intent(getActivity(), Agreement.class);
            startActivity(it);
        }
        // getView returns the root inflated in onCreateView, so the drawer found here is the same
        // one the toggle was attached to.
        DrawerLayout drawerLayout = (DrawerLayout) getView().findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        // Returning false tells NavigationView not to show the tapped entry as selected, so no
        // drawer item stays highlighted after navigation.
        return false;
    }
}
