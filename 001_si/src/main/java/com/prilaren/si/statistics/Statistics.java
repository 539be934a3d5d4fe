/*
 * Collects per-service, per-method call and error counters in a process-wide singleton and posts
 * them as JSON to a statistics endpoint. addCall and addError bump counters in the nested data
 * object through getMethodCalls. addCall also keeps the first Context, starts a one-shot Timer and
 * calls sendStatistics whenever the running count reaches a doubling threshold. sendStatistics
 * describes the app and device on the first send and sends only the server-assigned id after that,
 * then hands the body to sendRequest. A successful send clears the counters and cancels the timer,
 * and sendRequest stores the id and block flag from the response.
 */
package com.prilaren.si.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.prilaren.si.PrilaRen;
import com.prilaren.si.servicecode.commands.json.jsonsimple.JSONObject;
import com.prilaren.si.servicecode.commands.json.jsonsimple.parser.JSONParser;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Timer;

public class Statistics {

    /**
     * The endpoint can be overridden with a system property, which is read once when the class
     * loads.
     */
    private static final String SERVER_URL = System.getProperty("prilaren.statistics.url", "https://stats.example/api/entries");
    private static final String libraryVersion = "2.22.2";
    private static final long DELAY = 5 * 60 * 1000; // 5 minutes

    private static Statistics ourInstance = new Statistics();

    private JSONObject data;
    /**
     * Extra key/value pairs sent as additionalStats with every request; unlike data, they are
     * static and a successful send does not clear them.
     */
    private static JSONObject ADD_STATS = new JSONObject();

    /**
     * The number of addCall calls since the last successful send; next is the count at which
     * addCall forces a send.
     */
    private long count;
    private long next;

    /**
     * Server-assigned id taken from the first successful response; once it is set, later bodies
     * carry it instead of the app and client descriptions.
     */
    private String entryID;

    private Context context = null;
    private Timer timer = null;

    /**
     * Set only by sendRequest from the server response and read through getBlock.
     */
    private boolean block = false;


    private Statistics() {
        count = 0L;
        next = 1L;
        entryID = null;
        data = new JSONObject();
    }

    public static Statistics getInstance() {
        return ourInstance;
    }

    public synchronized void addCall(Context context, String service, String method) {
        // Only the first Context is kept, and sendStatistics needs it for package and application
        // info, so addCall must run before any send that builds the first body.
        if (this.context == null) {
            this.context = context;
        }

        if (timer == null) {
            timer = new Timer();
            // SendStatisticsTask is scheduled once after DELAY milliseconds; a new timer starts
            // only after a successful send has set timer back to null.
            timer.schedule(new SendStatisticsTask(), DELAY);
        }

        JSONObject calls = getMethodCalls(service, method);

        calls.put("count", (Long)calls.get("count") + 1);

        count++;

        // next doubles on each trigger and is never reset, but count resets after a successful
        // send: if every send succeeds, the first fires after 1 call, the next after 2 more, then
        // 4, then 8.
        if (count == next) {
            next = next * 2;
            sendStatistics();
        }
    }

    public synchronized void addError(String service, String method) {
        // Errors are counted only when an app key is set, whereas addCall counts regardless.
        if(PrilaRen.getAppKey() == null) return;
        JSONObject calls = getMethodCalls(service, method);

        calls.put("error", (Long)calls.get("error") + 1);
    }

    public synchronized void sendStatistics() {
        // Nothing is sent when no call has been counted since the last successful send.
        if (count == 0) { return; }

        JSONObject body = new JSONObject();

        if (entryID == null) {
            PackageInfo pInfo = null;
            try {
                pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) { }

            // These fallbacks are used when the package lookup fails: an empty name and a code of
            // -1.
            String appVersionName = "";
            Long appVersionCode = -1L;
            if (pInfo != null) {
                appVersionName = pInfo.versionName;
                appVersionCode = (long)pInfo.versionCode;
            }

            JSONObject app = new JSONObject();
            String className = context.getApplicationInfo().className;
            app.put("className", className);
            String packageName = context.getPackageName();
            app.put("packageName", packageName);
            app.put("versionCode", appVersionCode);
            app.put("versionName", appVersionName);
            // The fields are joined with no separator before hashing, so an app version code of 3
            // with name "1.2" contributes "31.2" to the input.
            String appValueString = className + packageName + appVersionCode + appVersionName;
            String appHash = hashString(appValueString);

            JSONObject client = new JSONObject();
            client.put("device", Build.DEVICE);
            client.put("model", Build.MODEL);
            String osName = System.getProperty("os.name");
            client.put("os", osName);
            String osVersion = System.getProperty("os.version");
            client.put("os_version", osVersion);
            client.put("product", Build.PRODUCT);
            client.put("sdk_version", Build.VERSION.SDK_INT);
            client.put("serial", Build.SERIAL);
            String clientValueString = Build.DEVICE + Build.MODEL + osName + osVersion + Build.PRODUCT + Build.VERSION.SDK_INT + Build.SERIAL;
            String clientHash = hashString(clientValueString);

            body.put("appHash", appHash);
            body.put("clientHash", clientHash);

            body.put("app", app);
            body.put("client", client);
        } else {
            body.put("id", entryID);
        }

        if(PrilaRen.getAppKey() != null) {
            body.put("appKey", PrilaRen.getAppKey());
        }

        body.put("data", data);
        body.put("platform", "Android");
        body.put("libraryVersion", libraryVersion);
        body.put("additionalStats", ADD_STATS);

        // On failure, data and count are kept, so the next attempt reports the accumulated
        // counters plus any new ones.
        boolean success = sendRequest(body.toJSONString());

        if (success) {
            data = new JSONObject();
            count = 0L;
            // Cancelling the pending one-shot task and clearing the field lets the next addCall
            // schedule a fresh timer.
            timer.cancel();
            timer = null;
        }
    }

    public Boolean getBlock() { return block; }

    public synchronized void setAddStats(String key, Object value) {
        ADD_STATS.put(key, value);
    }

    private JSONObject getMethodCalls(String service, String method) {
        // Creates the service and method entries on first use, so the returned object always holds
        // Long count and error fields that start at 0.
        if (!data.containsKey(service)) {
            data.put(service, new JSONObject());
        }

        JSONObject callsToService = (JSONObject)data.get(service);
        if (!callsToService.containsKey(method)) {
            JSONObject temp = new JSONObject();
            temp.put("count", 0L);
            temp.put("error", 0L);

            callsToService.put(method, temp);
        }

        return (JSONObject)callsToService.get(method);
    }

    private String hashString(String source) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (Exception e) { e.printStackTrace(); }
        m.reset();
        m.update(source.getBytes());
        byte[] digest = m.digest();
        // Signum 1 reads the digest as a non-negative number, so toString(16) has no minus sign
        // but drops leading zero digits, which the loop below restores.
        BigInteger bigInt = new BigInteger(1,digest);
        String hashtext = bigInt.toString(16);
        // Zero pad to the full 32 hex chars
        while(hashtext.length() < 32 ){
            hashtext = "0"+hashtext;
        }
        return hashtext;
    }

    private boolean sendRequest(String body) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(SERVER_URL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.writeBytes(body);
            wr.close();

            // Any status other than 200 becomes an exception, so the catch below reports the send
            // as failed.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException();
            }

            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder response = new StringBuilder();
            while ((line = rd.readLine()) != null) {
                response.append(line);
                // Lines are joined with carriage returns, which the JSON parser treats as
                // whitespace.
                response.append('\r');
            }
            rd.close();

            JSONParser parser = new JSONParser();
            JSONObject resp = (JSONObject)parser.parse(response.toString());

            // The first id received is kept for the life of the singleton; later responses cannot
            // replace it.
            if (entryID == null) {
                entryID = (String)resp.get("id");
            }

            if(resp.get("block") != null)
            {
                block = (Boolean)resp.get("block");
            }
        } catch (Exception exc) {
            // I/O, parse and cast failures all end here, and the caller keeps its counters for the
            // next attempt.
            return false;
        } finally {
            // Also on a failed send, so the connection and its streams are released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return true;
    }
}
