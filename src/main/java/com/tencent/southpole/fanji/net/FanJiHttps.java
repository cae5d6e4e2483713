/*
 * Sends a JSON POST to the FanJi API and returns the parsed JSON reply, or null on any failure.
 * fanJiRequest picks the base server from the environment, has NetUtil build the full URL from
 * base, path part and params, then passes params again as the request body. httpRequest blocks the
 * calling thread, with 15-second connect and read timeouts.
 */
package com.tencent.southpole.fanji.net;

import android.util.Log;

import com.tencent.southpole.fanji.Constants;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class FanJiHttps {

    private static final String API_SERVER_RELEASE = "https://lld.vendor.example/jcc";
    private static final String API_SERVER_DEV = "https://dev.vendor.example/jcc";
    private static String getBaseUrl(Constants.FanJiEnv env) {
        // Only DEV selects the dev server; TEST and RELEASE both use the release server.
        return env == Constants.FanJiEnv.DEV ? API_SERVER_DEV : API_SERVER_RELEASE;
    }
    public static JSONObject fanJiRequest(Constants.FanJiEnv env, String partUrl, String params) {
        String url = NetUtil.getUrl(getBaseUrl(env), partUrl, params);
        Log.d(Constants.TAG, "url=" + url);
        return httpRequest(url, "POST", params);
    }

    private static JSONObject httpRequest(String requestUrl, String requestMethod, String outputStr) {
        JSONObject jsonObject = null;
        StringBuffer buffer = new StringBuffer();
        try {
            URL url = new URL(requestUrl);
            // The cast throws for a non-https URL, and the outer catch turns that into a null
            // result.
            HttpsURLConnection httpUrlConn = (HttpsURLConnection) url.openConnection();
            httpUrlConn.setConnectTimeout(15 * 1000);
            httpUrlConn.setReadTimeout(15 * 1000);
            httpUrlConn.setDoOutput(true);
            httpUrlConn.setDoInput(true);
            httpUrlConn.setUseCaches(false);
            // 设置请求属性
            httpUrlConn.setRequestProperty ("Content-Type", "application/json; utf-8");
            httpUrlConn.setRequestProperty ("Accept", "application/json");

            // 设置请求方式（GET/POST）
            httpUrlConn.setRequestMethod(requestMethod);

            // For POST the connection opens implicitly when getOutputStream or getInputStream is
            // first called.
            if ("GET".equalsIgnoreCase(requestMethod)){
                httpUrlConn.connect();
            }

            // 当有数据需要提交时
            if (null != outputStr) {
                OutputStream outputStream = httpUrlConn.getOutputStream();
                // 注意编码格式，防止中文乱码
                outputStream.write(outputStr.getBytes("UTF-8"));
                outputStream.close();
            }

            // 将返回的输入流转换成字符串
            InputStream inputStream = httpUrlConn.getInputStream();
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

            String str = null;
            // Lines are joined with no separator; an HTTP error status makes getInputStream throw
            // before this loop, which also ends in a null result.
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            bufferedReader.close();
            inputStreamReader.close();
            // 释放资源
            inputStream.close();
            httpUrlConn.disconnect();
            try{
                // A body that is not a JSON object, including an empty one, leaves jsonObject
                // null.
                jsonObject = new JSONObject(buffer.toString());
            }catch (JSONException e){
                Log.d("Error",e.toString());
            }
        } catch (ConnectException ce) {
            Log.e(Constants.TAG, "server connection timed out.");
        } catch (Exception e) {
            Log.e(Constants.TAG, "https request error:{}", e);
        }
        return jsonObject;
    }

}
