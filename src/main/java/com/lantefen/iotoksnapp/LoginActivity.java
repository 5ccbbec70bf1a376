/*
 * Login screen: fills the name and password fields from saved values, lets the user toggle
 * password visibility or clear it, and on login either saves or blanks the stored credentials
 * before putting them in UserInfo and starting LoginSupport's server login. The fields are
 * refilled from storage in initView and again in every onStart. Pressing back twice within two
 * seconds sends the user to the home screen and ends the process.
 */
package com.lantefen.iotoksnapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lantefen.iotoksnapp.utils.LoginSupport;

import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    private CheckBox LoginCheck;
    private EditText editName,editPasswd;
    private Context mContext;
    private CheckBox pwdEyeCheck;
    private ImageView pwdClear;
    private SharedHelper sh;
    private SharedPreferences sp;
    private Button btn_login;
    private static final String TAG = "LoginActivity";
    private String strName,strPasswd;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login);
        mContext = getApplicationContext();
        sh = new SharedHelper(mContext); //初始化
        // Must run before the listeners below, since it assigns pwdEyeCheck and pwdClear;
        // registering them first would hit null fields.
        initView();

        //密码可见性的切换
        pwdEyeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Changing the input type can move the cursor, so the text length is taken first
                // and restored by setSelection, keeping the cursor at the end.
                int cursorPos = editPasswd.getText().length();
                editPasswd.setInputType(isChecked ?
                        (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)
                        : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                editPasswd.setSelection(cursorPos);
            }
        });

        //清除密码编辑框
        pwdClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editPasswd.setText(null);
            }
        });

    }

    //初始化控件
    private void initView(){
        LoginCheck = (CheckBox) findViewById(R.id.login_checkbox);
        editName = (EditText) findViewById(R.id.login_name_input);
        editPasswd = (EditText) findViewById(R.id.login_password_input);
        pwdEyeCheck = (CheckBox) findViewById(R.id.eye_checkbox);
        pwdClear = (ImageView) findViewById(R.id.pwd_clear_btn);
        btn_login = (Button) findViewById(R.id.btn_login);

        //登陆按钮
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strName = editName.getText().toString();
                strPasswd = editPasswd.getText().toString();
                // Both fields must be non-empty; otherwise nothing is saved and only a toast is
                // shown.
                if (!TextUtils.isEmpty(strName) && !TextUtils.isEmpty(strPasswd)) {
                    if (LoginCheck.isChecked()) { //保存账号、密码
                        sh.save(strName, strPasswd);
                    }else{
                        // Unchecked means any earlier saved pair is overwritten with empty
                        // strings, so later reads refill both fields blank.
                        sh.save("","");
                    }
                    // Credentials go into UserInfo whether or not they were saved, before the
                    // LoginSupport call.
                    UserInfo.setUsername(strName);
                    UserInfo.setPassword(strPasswd);
                    new LoginSupport(LoginActivity.this).LoginToServer();

                } else
                    Toast.makeText(mContext, "账号或者密码不能为空", Toast.LENGTH_LONG).show();
            }
        });

        Map<String,String> data = sh.read();
        editName.setText(data.get("username"));
        editPasswd.setText(data.get("passwd"));


    }

    //当活动开始时显示保存的账号密码
    @Override
    protected void onStart(){
        super.onStart();
        // Runs after onCreate and again each time the activity becomes visible, so it overwrites
        // anything typed with the stored pair.
        Map<String,String> data = sh.read();
        editName.setText(data.get("username"));
        editPasswd.setText(data.get("passwd"));

    }

    private long mExitTime = 0;
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // mExitTime starts at 0, so the first press always shows the toast; e.g. a second
            // press 1500 ms later exits, while one 2500 ms later only shows the toast again and
            // resets the timer.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();

            } else {
                //回到桌面后退出程序
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addCategory(Intent.CATEGORY_HOME);
                // The home screen is brought up first, then System.exit ends the process.
                startActivity(i);
                System.exit(0);
            }
            // Back is consumed in both branches, so the default handling that would finish the
            // activity never runs.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
