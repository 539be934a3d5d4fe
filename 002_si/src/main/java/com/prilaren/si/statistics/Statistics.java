/*
 * Collects per-service, per-method call and error counts in one shared instance and posts them as
 * JSON to a statistics endpoint. `addCall` keeps the first context, starts a one-shot timer task
 * and sends right away whenever the running call count reaches the doubling threshold.
 * `sendStatistics` builds the body: before the server has returned an id, it describes the app and
 * device with MD5 hashes; afterwards it sends only that id. A successful `sendRequest` stores the
 * id and block flag from the response, and the caller then clears the counts and the timer. All
 * methods that touch this state are synchronized on the instance, except `getBlock`.
 */
package com.prilaren.si.statistics;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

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

    private static final String libraryVersion = "2.20.0";

    private static final String SERVER_URL = System.getProperty("prilaren.statistics.url", "https://keys.prilaren.com/api/entries");

    /**
     * 5 * 60 * 1000 = 300000 ms, which is five minutes.
     */
    private static final long DELAY = 5 * 60 * 1000;

    private static Statistics ourInstance = new Statistics();

    /**
     * Maps service to method to an object holding "count" and "error" Longs; it is replaced with
     * an empty object after each successful send.
     */
    private JSONObject data;

    /**
     * Call-count threshold for an eager send; it doubles each time it is hit and is never reset,
     * so later thresholds grow to 2, 4, 8 even after count drops back to 0.
     */
    private long next = 1;

    public static Statistics getInstance() {
        return ourInstance;
    }

    /**
     * Calls recorded since the last successful send; at zero `sendStatistics` returns without
     * doing anything.
     */
    private long count = 0;

    /**
     * Set from the first successful response; once set, bodies carry this id in place of the app
     * and client descriptions.
     */
    private String entryID = null;

    private Context context = null;

    private Timer timer = null;

    private boolean block = false;

    private Statistics() {
        this.data = new JSONObject();
    }

    public synchronized void addCall(Context context, String service, String method) {
        // Only the first context is kept; `sendStatistics` reads it only when count > 0, which
        // means `addCall` has already stored it.
        if (this.context == null) {
            this.context = context;
        }

        // Cleared only after a successful send, so while sends fail the existing timer is kept and
        // no second one is created.
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new SendStatisticsTask(), DELAY);
        }

        JSONObject calls = getMethodCalls(service, method);
        // `getMethodCalls` seeds "count" with a Long, so this cast holds.
        calls.put("count", (Long) calls.get("count") + 1);
        count++;

        // Example with next = 4: the fourth recorded call sends, and next becomes 8.
        if (count == next) {
            next *= 2;

            sendStatistics();
        }
    }

    public synchronized void addError(String service, String method) {
        // Errors are not added to count, so they never trigger a send on their own.
        if (PrilaRen.getAppKey() == null) {
            return;
        }

        JSONObject calls = getMethodCalls(service, method);
        calls.put("error", (Long) calls.get("error") + 1);
    }

    public synchronized void sendStatistics() {
        if (count == 0) {
            return;
        }

        JSONObject body = new JSONObject();

        // Describes the app and device until the server has returned an id.
        if (entryID == null) {
            PackageInfo packageInfo = null;

            try {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ignore) {

            }

            String appVersionName = "";
            // These defaults are sent when the package lookup throws NameNotFoundException.
            Long appVersionCode = -1l;

            if (packageInfo != null) {
                appVersionName = packageInfo.versionName;
                appVersionCode = (long) packageInfo.versionCode;
            }

            JSONObject app = new JSONObject();

            String className = context.getApplicationInfo().className;
            app.put("className",  className);
            String packageName = context.getPackageName();
            app.put("packageName", packageName);
            app.put("versionCode", appVersionCode);
            app.put("versionName", appVersionName);

            // The values are joined without separators before hashing.
            String appValueString = className + packageName + appVersionCode + appVersionName;
            String appHash = hashString(appValueString);

            JSONObject client = new JSONObject();
            client.put("device", android.os.Build.DEVICE);
            client.put("model", android.os.Build.MODEL);
            String osName = System.getProperty("os.name");
            client.put("os", osName);
            String osVersion = System.getProperty("os.version");
            client.put("os_version", osVersion);
            client.put("product", android.os.Build.PRODUCT);
            client.put("sdk_version", android.os.Build.VERSION.SDK_INT);
            client.put("serial", android.os.Build.SERIAL);

            String clientValueString =  android.os.Build.DEVICE + android.os.Build.MODEL + osName + osVersion
                    + android.os.Build.PRODUCT + android.os.Build.VERSION.SDK_INT + android.os.Build.SERIAL;
            String clientHash = hashString(clientValueString);

            body.put("appHash", appHash);
            body.put("clientHash", clientHash);
            body.put("app", app);
            body.put("client", client);
        }
        else {
            body.put("id", entryID);
        }

        if (PrilaRen.getAppKey() != null) {
            body.put("appKey", PrilaRen.getAppKey());
        }

        body.put("data", this.data);
        body.put("platform", "Xamarin.Android");
        body.put("libraryVersion", libraryVersion);

        // On failure data and count stay as they are, so the next send includes these calls again.
        boolean success = sendRequest(body.toJSONString());

        if (success) {
            this.data = new JSONObject();
            this.count = 0;

            // The timer is non-null here: count > 0 means `addCall` ran after the last reset and
            // created one.
            this.timer.cancel();
            this.timer = null;
        }
    }

    public Boolean getBlock() {
        return block;
    }

    /**
     * Creates missing service and method entries on demand, with both counters seeded at 0L.
     */
    private JSONObject getMethodCalls(String service, String method) {
        if (!this.data.containsKey(service)) {
            this.data.put(service, new JSONObject());
        }
        JSONObject callsToService = (JSONObject) this.data.get(service);

        if (!callsToService.containsKey(method)) {
            JSONObject temp = new JSONObject();

            temp.put("count", 0l);
            temp.put("error", 0l);

            callsToService.put(method, temp);
        }

        return (JSONObject) callsToService.get(method);
    }

    /**
     * Returns the MD5 digest of the platform-default bytes of source as lowercase hex, padded to
     * 32 characters.
     */
    private String hashString(String source) {
        MessageDigest m = null;
        try {
            m = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            e.printStackTrace();
        }

        m.reset();
        m.update(source.getBytes());
        byte[] digest = m.digest();
        // Signum 1 reads the digest as non-negative, so there is no minus sign; leading zero bytes
        // disappear, which the padding below restores.
        BigInteger bigInt = new BigInteger(1,digest);
        String hashtext = bigInt.toString(16);
        // Zero pad to the full 32 chars.
        while(hashtext.length() < 32){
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

            // A non-200 status is thrown into the catch, so the method returns false.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new RuntimeException();
            }

            // Get Response
            InputStream is = connection.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuilder response = new StringBuilder();
            String line;
            while((line = rd.readLine()) != null) {
                response.append(line);
                // Lines are joined with '\r', which the JSON parser treats as whitespace.
                response.append('\r');
            }
            rd.close();

            JSONObject resp = (JSONObject) new JSONParser().parse(response.toString());

            if (entryID == null) {
                // Only the first id received is kept.
                entryID = (String) resp.get("id");
            }

            if (resp.get("block") != null) {
                // Block changes only when the response includes the field.
                block = (Boolean) resp.get("block");
            }

            return true;
        } catch (Exception e) {
        } finally {
            // Also on a failed send, so the connection and its streams are released.
            if (connection != null) {
                connection.disconnect();
            }
        }

        return false;
    }

}
