/*
 * Drives Statistics through one send sequence against a local StatisticsServer on a free port. The
 * server's URL reaches Statistics through the system property prilaren.statistics.url, which is
 * set before the first getInstance. One test walks the calls in order, because each send depends
 * on what earlier calls left behind. The first addCall sends app and client details with their MD5
 * hashes. Later sends carry only the id that the server handed out, and counts pile up between
 * sends. The server's getEntries groups each received body under its id, and the helpers sent and
 * calls read the bodies back.
 */
package com.prilaren.si.statistics;

import android.content.Context;

import com.prilaren.si.PrilaRen;
import com.prilaren.si.stubs.StatisticsServer;

import org.json.simple.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Statistics is a singleton and reads its server's URL once, so this walks one sequence against
 * one stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Static so the one server outlives each test instance, since JUnit builds a new
     * StatisticsTest for every test method.
     */
    private static StatisticsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the server pick a free port, so getUrl is read only after start, once the
        // real port is known.
        server = new StatisticsServer(0);
        server.start();
        // This must run before Statistics.getInstance is first called.
        System.setProperty("prilaren.statistics.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // Clears the app key set partway through the test, so later tests do not start with it in
        // PrilaRen's static field.
        PrilaRen.setAppKey(null);
    }

    @Test
    public void sendsCountsDetailsAndIdAsCallsCome() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Statistics statistics = Statistics.getInstance();
        // A fresh Statistics starts unblocked; the server answers every body with block true,
        // which flips this after the first send.
        assertFalse(statistics.getBlock());

        // Without an app key errors are not counted.
        statistics.addError("storage", "upload");
        // These key-value pairs go out under additionalStats in the next body sent.
        statistics.setAddStats("build", "debug");

        // The 1st call sends, with app and client details and their hashes.
        statistics.addCall(context, "storage", "upload");
        // The first body had no id, so the server made one, and exactly one entry exists.
        Map<String, List<JSONObject>> entries = server.getEntries();
        assertEquals(1, entries.size());
        String id = entries.keySet().iterator().next();
        JSONObject first = entries.get(id).get(0);
        JSONObject app = (JSONObject) first.get("app");
        JSONObject client = (JSONObject) first.get("client");
        assertEquals(context.getPackageName(), app.get("packageName"));
        // appHash is the MD5 of className, packageName, versionCode and versionName joined in that
        // order with no separator; the leading empty string makes the whole expression string
        // concatenation, so numbers and nulls are written out as text.
        assertEquals(md5("" + app.get("className") + app.get("packageName") + app.get("versionCode")
                + app.get("versionName")), first.get("appHash"));
        assertEquals(md5("" + client.get("device") + client.get("model") + client.get("os")
                + client.get("os_version") + client.get("product") + client.get("sdk_version")
                + client.get("serial")), first.get("clientHash"));
        // No id yet, which is why the server made one, and no appKey because none is set at this
        // point.
        assertNull(first.get("id"));
        assertNull(first.get("appKey"));
        assertEquals("Android", first.get("platform"));
        assertEquals("2.22.2", first.get("libraryVersion"));
        assertEquals("debug", ((JSONObject) first.get("additionalStats")).get("build"));
        // json-simple parses JSON integers as Long, hence 1L; error is 0 because the earlier
        // addError came while no app key was set.
        assertEquals(1L, calls(first, "upload").get("count"));
        assertEquals(0L, calls(first, "upload").get("error"));
        assertTrue(statistics.getBlock());

        // The next send comes on the 2nd call since, with the id alone.
        statistics.addCall(context, "storage", "upload");
        // One call after the first send is not enough, so there is still only one body under the
        // id.
        assertEquals(1, sent(id).size());
        // This download call is the second since the last send, so it sends a body holding upload
        // 1 and download 1, which shows the counts restart after each send.
        statistics.addCall(context, "storage", "download");
        JSONObject second = sent(id).get(1);
        assertEquals(id, second.get("id"));
        // App and client details and their hashes go only with the first send.
        assertFalse(second.containsKey("app") || second.containsKey("client") || second.containsKey("appHash"));
        assertEquals(1L, calls(second, "upload").get("count"));
        assertEquals(1L, calls(second, "download").get("count"));

        // With an app key errors count and the key is sent. The 4th call since the last send
        // fails while the server is down; its counts go out with the next send.
        PrilaRen.setAppKey("app-key");
        // Counted now that a key is set, so upload's error count becomes 1.
        statistics.addError("storage", "upload");
        statistics.addCall(context, "storage", "upload");
        statistics.addCall(context, "storage", "upload");
        statistics.addCall(context, "storage", "download");
        // A stopped StatisticsServer keeps its port, so the later start listens at the same URL
        // that Statistics already holds.
        server.stop();
        // The send this call triggers fails, and its counts stay pending instead of being dropped.
        statistics.addCall(context, "storage", "upload");
        server.start();
        // The call after the failed send does not send either, so only two bodies are stored.
        statistics.addCall(context, "storage", "download");
        assertEquals(2, sent(id).size());

        // The timed task sends what is pending.
        new SendStatisticsTask().run();
        JSONObject third = sent(id).get(2);
        assertEquals("app-key", third.get("appKey"));
        // Upload counts 3: the two calls before the download and the one during the outage;
        // download counts 2, one from each side of the outage.
        assertEquals(3L, calls(third, "upload").get("count"));
        assertEquals(1L, calls(third, "upload").get("error"));
        assertEquals(2L, calls(third, "download").get("count"));

        // Nothing is pending now, so nothing is sent.
        statistics.sendStatistics();
        // Still three bodies, because a send with nothing pending is skipped.
        assertEquals(3, sent(id).size());
    }

    /**
     * The bodies received under one id, in arrival order; null for an id the server never stored.
     */
    private static List<JSONObject> sent(String id) {
        return server.getEntries().get(id);
    }

    private static JSONObject calls(JSONObject body, String method) {
        // Reads data.storage.<method>, the counts for one storage method; a missing level gives a
        // NullPointerException.
        return (JSONObject) ((JSONObject) ((JSONObject) body.get("data")).get("storage")).get(method);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        // Writes the 16-byte digest as 32 lowercase hex digits; the %032x format puts back the
        // leading zeros that BigInteger drops.
        return String.format("%032x", new BigInteger(1, digest));
    }
}
