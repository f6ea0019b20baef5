/*
 * Sends form-style parameters to a URL with an HTTP POST and checks whether any network is
 * connected. postParams joins the UrlParam entries with buildQueryString, writes them as the
 * request body and returns the response body for status 200, "" for other statuses, and "-1" when
 * params is null or the connection fails. isNetworkAvailable uses ConnectivityManager on its own
 * and is not called by postParams.
 */
package com.library.common.analytics.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.List;

/**
 * http上报工具类
 *
 */
public class HttpUtils {

    private static final String DEFAULT_CODE = String.valueOf(new char[]{'1', '2', '3', '4', '5', '6', 'b'});

    public HttpUtils() {
    }

    /**
     * 检测网络连通性
     */
    public static boolean isNetworkAvailable(Context context) {
        // Returns true as soon as one listed network is both connected and available. The scan
        // stops at the first null entry, and any exception is logged and gives false.
        if (context == null) {
            return false;
        } else {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (null == cm) {
                    return false;
                }
                NetworkInfo[] info = cm.getAllNetworkInfo();
                if (null == info) {
                    return false;
                }
                for (int i = 0; i < info.length; ++i) {
                    if (info[i] == null) {
                        break;
                    }
                    if (info[i].isConnected() && info[i].isAvailable()) {
                        return true;
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }
            return false;
        }
    }

    /**
     * Each param adds "&" plus its toString, then the leading "&" is dropped: [a=1, b=x y] becomes
     * "&a=1&b=x+y" and then "a=1&b=x+y". An empty list gives "".
     */
    private static String buildQueryString(List<UrlParam> params) {
        String queryString = "";
        for (UrlParam param : params) {
            queryString += "&" + param.toString();
        }
        return queryString.length() > 0 ? queryString.substring(1,
                queryString.length()) : queryString;
    }

    public static String postParams(Context context, List<UrlParam> params, String url) {
        if (params == null) {
            return "-1";
        }
        HttpURLConnection con = null;

        String result = "-1";
        try {
            URL serviceUrl = new URL(url);
            con = (HttpURLConnection) serviceUrl.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Charset", "UTF-8");
            // Connect waits up to 20 s and reads up to 30 s; a timeout is an IOException, so the
            // method returns "-1".
            con.setConnectTimeout(20000);
            con.setReadTimeout(30000);
            con.setDoOutput(true);
            con.setDoInput(true);
            con.connect();

            DataOutputStream out = new DataOutputStream(con.getOutputStream());
            // writeBytes keeps only the low byte of each char, so the body is meant to be ASCII,
            // which URL-encoded values are.
            out.writeBytes(buildQueryString(params));
            out.flush();
            out.close();

            int responseCode = con.getResponseCode();
            // "" for a non-200 status lets callers tell a server refusal apart from the "-1" of a
            // connection failure.
            if (HttpURLConnection.HTTP_OK == responseCode) {
                result = StreamUtils.readToString(con.getInputStream());
            } else {
                result = "";
            }
            con.disconnect();

        } catch (ProtocolException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
        return result;
    }

}
