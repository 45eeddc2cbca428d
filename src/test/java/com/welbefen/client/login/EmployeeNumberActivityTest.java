/*
 * Runs the first-start flow up to the employee number screen and enters the special word instead
 * of a number. It then checks that the diagnosis page this opens shows the server address the
 * client is actually using.
 */
package com.welbefen.client.login;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.welbefen.client.ClientDriver;
import com.welbefen.client.R;
import com.welbefen.client.activity.SystemDiagnosisActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Typing "getconfig" as the employee number opens the diagnosis page. */
@RunWith(RobolectricTestRunner.class)
public class EmployeeNumberActivityTest {
    private ClientDriver d;

    @Before
    public void setUp() throws Exception {
        d = new ClientDriver();
    }

    @After
    public void tearDown() {
        d.stop();
    }

    @Test
    public void getconfigOpensTheDiagnosisPage() {
        d.firstStart();
        // The screen that follows the first start is filled in as the test user before the
        // employee number screen appears.
        d.actAsAlice(d.next());
        EmployeeNumberActivity screen = d.next(EmployeeNumberActivity.class);
        d.type(screen, R.id.et_employee_number_input, "getconfig");
        d.tap(screen, R.id.btn_employee_number_next);
        SystemDiagnosisActivity diagnosis = d.next(SystemDiagnosisActivity.class);
        String text = ((TextView) diagnosis.findViewById(R.id.client_diagnosis_text)).getText().toString();
        // The driver's server URL must appear in the diagnosis text. The text is used as the
        // failure message.
        assertTrue(text, text.contains(d.server.getHttpUrl()));
    }
}
