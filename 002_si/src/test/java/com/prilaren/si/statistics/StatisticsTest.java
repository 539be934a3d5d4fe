/*
 * Runs a short Statistics sequence against a local StatisticsServer. The first addCall sends the
 * platform, the library version, app and client details and the hashes, and the server's block
 * reply turns getBlock on. Two more calls then produce a second body that carries only the id and
 * an upload count of 2. The URL reaches Statistics through a system property set before
 * getInstance is called.
 */
package com.prilaren.si.statistics;

import android.content.Context;

import com.prilaren.si.stubs.StatisticsServer;

import org.json.simple.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    private static StatisticsServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 picks a free port, which getUrl reads back after start.
        server = new StatisticsServer(0);
        server.start();
        System.setProperty("prilaren.statistics.url", server.getUrl());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void sendsDetailsFirstThenTheIdAlone() {
        Context context = RuntimeEnvironment.getApplication();
        Statistics statistics = Statistics.getInstance();

        statistics.addCall(context, "storage", "upload");
        // The one id the server made for the first body, which carried none.
        String id = server.getEntries().keySet().iterator().next();
        JSONObject first = server.getEntries().get(id).get(0);
        assertEquals("Xamarin.Android", first.get("platform"));
        assertEquals("2.20.0", first.get("libraryVersion"));
        assertEquals(context.getPackageName(), ((JSONObject) first.get("app")).get("packageName"));
        assertTrue(first.containsKey("client") && first.containsKey("appHash") && first.containsKey("clientHash"));
        assertTrue(statistics.getBlock());

        // The second of these two calls triggers the send, so two bodies are stored and upload
        // counts 2.
        statistics.addCall(context, "storage", "upload");
        statistics.addCall(context, "storage", "upload");
        List<JSONObject> bodies = server.getEntries().get(id);
        assertEquals(2, bodies.size());
        assertEquals(id, bodies.get(1).get("id"));
        assertFalse(bodies.get(1).containsKey("app"));
        JSONObject calls = (JSONObject) ((JSONObject) ((JSONObject) bodies.get(1).get("data")).get("storage")).get("upload");
        // json-simple parses integers as Long.
        assertEquals(2L, calls.get("count"));
    }
}
