/*
 * Checks the events log that TTPEventsFileHandler writes under the cache directory. Two events
 * become two ordered JSON lines, an empty configuration writes nothing, and the Send Logs button
 * shares the file through a content URI.
 */
package com.privotec.ttplugins.ttpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;

import com.privotec.ttplugins.ttpcore.common.TTPAppInfo;
import com.privotec.ttplugins.ttpcore.common.TTPConfiguration;
import com.privotec.ttplugins.ttpcore.common.TTPEventsFileHandler;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EventsLogTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Each test gets a fresh activity, and the log path is fixed relative to its cache directory.
     */
    private final File log = new File(activity.getCacheDir(), "ttp/analytics/ttp-analytics-events.log");

    @Test
    public void eventsLandInOrderAsJsonLines() throws Exception {
        // The manager is built only so it inits the events handler with the real configuration; it
        // is not kept.
        new TTPServiceManager(activity, null, null);
        TTPEventsFileHandler.getInstance().writeEvent("first", TTPEventsFileHandler.AGENT_FIREBASE, new JSONObject().put("level", 1));
        TTPEventsFileHandler.getInstance().writeEvent("second", TTPEventsFileHandler.AGENT_ADJUST, Map.of("item", "coins"));
        // Polls up to 100 times 50 ms for two lines, because writing is not done on this thread.
        for (int i = 0; i < 100 && !(log.exists() && Files.readAllLines(log.toPath()).size() == 2); i++) {
            Thread.sleep(50);
        }

        List<String> lines = Files.readAllLines(log.toPath());
        assertEquals(2, lines.size());
        JSONObject first = new JSONObject(lines.get(0));
        // timeStamp is only checked to start with 20, not parsed.
        assertTrue(first.getString("timeStamp").startsWith("20"));
        // AGENT_FIREBASE is written as the agent name Firebase.
        assertEquals("Firebase", first.getString("agent"));
        assertEquals("first", first.getString("eventName"));
        assertEquals(1, first.getJSONObject("params").getInt("level"));
        JSONObject second = new JSONObject(lines.get(1));
        assertEquals("second", second.getString("eventName"));
        // params is nested as an object whether it was given as a JSONObject or a Map.
        assertEquals("coins", second.getJSONObject("params").getString("item"));
    }

    @Test
    public void exportLogEventOffWritesNothing() throws Exception {
        TTPServiceManager.ServiceMap serviceMap = new TTPServiceManager.ServiceMap();
        serviceMap.put(TTPAppInfo.class, new TTPAppInfo(activity));
        // Returning an empty object for every section turns event export off, so no line may be
        // written.
        serviceMap.put(TTPConfiguration.class, new TTPConfiguration(activity) {
            @Override
            public JSONObject getConfiguration(String name) {
                return new JSONObject();
            }
        });
        TTPEventsFileHandler.getInstance().init(serviceMap);
        TTPEventsFileHandler.getInstance().writeEvent("ignored", TTPEventsFileHandler.AGENT_FIREBASE, new JSONObject());
        // A fixed half-second wait gives any background write time to happen before the check.
        Thread.sleep(500);

        assertFalse(log.exists());
    }

    @Test
    public void sendLogsSharesTheLogThroughTheFileProvider() {
        new TTPServiceManager(activity, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The button is the first child of the content view's first child, present once the looper
        // has idled.
        Button sendLogs = (Button) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals("Send Logs", sendLogs.getText().toString());

        sendLogs.performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream is the log's content URI under the ttp_analytics path of the app's file
        // provider.
        assertEquals(Uri.parse("content://com.DalroTix.Mania2Jam.fileprovider/ttp_analytics/ttp-analytics-events.log"),
                send.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }
}
