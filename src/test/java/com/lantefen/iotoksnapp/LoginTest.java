/*
 * Robolectric tests of the login screen. The login helper builds a fresh LoginActivity, fills the
 * name, the password and the remember box, and clicks the login button. Each test then checks what
 * the click started, the toast it showed, LoginSupport.CompanyId and what SharedHelper kept. setUp
 * runs the local PlatformServer and clears CompanyId, so only a successful login can set it.
 */
package com.lantefen.iotoksnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lantefen.iotoksnapp.home.MainHomeActivity;
import com.lantefen.iotoksnapp.utils.LoginSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start();
        LoginSupport.CompanyId = null;
    }

    /**
     * The remember box is set before the click, so what gets stored follows it for the next
     * LoginActivity built.
     */
    private LoginActivity login(String name, String password, boolean remember) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.login_name_input)).setText(name);
        ((EditText) activity.findViewById(R.id.login_password_input)).setText(password);
        ((CheckBox) activity.findViewById(R.id.login_checkbox)).setChecked(remember);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    @Test
    public void rightUserStartsHomeAndKeepsCompany() {
        LoginActivity activity = login("admin", "123456", false);
        // The login answer arrives asynchronously, so the test peeks without consuming until some
        // activity has started, then takes it.
        StandIn.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainHomeActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("1", LoginSupport.CompanyId);
        // Company 1 must be both in the static field and persisted, as readQy shows.
        assertEquals("1", new SharedHelper(activity).readQy().get("qyid"));
    }

    @Test
    public void wrongPasswordShowsToastAndStartsNothing() {
        LoginActivity activity = login("admin", "wrong", false);
        // The failure path also waits for the asynchronous answer; nothing started and a
        // still-null CompanyId show that nothing was accepted.
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("账号或者密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(LoginSupport.CompanyId);
    }

    @Test
    public void emptyPasswordShowsToast() {
        LoginActivity activity = login("admin", "", true);
        // There is no wait here, because an empty password is expected to be rejected at once,
        // before any request.
        assertEquals("账号或者密码不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void rememberedLoginFillsTheNextForm() {
        login("admin", "123456", true);
        LoginActivity next = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("admin", ((EditText) next.findViewById(R.id.login_name_input)).getText().toString());
        assertEquals("123456", ((EditText) next.findViewById(R.id.login_password_input)).getText().toString());

        // Logging in again with remember off must drop the stored name, so the following form
        // starts empty.
        login("admin", "123456", false);
        LoginActivity forgotten = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("", ((EditText) forgotten.findViewById(R.id.login_name_input)).getText().toString());
    }

    @Test
    public void eyeShowsPasswordAndClearEmptiesIt() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText password = activity.findViewById(R.id.login_password_input);
        password.setText("secret");
        ((CheckBox) activity.findViewById(R.id.eye_checkbox)).setChecked(true);
        // Checking the eye box must give this exact flag combination, text class plus
        // visible-password variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, password.getInputType());
        activity.findViewById(R.id.pwd_clear_btn).performClick();
        assertEquals("", password.getText().toString());
    }
}
