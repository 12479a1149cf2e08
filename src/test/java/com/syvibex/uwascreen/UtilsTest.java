/*
 * Checks the current-time strings from Utils by their digit patterns. It also checks that the
 * 17-digit form, from year down to milliseconds, parses back to a moment no more than five seconds
 * after the test began.
 */
package com.syvibex.uwascreen;

import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UtilsTest {

    @Test
    public void formatsTheCurrentTime() throws Exception {
        long before = System.currentTimeMillis();
        String full = Utils.getNowDateTimeFull();
        long parsed = new SimpleDateFormat("yyyyMMddHHmmssSSS").parse(full).getTime();
        // parsed >= before can hold because the pattern keeps milliseconds and both sides use the
        // default time zone. On failure the message shows the string.
        assertTrue(full, full.matches("\\d{17}") && parsed >= before && parsed - before < 5000);
        assertTrue(Utils.getNowDateTime().matches("\\d{14}"));
        assertTrue(Utils.getNowDateTimeFormat().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertTrue(Utils.getNowTime().matches("\\d\\d:\\d\\d:\\d\\d"));
    }
}
