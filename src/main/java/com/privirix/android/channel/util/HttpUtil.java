/*
 * Sends HTTP or HTTPS requests with HttpURLConnection and reports the outcome through a Callback.
 * sendHttpRequest runs sendHttpReqSync on a new thread. That method opens the connection, applies
 * the timeouts and any socket factory and hostname verifier from an SSLFactory, sets headers and
 * method, and passes the body through an optional EncodeFunction before writing it. It then reads
 * the response and, for a 200, decodes it with the same function before calling onSuccess.
 * UtilAESInst is a ready EncodeFunction that wraps CryptoUtil output and a seconds timestamp in
 * JSON, and UtilSSLFactory supplies only a hostname verifier.
 */
package com.privirix.android.channel.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtil {

    /**
     * Public and mutable, in milliseconds; a change applies to every request started afterwards.
     */
    public static int CONNECT_TIME_OUT = 1000 * 10;
    public static int READ_TIME_OUT = 1000 * 10;

    private static final String TAG = "HttpUtil";
    private static final int TIME_OUT = 1000 * 10;
    private static final HostnameVerifier sCustomVerifier;

    private static String[] sTrustHosts = new String[]{
            "sdk.gamesdk.example",
            "channel.sdk.gamesdk.example",
            "sdk-hw.gamesdk.example",
            "sdk.gamesdk3.example",
            "sdk.gamesdk4.example",
            "sdk2.gamesdk.example",
    };

    static {
        // Rejects an empty hostname; for any other name it returns exactly the platform default
        // verifier's answer for the session.
        sCustomVerifier = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                if (TextUtils.isEmpty(hostname)) {
                    return false;
                }
                return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
            }
        };
    }

    /**
     * UTF-8 is a standard charset on every Java platform, so the catch is not reached in practice
     * and the decoded text is returned.
     */
    private static String urlDecode(String data) {
        String value = null;
        try {
            value = URLDecoder.decode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Uses form encoding, so a space becomes "+" and "&" becomes "%26", e.g. "a b&c" gives
     * "a+b%26c".
     */
    public static String urlEncode(String data) {
        String value = null;
        try {
            value = URLEncoder.encode(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Checks only that an active network exists, not that it reaches the internet; unlike the
     * other helpers this is an instance method.
     */
    public boolean isNetAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network network = connectivityManager.getActiveNetwork();
        return network != null;
    }

    /**
     * sendHttpReqSync calls these on the thread that runs the request; onError gets the HTTP
     * status and raw body, or status 0 and the exception message when the request fails.
     */
    static public interface Callback {

        /**
         * 请求成功(默认响应码为200)
         * @param message
         */
        void onSuccess(String message);

        /**
         * 请求失败
         * @param statusCode
         * @param message
         * @param throwable
         */
        void onError(int statusCode, String message, Exception throwable);

    }

    /**
     * GET is the connection's own default, so only POST and PUT get an explicit setRequestMethod
     * call and a JSON Content-Type.
     */
    static public enum Method {
        GET,
        POST,
        PUT,
    }

    /**
     * Taken from the URL scheme; it decides which connection class the code casts to.
     */
    static public enum Protocol {
        HTTP,
        HTTPS,
    }

    /**
     * encode runs on the request body before sending and decode on a 200 response body; a null
     * from either ends the request in onError.
     */
    static public interface EncodeFunction {
        String encode(String data);
        String decode(String data);
    }

    /**
     * A null from either method leaves the connection's default in place.
     */
    static public interface SSLFactory {
        SSLSocketFactory getSSLSocketFactory();
        HostnameVerifier getHostnameVerifier();
    }

    public static EncodeFunction UtilAESInst = new EncodeFunction() {
        @Override
        public String encode(String data) {
            if (data == null) {
                return null;
            }
            // Seconds since the epoch; the time zone does not change getTimeInMillis. The same
            // timestamp goes to the cipher and into the JSON, so decode can pass both back to
            // CryptoUtil.
            String timestamp = String.valueOf(
                    Calendar.getInstance(TimeZone.getTimeZone("Etc/GMT+8")).getTimeInMillis()/1000);
            String message = CryptoUtil.encryptNetAES(data, timestamp);
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("timestamp", timestamp);
                jsonObject.put("message", message);
                return jsonObject.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Reached only when building the JSON fails; sendHttpReqSync then aborts with "Content
            // null".
            return null;
        }

        @Override
        public String decode(String data) {
            try {
                // Expects a JSON object with string fields "message" and "timestamp"; a body that
                // is not JSON or lacks a key gives null, which sendHttpReqSync reports as "Decode
                // message failed".
                JSONObject jsonObject = new JSONObject(data);
                return CryptoUtil.decryptNetAES(
                jsonObject.getString("message"), jsonObject.getString("timestamp"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }
    };

    public static SSLFactory UtilSSLFactory = new SSLFactory() {
        @Override
        public SSLSocketFactory getSSLSocketFactory() {
            // Returning null keeps the connection's default socket factory.
            return null;
        }

        @Override
        public HostnameVerifier getHostnameVerifier() {
            return sCustomVerifier;
        }
    };

    /**
     * With isUrl true, entries with null values are dropped and keys and values are URL-encoded;
     * with isUrl false, everything is appended raw, so a null value becomes "null". Order follows
     * the map's iteration, e.g. {a=1, b="x y"} with isUrl true gives "a=1&b=x+y". The trailing "&"
     * is removed, and an empty map gives "".
     */
    public static String makeUrlParamString(Map<String, Object> params, boolean isUrl) {
        StringBuilder sb = new StringBuilder();
        if(isUrl){
            for (String key : params.keySet()) {
                Object obj = params.get(key);
                if (obj == null) {
                    continue;
                }
                String encodeKey = HttpUtil.urlEncode(key);
                String encodeValue = HttpUtil.urlEncode(obj.toString());

                sb.append(encodeKey);
                sb.append("=");
                sb.append(encodeValue);
                sb.append("&");
            }
        }else{
            for (String key : params.keySet()) {
                sb.append(key);
                sb.append("=");
                sb.append(params.get(key));
                sb.append("&");
            }
        }

        if (sb.length() > 0 && sb.charAt(sb.length() - 1) == '&') {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Blocks the calling thread until the response is read and the callback has returned;
     * sendHttpRequest runs it on a background thread instead.
     */
    public static void sendHttpReqSync(String urlStr,
                                   Map<String, String> headerParams,
                                   String params,
                                   Method method,
                                   EncodeFunction encodeFunc,
                                   SSLFactory sslFactory,
                                   final Callback cb) {
        URL url;
        URLConnection conn = null;
        Protocol protocol;
        int statusCode = 0;
        try {
            url = new URL(urlStr);
            // Only http and https are accepted; any other scheme, e.g. "ftp", throws before a
            // connection is opened and is reported as status 0.
            if (url.getProtocol().toLowerCase().equals("https")) {
                protocol = Protocol.HTTPS;
            } else if(url.getProtocol().toLowerCase().equals("http")){
                protocol = Protocol.HTTP;
            } else{
                throw new Exception("Unsupported protocol " + url.getProtocol());
            }
            conn = url.openConnection();
            // Both branches of each conditional yield the field's current value, so the timeouts
            // are simply READ_TIME_OUT and CONNECT_TIME_OUT, 10000 ms unless changed.
            conn.setReadTimeout(READ_TIME_OUT == TIME_OUT ? TIME_OUT : READ_TIME_OUT);
            conn.setConnectTimeout(CONNECT_TIME_OUT == TIME_OUT ? TIME_OUT : CONNECT_TIME_OUT);
            conn.setUseCaches(false);
            // SSL settings apply only to HTTPS, because the cast to HttpsURLConnection would fail
            // on a plain HTTP connection.
            if (protocol == Protocol.HTTPS && sslFactory != null) {
                SSLSocketFactory sslSocketFactory = sslFactory.getSSLSocketFactory();
                if (sslSocketFactory != null) {
                    ((HttpsURLConnection) conn).setSSLSocketFactory(sslSocketFactory);
                }
                HostnameVerifier hostnameVerifier = sslFactory.getHostnameVerifier();
                if (hostnameVerifier != null) {
                    ((HttpsURLConnection) conn).setHostnameVerifier(hostnameVerifier);
                }
            }

            // 设置类型
            if (method == Method.POST || method == Method.PUT) {
                conn.setRequestProperty("Content-Type", "application/json");
            }

            // 设置 header
            if (headerParams != null) {
                // Caller headers are set after the default Content-Type, so a Content-Type in
                // headerParams replaces "application/json".
                for (String key : headerParams.keySet()) {
                    conn.setRequestProperty(key, headerParams.get(key));
                }
            }

            // For GET, writing a body still switches HttpURLConnection to POST once
            // setDoOutput(true) is set below.
            if (method == Method.POST || method == Method.PUT) {
                String m = method == Method.POST ? "POST" : "PUT";
                if (protocol == Protocol.HTTPS) {
                    ((HttpsURLConnection) conn).setRequestMethod(m);
                } else {
                    ((HttpURLConnection) conn).setRequestMethod(m);
                }
            }

            // The encoding runs before the null check, so an EncodeFunction that returns null
            // aborts with "Content null" before any byte is written.
            if (params != null) {
                conn.setDoOutput(true);
                if (encodeFunc != null) {
                    params = encodeFunc.encode(params);
                }
                if (params == null) {
                    throw new RuntimeException("Content null");
                }
                conn.getOutputStream().write(params.getBytes("UTF-8"));
                conn.getOutputStream().flush();
                conn.getOutputStream().close();
            }

            // getResponseCode sends the request if it has not been sent yet and waits for the
            // status line.
            if (protocol == Protocol.HTTPS) {
                statusCode = ((HttpsURLConnection) conn).getResponseCode();
            } else {
                statusCode = ((HttpURLConnection) conn).getResponseCode();
            }

            InputStream inputStream = null;
            // Only exactly 200 counts as success; other 2xx codes such as 201 or 204 go to onError
            // along with their body.
            if (HttpURLConnection.HTTP_OK == statusCode) {
                inputStream = conn.getInputStream();
            } else {
                if (protocol == Protocol.HTTPS) {
                    // getErrorStream can return null when the server sent no body; the reader then
                    // throws, and the request ends in onError with status 0 instead of the HTTP
                    // code.
                    inputStream = ((HttpsURLConnection) conn).getErrorStream();
                } else {
                    inputStream = ((HttpURLConnection) conn).getErrorStream();
                }
            }

            StringBuilder stringBuilder = new StringBuilder();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
            String line;
            // readLine drops line terminators, so a body of "a\nb" arrives as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                stringBuilder.append(line);
            }

            String ret = stringBuilder.toString();
            if (cb != null) {
                if (HttpURLConnection.HTTP_OK == statusCode) {
                    if (encodeFunc != null) {
                        // Decoding runs only on a 200 and only when a callback is present; error
                        // bodies are passed on raw.
                        ret = encodeFunc.decode(ret);
                        if (ret == null) {
                            throw new RuntimeException("Decode message failed");
                        }
                    }
                    cb.onSuccess(ret);
                } else {
                    cb.onError(statusCode, ret, new Exception("Response code " + statusCode));
                }
            }
        } catch (TimeoutException e) {
            if (cb != null) {
                cb.onError(408, "Request timeout", e);
            }
        } catch (Exception e) {
            // Any other failure, including "Content null", "Decode message failed" or an exception
            // thrown by onSuccess itself, is reported as status 0 with the exception's message.
            if (cb != null) {
                cb.onError(0, e.getLocalizedMessage(), e);
            }
        } finally {
            // Runs whether or not the request succeeded; conn is still null only if the URL or
            // scheme check failed before openConnection.
            if (conn instanceof HttpsURLConnection)
                ((HttpsURLConnection) conn).disconnect();
            else if (conn != null)
                ((HttpURLConnection) conn).disconnect();
        }
    }

    /**
     * Returns at once. Each call starts its own new thread, and the callback runs on that thread,
     * not on the caller's.
     */
    public static void sendHttpRequest(final String urlStr,
                                   final Map<String, String> headerParams,
                                   final String params,
                                   final Method method,
                                   final EncodeFunction encodeFunc,
                                   final SSLFactory sslFactory,
                                   final Callback cb) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtil.sendHttpReqSync(urlStr, headerParams, params, method, encodeFunc, sslFactory, cb);
            }
        });
        thread.start();
    }
}
