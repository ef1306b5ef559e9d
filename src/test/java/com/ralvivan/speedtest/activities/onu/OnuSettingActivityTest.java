/*
 * Checks that OnuSettingActivity reads seven values from an OnuConsole on a local port and shows
 * each one in its own view, in the fixed order of IDS. The port is stored as "onuPort" before each
 * test; the first test sets the console's fields and expects them shown as formatted, and the
 * second stops the console first and expects every view to show the read-failure text. shownValues
 * builds the screen and polls until every view has text.
 */
package com.ralvivan.speedtest.activities.onu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.ralvivan.OnuConsole;
import com.ralvivan.PrefsHelper;
import com.ralvivan.speedtest.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnuSettingActivityTest {
    private static final int[] IDS = {R.id.onu_acs_url, R.id.onu_acs_user, R.id.onu_conn_state,
            R.id.onu_inform_state, R.id.onu_service_status, R.id.onu_temperature, R.id.onu_voltage};
    private OnuConsole console;

    @Before
    public void startConsole() throws Exception {
        // The console is started on port 0 and the port it reports is stored under "onuPort", so
        // the screen connects to this console.
        console = OnuConsole.start(0);
        PrefsHelper.putInt(RuntimeEnvironment.getApplication(), "onuPort", console.getPort());
    }

    @After
    public void stopConsole() throws Exception {
        console.stop();
    }

    @Test
    public void showsTheSevenValuesTheOnuConsoleHolds() throws Exception {
        console.acsUrl = "http://acs.test:7547/acs";
        console.acsUsername = "installer";
        console.connReqState = "CONN_REQ_FAIL";
        console.informState = "Auth_Fail";
        console.userInfoResult = 0;
        console.temperature = 51.5;
        console.voltageMv = 3287;

        // The screen formats the raw values: the inform state "Auth_Fail" appears as
        // "REPORTED_AUTH_FAIL", a userInfoResult of 0 as "ITMS_IS_ISSUING_CONFIG", 51.5 as
        // "51.5°c", and 3287 mV as "3.287 V" (divided by 1000).
        assertEquals("[http://acs.test:7547/acs, installer, CONN_REQ_FAIL, REPORTED_AUTH_FAIL, "
                + "ITMS_IS_ISSUING_CONFIG, 51.5°c, 3.287 V]", shownValues());
    }

    @Test
    public void withoutAConsoleEachValueShowsItsFailure() throws Exception {
        // Once the console is stopped, no read can connect, so each of the seven views falls back
        // to the same failure text.
        console.stop();
        assertEquals("[Read failed, Read failed, Read failed, Read failed, Read failed, "
                + "Read failed, Read failed]", shownValues());
    }

    /** Starts the screen and waits until all seven values are shown. */
    private String shownValues() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(OnuSettingActivity.class).setup().get();
        String[] texts = new String[IDS.length];
        // Polls up to 500 times with 10 ms sleeps, roughly 5 s. Each pass idles the looper so
        // results from the background reads reach the views.
        for (int tries = 0; tries < 500; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            boolean all = true;
            for (int i = 0; i < IDS.length; i++) {
                texts[i] = ((TextView) activity.findViewById(IDS[i])).getText().toString();
                // The loop stops only when every view has non-empty text; until then, it keeps
                // collecting the current texts.
                all &= !texts[i].isEmpty();
            }
            if (all) {
                break;
            }
            Thread.sleep(10);
        }
        // Returns the texts as "[a, b, ...]" in IDS order even if the wait ran out, so a timeout
        // shows up as a mismatch listing the empty views.
        return java.util.Arrays.toString(texts);
    }
}
