/*
 * Sends a JSON body as an HTTP POST to a URL read from the app's manifest meta-data and hands the
 * response text back on the UI thread. doPostAction queues the request on the one background
 * thread owned by the shared instance, so posts run one at a time in the order they were
 * submitted. post does the blocking network work and returns the body only for a 200 status,
 * otherwise null. The callback then runs through the activity's runOnUiThread.
 */
package com.nortalor.tools;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import com.nortalor.interfaces.NortaLorWebResult;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NortaLorWebApi {

    /**
     * Created lazily by instance(); every caller shares it and its single-thread executor.
     */
    private static NortaLorWebApi webApi;
    /**
     * One worker thread, so queued posts never overlap and finish in submission order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static NortaLorWebApi instance() {
        if (webApi == null) {
            webApi = new NortaLorWebApi();
        }
        return webApi;
    }

    public void doPostAction(final Activity activity, final JSONObject json, final NortaLorWebResult webResult) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final String result = post(activity, json);
                // The result, which may be null, is delivered on the UI thread so the callback can
                // touch views.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        webResult.result(result);
                    }
                });
            }
        });
    }

    private String post(Activity activity, JSONObject json) {
        HttpURLConnection connection = null;
        try {
            // If the meta-data bundle is absent the exception lands in the catch; a missing key
            // becomes the string "null", which the URL constructor rejects, so both cases return
            // null.
            Object reportUrl = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get("NortaLor_REPORT_URL");
            Log.d("kxd", "NortaLor post url = " + reportUrl + ", body = " + json);
            connection = (HttpURLConnection) new URL(String.valueOf(reportUrl)).openConnection();
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            OutputStream os = connection.getOutputStream();
            os.write(json.toString().getBytes("UTF-8"));
            os.close();
            int statusCode = connection.getResponseCode();
            Log.d("kxd", "NortaLor statusCode = " + statusCode);
            // Any status other than 200, including other 2xx codes, counts as failure and returns
            // null without reading the body.
            if (statusCode != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream is = connection.getInputStream();
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Copies the reply in 1024-byte chunks until read returns -1, then decodes all bytes
            // as UTF-8 at once, so multi-byte characters split across chunks stay intact.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = is.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            is.close();
            String result = bos.toString("UTF-8");
            Log.d("kxd", "NortaLor result = " + result);
            return result;
        } catch (Exception e) {
            Log.d("kxd", "NortaLor post failed: " + e);
            return null;
        } finally {
            // Runs on every path, including the early null returns.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
