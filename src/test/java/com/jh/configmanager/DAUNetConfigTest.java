/*
 * Checks DAUNetConfig against StubServer and by calling onConfig directly. All tests share one
 * Volley queue. netConfig builds an instance whose listener counts change reports, and pending
 * detects requests still queued. tearDown stops the queue, clears the server address and resets
 * DAUAdzManager so no state leaks between tests.
 */
package com.jh.configmanager;

import static org.junit.Assert.*;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.jh.sdk.DAUAdzManager;
import com.jh.sdk.DAUAdzManagerTest;
import com.jh.server.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DAUNetConfigTest {
    final Application app = RuntimeEnvironment.getApplication();
    final RequestQueue queue = Volley.newRequestQueue(app);
    int changes;

    DAUNetConfig netConfig(String appId) {
        DAUNetConfig netConfig = new DAUNetConfig(app, appId, queue);
        netConfig.setConfigChangeListener(() -> changes++);
        return netConfig;
    }

    boolean pending() {
        // cancelAll visits each request still in the queue; the filter returns false, so nothing
        // is cancelled, only noticed.
        boolean[] pending = {false};
        queue.cancelAll(request -> {
            pending[0] = true;
            return false;
        });
        return pending[0];
    }

    @After
    public void tearDown() {
        queue.stop();
        DAUNetConfig.configServerUrl = "";
        DAUAdzManager.getInstance().onDestroy();
    }

    @Test
    public void noServerAddressOrAnUnknownAppIdChangesNothing() throws Exception {
        // With no server address no request is queued.
        netConfig("demo").ReqRotaConfig();
        assertFalse(pending());
        HttpServer server = StubServer.start(new File("src/test/resources/server"), 7002, System.out);
        try {
            DAUNetConfig.configServerUrl = "http://127.0.0.1:7002";
            netConfig("no-such-app").ReqRotaConfig();
            assertTrue(pending());
            // Waits until the request finishes; the answer for an unknown app id must report no
            // change and leave the map empty.
            DAUAdzManagerTest.await(() -> !pending());
            assertEquals(0, changes);
            assertTrue(DAUAdzManager.getInstance().adzConfigs.isEmpty());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void onlyAChangedAnswerIsKeptAndReported() {
        DAUNetConfig netConfig = netConfig("app-1");
        String answer = "{\"VIDEO\": {\"adzType\": \"VIDEO\", \"adzId\": \"v-2\", \"adzUnionType\": 1},"
                + " \"POPUP\": {\"adzType\": \"POPUP\", \"adzId\": \"p-1\", \"adzUnionType\": 1}}";
        // The second identical answer reports nothing and the unreadable one is dropped, so
        // changes stays 1; POPUP is an unknown adzType and is skipped.
        netConfig.onConfig(answer);
        netConfig.onConfig(answer);
        netConfig.onConfig("not json");
        assertEquals(1, changes);
        assertEquals("v-2", DAUAdzManager.getInstance().adzConfigs.get("VIDEO").adzId);
        assertFalse(DAUAdzManager.getInstance().adzConfigs.containsKey("POPUP"));

        // One changed id makes the text differ, so a second change is reported.
        netConfig.onConfig(answer.replace("v-2", "v-3"));
        assertEquals(2, changes);
    }
}
