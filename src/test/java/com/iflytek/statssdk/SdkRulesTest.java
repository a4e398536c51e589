/*
 * Robolectric tests of the stats SDK. freshSdk runs before each test: SdkState.reset drops the
 * singletons an earlier test left, then SettingsStore is bound to the application. The tests cover
 * the gzip-then-XOR request body, LocalStorage's preference and sdcard settings, and the three
 * ImportanceStorage kinds fed with entries from the log helper. They also cover
 * LogConfigController keeping server configs over a simulated restart, and StrategyUtil's range
 * mapping.
 */
package com.iflytek.statssdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.google.protobuf.nano.MessageNano;
import com.iflytek.statssdk.config.LogConfigController;
import com.iflytek.statssdk.config.StrategyUtil;
import com.iflytek.statssdk.control.SettingsStore;
import com.iflytek.statssdk.digest.XorUtils;
import com.iflytek.statssdk.entity.LogEntity;
import com.iflytek.statssdk.entity.options.LogOptions;
import com.iflytek.statssdk.entity.pb.nano.ActiveProtos;
import com.iflytek.statssdk.entity.pb.nano.AnonLogin;
import com.iflytek.statssdk.entity.pb.nano.CommonProtos;
import com.iflytek.statssdk.fileio.FileUtils;
import com.iflytek.statssdk.fileio.GzipUtils;
import com.iflytek.statssdk.storage.LocalStorage;
import com.iflytek.statssdk.storage.core.LogStorageManager;
import com.iflytek.statssdk.storage.importance.ImportanceStorage;
import com.iflytek.statssdk.storage.importance.StorageFactory;
import com.iflytek.statssdk.upload.UploadPlan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The rules that the SDK's jobs rest on: its request encoding, settings, log storages and configs. */
@RunWith(RobolectricTestRunner.class)
public class SdkRulesTest {

    private Application app;

    @Before
    public void freshSdk() throws Exception {
        // Reset comes first so that init binds to an SDK with no leftover singletons.
        SdkState.reset();
        app = RuntimeEnvironment.getApplication();
        SettingsStore.init(app);
    }

    /** A request body is gzipped, then XOR-ed with (time + length); the same steps undo it. */
    @Test
    public void requestEncodingRoundTrips() throws Exception {
        AnonLogin.AnonLoginRequest request = new AnonLogin.AnonLoginRequest();
        request.base = new CommonProtos.CommonRequest();
        request.base.appId = "aimovie";
        request.installdf = "store";
        byte[] gzip = GzipUtils.gzipCompress(MessageNano.toByteArray(request));
        // The key is a fixed 17-digit time string followed by the gzip length in decimal, so a
        // 40-byte gzip would use that string plus "40".
        byte[] key = ("20260101120000000" + gzip.length).getBytes();
        byte[] body = XorUtils.xor(gzip, key);

        // XOR keeps the length, which lets the decoder rebuild the same key from body.length.
        assertEquals(gzip.length, body.length);
        assertFalse(Arrays.equals(gzip, body));
        byte[] plain = GzipUtils.gzipDecompress(XorUtils.xor(body, ("20260101120000000" + body.length).getBytes()));
        AnonLogin.AnonLoginRequest decoded = AnonLogin.AnonLoginRequest.parseFrom(plain);
        assertEquals("aimovie", decoded.base.appId);
        assertEquals("store", decoded.installdf);
        // A wrong key leaves bytes that are not gzip, and gzipDecompress answers null rather than
        // throwing.
        assertNull(GzipUtils.gzipDecompress(XorUtils.xor(body, "wrong key".getBytes())));
    }

    /**
     * Settings are kept encoded in the preferences and, with the storage permission, on the sdcard; a shorter value
     * written over a file leaves nothing of the longer one.
     */
    @Test
    public void localStorageSettingsRoundTrip() {
        LocalStorage.saveSetting("ifly_uid", "u-1");
        assertEquals("u-1", LocalStorage.getSetting("ifly_uid"));
        // The preference holds the value encoded, so the plain text does not appear in it.
        assertFalse(SettingsStore.getString("ifly_uid", null).contains("u-1"));
        assertNull(LocalStorage.getSetting("origin_channel"));

        // Until WRITE_EXTERNAL_STORAGE is granted, saving to the sdcard leaves nothing to read
        // back.
        assertNull(LocalStorage.readFromSdcard(app, "ifly_uid"));
        LocalStorage.saveToSdcard(app, "ifly_uid", "u-1");
        assertNull(LocalStorage.readFromSdcard(app, "ifly_uid"));
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        LocalStorage.saveToSdcard(app, "ifly_uid", "u-2");
        assertEquals("u-2", LocalStorage.readFromSdcard(app, "ifly_uid"));

        String file = new File(app.getFilesDir(), "setting").getPath();
        // A 4-byte value is followed by a 2-byte one; reading "u3" and not "u322" shows that the
        // file is cut to the new length.
        FileUtils.writeFileBytesWithLock(file, "u-22".getBytes());
        FileUtils.writeFileBytesWithLock(file, "u3".getBytes());
        assertEquals("u3", new String(FileUtils.readFileBytesWithLock(file)));
    }

    /**
     * Importance 1 writes to the database, 2 buffers in memory until flushed, 3 keeps its logs in memory; each
     * loads by storage type and timely within a limit and removes what was uploaded.
     */
    @Test
    public void eachImportanceKeepsLoadsAndRemovesItsLogs() {
        // Both are initialized before any storage is taken from StorageFactory.
        LogStorageManager.getInstance().init(app);
        LogConfigController.init();
        // The same data and checks run for importance 1, 2 and 3.
        for (int importance = 1; importance <= 3; importance++) {
            ImportanceStorage storage = StorageFactory.getStorage(importance);
            // The null entry is dropped: three oplog entries and one monitorlog entry make the
            // count of 4.
            storage.collectLogs("oplog", Arrays.asList(log("a", 1, 100, importance), null, log("b", 2, 200, importance),
                    log("c", 2, 300, importance)));
            storage.collectLogs("monitorlog", Collections.singletonList(log("minterface", 1, 400, importance)));
            assertEquals(4, storage.getLogCount());

            // Of b and c, the two with timely 2, a limit of 1 returns b, which is the earlier by
            // both time and insertion.
            List<LogEntity> timely2 = storage.loadLogs(1, Collections.singleton(2), 1);
            assertEquals(1, timely2.size());
            assertEquals("b", timely2.get(0).eventName);
            // Type 1 with no timely filter and limit -1 returns all three oplog entries; type 5
            // reaches the monitorlog entry.
            assertEquals(3, storage.loadLogs(1, null, -1).size());
            assertEquals("minterface", storage.loadLogs(5, null, 10).get(0).eventName);
            assertEquals(2, storage.loadLogsByType("oplog", 2).size());

            // Importance 3 removes by the latest time per type, and 200 covers a (100) and b
            // (200). The other storages remove by the ids of the first two type-1 logs, which must
            // have been assigned as positive numbers.
            UploadPlan plan = new UploadPlan();
            if (importance == 3) {
                plan.latestTimeByType.put(1, 200L);
            } else {
                plan.idsByType.put(1, new ArrayList<Integer>());
                for (LogEntity uploaded : storage.loadLogs(1, null, 2)) {
                    assertTrue(uploaded.id > 0);
                    plan.idsByType.get(1).add(uploaded.id);
                }
            }
            storage.removeUploadedLogs(plan);
            // c and minterface are left.
            assertEquals(2, storage.getLogCount());
            assertEquals("c", storage.loadLogs(1, null, -1).get(0).eventName);
        }
    }

    /** The configs of the server's last answer are applied again after a restart. */
    @Test
    public void configStoreKeepsServerConfigsAcrossRestart() throws Exception {
        LogStorageManager.getInstance().init(app);
        LogConfigController.init();
        ActiveProtos.ParamConf conf = new ActiveProtos.ParamConf();
        conf.type = "2";
        conf.code = "oplog";
        // switch 0 turns the oplog switch off, unlike the fresh default checked after the reset.
        conf.ctrls = new CommonProtos.Entry[] {entry("switch", "0"), entry("importance", "3"), entry("timely", "4")};
        LogConfigController.updateLogOptions(Collections.singletonList(conf), true);

        // Simulates a process restart; until init runs again, the fresh config still reports the
        // oplog switch on.
        SdkState.reset();
        assertTrue(LogConfigController.getLogOptions("oplog").isLogSwitchOn());
        // Initializing again loads the configs saved by updateLogOptions, so the server's values
        // apply once more.
        LogStorageManager.getInstance().init(app);
        LogConfigController.init();
        LogOptions options = LogConfigController.getLogOptions("oplog");
        assertFalse(options.isLogSwitchOn());
        assertEquals(3, options.getImportanceStrategy());
        assertEquals(4, options.getTimelyStrategy());
    }

    /** Importance outside 1..3 and timely outside 1..4 fall back to 2. */
    @Test
    public void strategyUtilMapsOutOfRangeValuesIntoRange() {
        // For importance, 0 and 4 map to 2 while 1 and 3 stay; for timely below, -1 and 5 map to 2
        // while 1 and 4 stay.
        assertArrayEquals(new int[] {2, 1, 3, 2}, new int[] {StrategyUtil.normalizeImportance(0),
                StrategyUtil.normalizeImportance(1), StrategyUtil.normalizeImportance(3), StrategyUtil.normalizeImportance(4)});
        assertArrayEquals(new int[] {2, 1, 4, 2}, new int[] {StrategyUtil.normalizeTimely(-1),
                StrategyUtil.normalizeTimely(1), StrategyUtil.normalizeTimely(4), StrategyUtil.normalizeTimely(5)});
    }

    /**
     * Builds a fixture log: a name starting with "m" makes it monitorlog, otherwise oplog, and its
     * control code follows that event type.
     */
    private static LogEntity log(String name, int timely, long time, int importance) {
        LogEntity log = new LogEntity(name.startsWith("m") ? "monitorlog" : "oplog", name, -1, "{}");
        log.setControlCode(log.eventType);
        log.setTimely(timely);
        log.setImportance(importance);
        log.time = time;
        return log;
    }

    /**
     * Builds one key/value control entry for a ParamConf.
     */
    private static CommonProtos.Entry entry(String key, String value) {
        CommonProtos.Entry entry = new CommonProtos.Entry();
        entry.key = key;
        entry.value = value;
        return entry;
    }
}
