/*
 * Records analytics events as JSON lines in a log file under the app cache directory, and can add
 * an on-screen button that shares that file. init reads the "exportLogEvent" and
 * "addExportLogsButton" flags from the "additionalConfig" configuration. Only when export is
 * enabled does it set up the file path, date formatter, queue and background writer thread.
 * writeEvent builds each record on the caller's thread and queues it, and the EventLogger thread
 * takes records in order and appends each one. Appending and sharing both lock the singleton, so a
 * share never runs in the middle of a write.
 */
package com.privotec.ttplugins.ttpcore.common;

import android.app.Activity;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.privotec.ttplugins.ttpcore.TTPServiceManager;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONException;
import org.json.JSONObject;

public class TTPEventsFileHandler {

    private static final String TAG = TTPEventsFileHandler.class.getName();

    private static final String TTP_EVENTS_LOG_FILE = "ttp-analytics-events.log";

    public static final String AGENT_FIREBASE = "Firebase";
    public static final String AGENT_ADJUST = "Adjust";
    public static final String AGENT_APPS_FLYER = "AppsFlyer";
    public static final String AGENT_FIREBASE_USER_PROPERTIES = "FirebaseUserProperties";

    /**
     * Created lazily by getInstance; every caller works with this one object and its queue.
     */
    private static TTPEventsFileHandler INSTANCE;

    private String mFilePath;
    private TTPFileUtils mFileUtils;
    private boolean mIsEnabled;
    private DateTimeFormatter mDateFormatter;
    private LinkedBlockingQueue<String> mQueue;
    private String mAppId;

    /**
     * Creation is guarded by the class monitor, so concurrent first calls all receive the same
     * instance.
     */
    public static TTPEventsFileHandler getInstance() {
        synchronized (TTPEventsFileHandler.class) {
            if (INSTANCE == null) {
                INSTANCE = new TTPEventsFileHandler();
            }
            return INSTANCE;
        }
    }

    /**
     * Until this runs with exportLogEvent true, mIsEnabled stays false and writeEvent drops every
     * event. With the flag false (its default), it returns before the path, queue or thread exist,
     * and no button is added even if addExportLogsButton is true.
     */
    public void init(TTPServiceManager.ServiceMap serviceMap) {
        Log.d(TAG, "init");
        TTPConfiguration config = serviceMap.getService(TTPConfiguration.class);
        JSONObject additionalConfig = config.getConfiguration("additionalConfig");
        mIsEnabled = additionalConfig.optBoolean("exportLogEvent", false);
        boolean addExportLogsButtonFlag = additionalConfig.optBoolean("addExportLogsButton", true);
        if (!mIsEnabled) {
            return;
        }

        Log.d(TAG, "init - exportLogEvent true, addExportLogsButtonFlag=" + addExportLogsButtonFlag);

        TTPAppInfo appInfo = serviceMap.getService(TTPAppInfo.class);
        mFilePath = appInfo.getCacheDir() + "/ttp/analytics/" + TTP_EVENTS_LOG_FILE;
        mAppId = appInfo.getAppId();

        mFileUtils = new TTPFileUtils();
        // create directory, in case it's not already exists
        mFileUtils.makeDir(new File(mFilePath).getParent());

        // Timestamps carry milliseconds and a numeric UTC offset, and the fixed US locale keeps
        // their text the same on every device.
        mDateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ").withLocale(Locale.US);
        // The queue is unbounded, so put in writeEvent never waits for free capacity.
        mQueue = new LinkedBlockingQueue<>();

        // create the logger and start its thread
        (new Thread(new EventLogger())).start();

        if (addExportLogsButtonFlag) {
            addExportLogButton(appInfo.getActivity());
        }
    }

    private TTPEventsFileHandler() {
    }

    /**
     * Each record has the keys timeStamp, agent, eventName and params, and the time is taken when
     * this is called, not when the line is written. If export is enabled but the queue does not
     * exist yet, the record is only logged. JSON and interrupt errors are logged and swallowed, so
     * callers never receive an exception.
     */
    public void writeEvent(final String eventName, final String agent, final JSONObject params) {
        if (mIsEnabled) {
            try {
                String timeStamp = new DateTime().toString(mDateFormatter);

                JSONObject toWrite = new JSONObject();
                toWrite.put("timeStamp", timeStamp);
                toWrite.put("agent", agent);
                toWrite.put("eventName", eventName);
                toWrite.put("params", params);
                String toWriteStr = toWrite.toString();
                Log.d(TAG, "writeEvent: " + toWriteStr);
                if (mQueue != null) {
                    mQueue.put(toWriteStr);
                }
            } catch (InterruptedException | JSONException e) {
                Log.d(TAG, "writeEvent: " + e.getMessage());
            }
        }
    }

    /**
     * Wraps the map in a JSONObject and takes the same path as the JSONObject overload.
     */
    public void writeEvent(final String eventName, final String agent, final Map<String, Object> params) {
        writeEvent(eventName, agent, new JSONObject(params));
    }

    /**
     * Views must be built on the UI thread, so the work is posted there. A full-screen
     * RelativeLayout is laid over the content view and holds a faint button sized and placed from
     * the screen metrics.
     */
    private void addExportLogButton(final Activity activity) {
        activity.runOnUiThread(() -> {
            Button exportLogsBtn = new Button(activity);
            exportLogsBtn.setText("Send Logs");

            DisplayMetrics metrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            ViewGroup view = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            RelativeLayout buttonLayout = new RelativeLayout(activity);
            buttonLayout.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));
            // On a 1080x1920 screen, the button is 540x240 with its top-left corner at (540, 480),
            // in the right half of the screen.
            int xMargin        = screenWidth / 2;
            int yMargin        = screenHeight / 4;
            int buttonHeight   = screenHeight / 8;
            int buttonWidth    = screenWidth / 2;
            RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
            buttonLayoutParams.setMargins(xMargin, yMargin, 0, 0);
            exportLogsBtn.setLayoutParams(buttonLayoutParams);
            exportLogsBtn.setAlpha(0.2F);
            exportLogsBtn.setOnClickListener(v -> synchronizedShare(activity));

            view.addView(buttonLayout);
            buttonLayout.addView(exportLogsBtn);
        });
    }

    /**
     * FileProvider turns the log file into a content URI under the authority appId +
     * ".fileprovider", and a provider with that authority must be declared for getUriForFile to
     * succeed. A chooser then offers the file as text/plain.
     */
    private synchronized void synchronizedShare(final Activity activity) {
        File usageFile = new File(mFilePath);
        Uri shareUri =
                FileProvider.getUriForFile(
                        activity,
                        this.mAppId + ".fileprovider",
                        usageFile);

        Log.d(TAG, "share file: " + shareUri.toString());
        new ShareCompat.IntentBuilder(activity)
                .setType("text/plain")
                .setStream(shareUri)
                .startChooser();
    }

    /**
     * Holds the same lock as the share, so a shared file never contains a half-appended line.
     */
    private synchronized void synchronizedWrite(String toWrite) {
        mFileUtils.appendLine(mFilePath, toWrite);
    }

    /**
     * Runs on its own thread, blocking in take until a record arrives and writing records in queue
     * order. An interrupt ends the loop and stops all further writing.
     */
    private class EventLogger implements Runnable {
        public void run() {
            try {
                while (true) {
                    String toWrite = mQueue.take();
                    if (toWrite == null) {
                        break;
                    }
                    Log.d(TAG, "eventLogger: " + toWrite);
                    synchronizedWrite(toWrite);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }


}
