/*
 * Talks to the FanJi API for NFC verification and figurine binding and reports the results to
 * registered FanJiListeners. Each public request method queues a Runnable on AsynTaskHelper's
 * network pool and returns OK at once; the Runnable builds a JSON body, posts it to HOST_URL
 * through httpRequest and calls every live listener. Results therefore reach listeners on a
 * NetTask pool thread, and every listener sees every request's outcome, since there is no per-call
 * callback. In all four requests a null reply maps to NFC_VERIFY_REQUEST_FAILED and a missing or
 * mistyped field to NFC_VERIFY_PARSE_FAILED.
 */
package com.tencent.southpole.fanji.net;

import android.text.TextUtils;
import android.util.Log;

import com.tencent.southpole.fanji.Constants;
import com.tencent.southpole.fanji.FanJiListener;
import com.tencent.southpole.fanji.FigurineInfo;
import com.tencent.southpole.fanji.Singleton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FanJiRepository {
    /**
     * Weak references, so a listener held only here can be collected and is then skipped silently;
     * callers keep their own reference while they want callbacks. Copy-on-write lets the pool
     * thread iterate while other threads register or unregister.
     */
    private CopyOnWriteArrayList<WeakReference<FanJiListener>> mListeners =
            new CopyOnWriteArrayList<WeakReference<FanJiListener>>();
    private static Singleton<FanJiRepository> singleton = new Singleton<FanJiRepository>() {
        @Override
        protected FanJiRepository create() {
            return new FanJiRepository();
        }
    };

    public static FanJiRepository getInstance() {
        return singleton.get();
    }

    private static final String API_SERVER_TEST = "https://test.vendor.example/jcc";
    private static final String API_SERVER_RELEASE = "https://release.vendor.example/jcc";
    private static final String API_SERVER_DEV = "https://dev.vendor.example/jcc";
    /**
     * Every request in this class goes to this base, the dev server; no environment setting is
     * read here.
     */
    private static final String HOST_URL = API_SERVER_DEV;


    /**
     * Same steps as FanJiHttps.httpRequest: 15-second timeouts, body written when not null, reply
     * lines joined and parsed, and null for a failed request, an error status or a non-JSON reply.
     */
    private JSONObject httpRequest(String requestUrl, String requestMethod, String outputStr) {
        JSONObject jsonObject = null;
        StringBuffer buffer = new StringBuffer();
        try {
            URL url = new URL(requestUrl);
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
            while ((str = bufferedReader.readLine()) != null) {
                buffer.append(str);
            }
            bufferedReader.close();
            inputStreamReader.close();
            // 释放资源
            inputStream.close();
            httpUrlConn.disconnect();
            try{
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


    /**
     * The returned OK only means the task was handed over; a false from executeNetworkTaskAtOnce,
     * for example after AsynTaskHelper.close, is not checked and no listener hears of it.
     */
    public int verifyNfc(final String nfcData) {
        AsynTaskHelper.getInstance().executeNetworkTaskAtOnce(new Runnable() {
            @Override
            public void run() {
                //host
                String host = HOST_URL;
                //method
                String method = "verify_nfc";
                //body
                String body = "";
                try {
                    // For nfcData abc the body is {"nfc_data":"abc"}; it goes both to
                    // NetUtil.getUrl and into the POST body.
                    JSONObject bodyObject = new JSONObject();
                    bodyObject.put("nfc_data", nfcData);
                    body = bodyObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d(Constants.TAG, "body=" + body);
                //get 请求组装的 url
                String url = NetUtil.getUrl(host, method, body);
                Log.d(Constants.TAG, "url=" + url);
                //http post 请求
                JSONObject result = httpRequest(url, "POST", body);
                // No reply, or one that is not JSON, reaches listeners through onFailed with
                // NFC_VERIFY_REQUEST_FAILED.
                if (result == null) {
                    onFailed(Constants.ErrorCode.NFC_VERIFY_REQUEST_FAILED, "NFC_VERIFY_REQUEST_FAILED");
                    return;
                }
                Log.d(Constants.TAG, "result=" + result.toString());
                try {
                    // ret 0 counts as verified. Any other ret goes to onDiscoverFailed together
                    // with err_msg. If either key is missing, listeners get NFC_VERIFY_PARSE_FAILED.
                    int errCode = result.getInt("ret");
                    String errMsg = result.getString("err_msg");
                    for (WeakReference<FanJiListener> l : mListeners) {
                        FanJiListener listener = l.get();
                        // 已被回收的监听者跳过
                        if (listener == null) {
                            continue;
                        }
                        if (errCode == 0) {
                            // On success listeners get back the nfcData that was sent, not
                            // anything from the reply.
                            listener.onDiscover(nfcData);
                        } else {
                            listener.onDiscoverFailed(errCode, errMsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(Constants.ErrorCode.NFC_VERIFY_PARSE_FAILED, "NFC_VERIFY_PARSE_FAILED");
                }
            }
        });

        return Constants.ErrorCode.OK;
    }

    /**
     * Sends one failure to each live listener; cleared references stay in the list.
     */
    private void onFailed(int code, String msg) {
        for (WeakReference<FanJiListener> l : mListeners) {
            FanJiListener listener = l.get();
            // 已被回收的监听者跳过
            if (listener != null) {
                listener.onDiscoverFailed(code, msg);
            }
        }
    }

    /**
     * No duplicate check, so a listener registered twice receives each result twice.
     */
    public void registerListener(FanJiListener lis) {
        WeakReference<FanJiListener> listener = new WeakReference<FanJiListener>(lis);
        mListeners.add(listener);
    }

    /**
     * Removes only the first reference holding lis, compared by identity, so a listener added
     * twice needs two calls. Passing null removes the first reference whose listener was already
     * collected.
     */
    public void unregisterListener(FanJiListener lis) {
        //here should be thread safe
        for (WeakReference<FanJiListener> l : mListeners) {
            if (l.get() == lis) {
                mListeners.remove(l);
                return;
            }
        }
    }

    /**
     * Builds the body shared by the bind and bind-info requests: a user_info object of fixed
     * literal values, plus nfc_data when nfcData is neither null nor empty. For "" the body holds
     * only user_info; a JSONException leaves the empty string as the body.
     */
    private String getUserInfo(String nfcData) {
        String body = "";
        try {
            JSONObject user_info = new JSONObject();
            user_info.put("open_id", "1111");
            user_info.put("game_id", "");
            user_info.put("channel_id", "");
            user_info.put("os", "");
            user_info.put("source", "");
            user_info.put("ts", "");
            user_info.put("sign", "");
            user_info.put("encrypt_param", "");

            JSONObject bodyObject = new JSONObject();

            bodyObject.put("user_info", user_info);
            if (!TextUtils.isEmpty(nfcData)) {
                bodyObject.put("nfc_data", nfcData);
            }
            body = bodyObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;

    }

    /**
     * Queues a bind request carrying the user_info body and nfcData; like verifyNfc it returns OK
     * before the request runs.
     */
    public int bindNfc(final String nfcData) {
        AsynTaskHelper.getInstance().executeNetworkTaskAtOnce(new Runnable() {
            @Override
            public void run() {
                //host
                String host = HOST_URL;
                String method = "bind_nfc";
                //get body json string
                String body = getUserInfo(nfcData);

                Log.d(Constants.TAG, "body=" + body);
                //get 请求组装的 url
                String url = NetUtil.getUrl(host, method, body);
                Log.d(Constants.TAG, "url=" + url);
                //http post 请求
                JSONObject result = httpRequest(url, "POST", body);
                if (result == null) {
                    onFailed(Constants.ErrorCode.NFC_VERIFY_REQUEST_FAILED, "NFC_VERIFY_REQUEST_FAILED");
                    return;
                }
                Log.d(Constants.TAG, "result=" + result.toString());
                try {
                    int errCode = result.getInt("ret");
                    String errMsg = result.getString("err_msg");
                    // If ret, err_msg or status is missing, the whole response is treated as a
                    // parse failure and reported as NFC_VERIFY_PARSE_FAILED.
                    int figureStatus = result.getInt("status");
                    // On ret 0 listeners receive the original nfcData, not status; otherwise they
                    // get ret and err_msg.
                    for (WeakReference<FanJiListener> l : mListeners) {
                        FanJiListener listener = l.get();
                        // 已被回收的监听者跳过
                        if (listener == null) {
                            continue;
                        }
                        if (errCode == 0) {
                            listener.onDiscover(nfcData);
                        } else {
                            listener.onDiscoverFailed(errCode, errMsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(Constants.ErrorCode.NFC_VERIFY_PARSE_FAILED, "NFC_VERIFY_PARSE_FAILED");
                }
            }
        });

        return Constants.ErrorCode.OK;
    }

    /**
     * Asks get_nfc_bind_info for the figurine bound to nfcData, with the same user_info body as
     * bindNfc, and returns OK before the request runs.
     */
    public int getUserBindInfo(final String nfcData) {
        AsynTaskHelper.getInstance().executeNetworkTaskAtOnce(new Runnable() {
            @Override
            public void run() {
                //host
                String host = HOST_URL;
                String method = "get_nfc_bind_info";
                //get body json string
                String body = getUserInfo(nfcData);

                Log.d(Constants.TAG, "body=" + body);
                //get 请求组装的 url
                String url = NetUtil.getUrl(host, method, body);
                Log.d(Constants.TAG, "url=" + url);
                //http post 请求
                JSONObject result = httpRequest(url, "POST", body);
                if (result == null) {
                    onFailed(Constants.ErrorCode.NFC_VERIFY_REQUEST_FAILED, "NFC_VERIFY_REQUEST_FAILED");
                    return;
                }
                Log.d(Constants.TAG, "result=" + result.toString());
                try {
                    int errCode = result.getInt("ret");
                    String errMsg = result.getString("err_msg");
                    // figurine_info must be an object with fid, mode and status, or listeners get
                    // NFC_VERIFY_PARSE_FAILED.
                    JSONObject jsonObject = result.getJSONObject("figurine_info");
                    // figurine_info is parsed before ret is tested, so an error reply that lacks
                    // it reaches listeners as NFC_VERIFY_PARSE_FAILED rather than with its own ret
                    // and err_msg.
                    FigurineInfo figurineInfo = getFigurineInfo(jsonObject);
                    for (WeakReference<FanJiListener> l : mListeners) {
                        FanJiListener listener = l.get();
                        // 已被回收的监听者跳过
                        if (listener == null) {
                            continue;
                        }
                        if (errCode == 0) {
                            // Success hands each listener the figurine's fid instead of the NFC
                            // data.
                            listener.onDiscover(figurineInfo.getFid());
                        } else {
                            listener.onDiscoverFailed(errCode, errMsg);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(Constants.ErrorCode.NFC_VERIFY_PARSE_FAILED, "NFC_VERIFY_PARSE_FAILED");
                }
            }
        });

        return Constants.ErrorCode.OK;
    }

    /**
     * Calls the same get_nfc_bind_info method without nfc_data, so the body carries only
     * user_info, and expects a figurine_info_list array in reply.
     */
    public int getUserBindNfcList() {
        AsynTaskHelper.getInstance().executeNetworkTaskAtOnce(new Runnable() {
            @Override
            public void run() {
                //host
                String host = HOST_URL;
                //method
                String method = "get_nfc_bind_info";
                //get body json string
                String body = getUserInfo("");

                Log.d(Constants.TAG, "body=" + body);
                //get 请求组装的 url
                String url = NetUtil.getUrl(host, method, body);
                Log.d(Constants.TAG, "url=" + url);
                //http post 请求
                JSONObject result = httpRequest(url, "POST", body);
                if (result == null) {
                    onFailed(Constants.ErrorCode.NFC_VERIFY_REQUEST_FAILED, "NFC_VERIFY_REQUEST_FAILED");
                    return;
                }
                Log.d(Constants.TAG, "result=" + result.toString());
                try {
                    int errCode = result.getInt("ret");
                    String errMsg = result.getString("err_msg");
                    JSONArray jsonArray = result.getJSONArray("figurine_info_list");
                    // The whole list is parsed before any listener is called, so one bad entry
                    // turns the reply into a single NFC_VERIFY_PARSE_FAILED per listener.
                    List<FigurineInfo> info = getFigurineInfoList(jsonArray);
                    for (WeakReference<FanJiListener> l : mListeners) {
                        FanJiListener listener = l.get();
                        // 已被回收的监听者跳过
                        if (listener == null) {
                            continue;
                        }
                        if (errCode != 0) {
                            listener.onDiscoverFailed(errCode, errMsg);
                            continue;
                        }
                        // One onDiscover per figurine in array order: 2 figurines and 3 live
                        // listeners give 6 calls, while an empty list with ret 0 gives none at
                        // all.
                        for (FigurineInfo figurineInfo : info) {
                            listener.onDiscover(figurineInfo.getFid());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(Constants.ErrorCode.NFC_VERIFY_PARSE_FAILED, "NFC_VERIFY_PARSE_FAILED");
                }
            }
        });

        return Constants.ErrorCode.OK;
    }

    /**
     * Converts each element in order; an empty array yields an empty list, and the first element
     * that is not an object or lacks a field throws JSONException.
     */
    private List<FigurineInfo> getFigurineInfoList(JSONArray jsArray) throws JSONException {
        List<FigurineInfo> figurineInfos = new ArrayList<>();
        for(int i = 0; i < jsArray.length(); i++){
            JSONObject inputObject = jsArray.getJSONObject(i);
            figurineInfos.add(getFigurineInfo(inputObject));
        }
        return figurineInfos;
    }

    /**
     * Requires fid, mode and status; any missing key throws JSONException, which the callers
     * report as NFC_VERIFY_PARSE_FAILED.
     */
    private FigurineInfo getFigurineInfo(JSONObject object) throws JSONException {
        String fid = object.getString("fid");
        String mode = object.getString("mode");
        int status = object.getInt("status");
        return new FigurineInfo(fid, mode, status);
    }


}
