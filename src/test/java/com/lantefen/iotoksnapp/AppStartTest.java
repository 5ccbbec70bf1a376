/*
 * Robolectric startup test. It checks that the running application is MyApplication and has a
 * request queue. It then takes LoginActivity through its setup lifecycle and requires the name
 * field, password field, checkbox and login button to be visible.
 */
package com.lantefen.iotoksnapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void applicationAndLoginFormComeUp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertNotNull(MyApplication.getHttpQueue());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // If any of these ids is missing from the layout, findViewById returns null and the test
        // fails with a NullPointerException rather than an assertion message.
        for (int id : new int[]{R.id.login_name_input, R.id.login_password_input, R.id.login_checkbox, R.id.btn_login}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }
}
