/*
 * Exercises three push-client pieces against the Robolectric test application: PushSettings values
 * written through one handle and read through another, PushTimeAlarmManager's per-package
 * configure call, and PushManager's tag checks, observed through the broadcasts that the shadow
 * application records.
 */
package com.iflytek.pushclient;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.iflytek.pushclient.manager.PushTimeAlarmManager;
import com.iflytek.pushclient.util.PushSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushManagersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Settings written come back; the async string is found again through the fallback read. */
    @Test
    public void settingsRoundTrips() {
        PushSettings settings = PushSettings.getInstance(app);
        settings.setString("k", "v");
        settings.setInt("n", 7);
        // 1700000000000 exceeds Integer.MAX_VALUE (2147483647), so the read below fails if the
        // value is narrowed to an int anywhere.
        settings.setLong("t", 1700000000000L);
        settings.setStringAsync("recent", "{\"m1\":1}");
        // This context-free getInstance is called after getInstance(app), and every read below
        // goes through it.
        PushSettings again = PushSettings.getInstance();
        assertEquals("v", again.getString("k", null));
        assertEquals("d", again.getString("missing", "d"));
        assertEquals(7, again.getInt("n", 0));
        assertEquals(1700000000000L, again.getLong("t", 0L));
        assertEquals("{\"m1\":1}", again.readStringWithFallback("recent"));
    }

    /** Push time set for a package that is not a bound client sets no alarm. */
    @Test
    public void pushTimeOfAnUnboundPackage() {
        // There is no assertion, so the test passes as long as this call throws nothing.
        PushTimeAlarmManager.getInstance(app).configureForPackage("com.other.app");
    }

    /** Tags pass only in TAG_REGEX's form. */
    @Test
    public void tagsAreChecked() {
        // Drops broadcasts recorded earlier so that the count at the end sees only this test's
        // calls.
        shadowOf(app).clearBroadcastIntents();
        PushManager.setTags(app, "电影,movie_1");
        // Each bad form is tried with both setTags and appendTags: empty, one with a space, an
        // empty tag between commas, a trailing comma, and a single 41-character tag.
        for (String bad : new String[] { "", "a b", "a,,b", "a,", "x123456789x123456789x123456789x1234567890" }) {
            PushManager.setTags(app, bad);
            PushManager.appendTags(app, bad);
        }
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Only the valid call at the top may broadcast.
        assertEquals(1, sent.size());
        assertEquals("电影,movie_1", sent.get(0).getStringExtra("tags_content"));
        assertEquals("USER_DEFINED", sent.get(0).getStringExtra("tags_type"));
    }
}
