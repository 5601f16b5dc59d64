/*
 * Sends HTTP requests through one shared OkHttp client and delivers their results to an OkCallBack
 * on the Android main thread. The protected post, get and multipart methods each record the
 * caller's Context, build a tagged Request, create a Call and hand it to foaCall on the
 * getInstance singleton. foaCall enqueues the call, sorts failures, error statuses and successes,
 * and posts them through mDelivery. Each successful body passes through parseNetworkResponse,
 * which may start a logout screen for three return codes before the text reaches onResponse.
 * postSyn blocks instead and skips that handling, and cancelTag stops calls by their request tag.
 */
package com.altemex.unikar.karlibrary.okhttp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import com.altemex.unikar.karlibrary.model.BaseResponseBean;
import com.altemex.unikar.karlibrary.util.IOStreamUtils;
import com.altemex.unikar.karlibrary.util.JsonParseUtil;

import io.bugtags.agent.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@SuppressWarnings("ALL")
public class OkHttpUtils {

    public static final String REQUEST_STRING_KEY_NAME = "mobile_request_attribute";
    public static final int CONNECTION_TIME_OUT_DEFAULT = 20 * 1000;
    public static final int READ_TIME_OUT_DEFAULT = 1000 * 60;

    /**
     * Media type for postJsonBodyRequest; its charset makes OkHttp encode the JSON string as
     * UTF-8.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Set once by either getInstance overload and reused by every request method, since they call
     * getInstance() rather than use this.
     */
    private static OkHttpUtils mInstance;
    private OkHttpClient mOkHttpClient;
    /**
     * Handler on the main looper; every toast and all OkCallBack methods except onBefore run
     * through it, so they may touch the UI.
     */
    private Handler mDelivery;
    /**
     * Overwritten by each request method, so the toasts and logout Intent of every request still
     * in flight use the Context from the most recent call.
     */
    private Context mContext;

    /**
     * A null client gets a default-built OkHttpClient; the Handler is made here so it exists
     * before any request.
     */
    public OkHttpUtils(OkHttpClient okHttpClient) {
        if (okHttpClient == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            this.mOkHttpClient = builder.build();
        } else {
            this.mOkHttpClient = okHttpClient;
        }
        init();
    }

    private void init() {
        mDelivery = new Handler(Looper.getMainLooper());
    }

    /**
     * The client is used only when no instance exists yet; once the singleton is built, a later
     * client argument is ignored.
     */
    public static OkHttpUtils getInstance(OkHttpClient okHttpClient) {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(okHttpClient);
                }
            }
        }
        return mInstance;
    }

    public static OkHttpUtils getInstance() {
        if (mInstance == null) {
            synchronized (OkHttpUtils.class) {
                if (mInstance == null) {
                    mInstance = new OkHttpUtils(null);
                }
            }
        }
        return mInstance;
    }

    private Handler getDelivery() {
        return mDelivery;
    }


    private OkHttpClient getOkHttpClient() {
        mOkHttpClient.newBuilder()
                .connectTimeout(CONNECTION_TIME_OUT_DEFAULT, TimeUnit.MILLISECONDS)
                .readTimeout(READ_TIME_OUT_DEFAULT, TimeUnit.MILLISECONDS)
                .writeTimeout(READ_TIME_OUT_DEFAULT, TimeUnit.MICROSECONDS).build();
        return mOkHttpClient;
    }

    /**
     * 根据tag 取消请求
     *
     * @param tag
     */
    public void cancelTag(Object tag) {
        // Queued calls are checked before running ones. tag must be non-null because equals is
        // called on it, and calls whose request has no tag never match.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private void sendFailResultCallback(final Call call, final Response response, final Exception e, final OkCallBack callback, final Object tag) {
        // With no callback nothing is posted, so no toast appears either.
        if (callback == null) {
            return;
        }

        // Order on the main thread is toast, then onError, then onAfter; response is null for
        // transport failures.
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, "网络出现问题", Toast.LENGTH_SHORT).show();
                callback.onError(call, response, e, tag);
                callback.onAfter(tag);
            }
        });
    }

    private void sendSuccessResultCallback(final String result, final OkCallBack callback, final Object tag) {
        if (callback == null) {
            return;
        }

        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                // A null result skips onResponse and shows a toast instead, yet onAfter still
                // runs.
                if (result != null) {
                    callback.onResponse(result, tag);
                } else {
                    Toast.makeText(mContext, "请求失败，请重新刷新界面", Toast.LENGTH_SHORT).show();
                }
                callback.onAfter(tag);
            }
        });
    }

    private static Request postJsonBodyRequest(Object tag, String url, String requestStrs) {
        RequestBody body = RequestBody.create(JSON, requestStrs);
        Request.Builder requestBuilder = new Request.Builder().tag(tag).url(url).post(body);
        // requestBuilder is declared as Request.Builder, so the instanceof test is always true and
        // the request is built through OkHttp3Instrumentation; the other request builders and
        // newCall lines follow the same pattern.
        Request request = (Request) (!(requestBuilder instanceof Request.Builder) ? requestBuilder.build() : OkHttp3Instrumentation.build((Request.Builder) requestBuilder));
        return request;
    }

    private static Request postRequest(Object tag, String url, ArrayMap<String, String> requestStrs) {
        FormBody.Builder mBuilder = new FormBody.Builder();
        // A null map yields an empty form body; fields keep the ArrayMap's index order.
        if (requestStrs != null) {
            for (int i = 0; i < requestStrs.size(); i++) {
                mBuilder.add(requestStrs.keyAt(i), requestStrs.valueAt(i));
            }
        }
        Request.Builder requestBuilder = new Request.Builder().tag(tag).url(url).post(mBuilder.build());
        Request request = (Request) (!(requestBuilder instanceof Request.Builder) ? requestBuilder.build() : OkHttp3Instrumentation.build((Request.Builder) requestBuilder));
        return request;
    }

    private static Request postRequestWithPic(Object tag, String url, ArrayMap<String, String> requestStrs, ArrayMap<String, String> files) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);

        if (requestStrs != null) {
            for (int i = 0; i < requestStrs.size(); i++) {
                builder.addFormDataPart(requestStrs.keyAt(i), requestStrs.valueAt(i));
            }
        }

        if (files != null) {
            for (int i = 0; i < files.size(); i++) {
                // Each map key serves as both the part name and the filename, and each value is a
                // file path; file parts come after all text parts.
                builder.addFormDataPart(files.keyAt(i), files.keyAt(i), RequestBody.create(MultipartBody.FORM, new File(files.valueAt(i))));
            }
        }

        Request.Builder requestBuilder = new Request.Builder().tag(tag).url(url).post(builder.build());
        Request request = (Request) (!(requestBuilder instanceof Request.Builder) ? requestBuilder.build() : OkHttp3Instrumentation.build((Request.Builder) requestBuilder));
        return request;
    }

    private static Request getRequest(Object tag, String url) {
        Request.Builder requestBuilder = new Request.Builder().tag(tag).url(url).get();
        Request request = (Request) (!(requestBuilder instanceof Request.Builder) ? requestBuilder.build() : OkHttp3Instrumentation.build((Request.Builder) requestBuilder));
        return request;
    }


    private void foaCall(final Call call, final OkCallBack okCallBack, final Object tag) {
        // A null callback returns before enqueue, so the request is never sent.
        if (okCallBack == null) {
            return;
        }

        final OkCallBack finalCallBack = okCallBack;
        // onBefore runs synchronously on the calling thread, before the call is queued.
        okCallBack.onBefore(call.request(), tag);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A failure whose message is exactly Canceled is only logged, so neither onError
                // nor onAfter fires for it; any other IOException goes to onError with a null
                // response.
                if (e != null && e.getMessage() != null && e.getMessage().equals("Canceled")) {
                    Log.e("OkHttpUtils", "Canceled");
                } else {
                    sendFailResultCallback(call, null, e, finalCallBack, tag);
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Any status from 400 to 599 counts as a failure, and the body text becomes the
                // RuntimeException message: a 404 whose body is Not found gives onError an
                // exception reading Not found. If reading that body throws, the trace is printed
                // and no callback runs.
                if (response.code() >= 400 && response.code() <= 599) {
                    try {
                        sendFailResultCallback(call, response, new RuntimeException(response.body().string()), finalCallBack, tag);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // Exceptions from parsing, including the session check, go to the failure
                // callback. A call that cancelTag stopped while its body was read gives none.
                try {
                    String result = parseNetworkResponse(response);
                    if (!call.isCanceled()) {
                        sendSuccessResultCallback(result, finalCallBack, tag);
                    }
                } catch (Exception e) {
                    sendFailResultCallback(call, response, e, finalCallBack, tag);
                }
            }

        });
    }

    private String parseNetworkResponse(Response response) {
        String result = null;
        if (response != null) {
            result = IOStreamUtils.formatResponse(response);
        }
        // The raw text is parsed into BaseResponseBean only to inspect its return code; the text
        // itself is returned unchanged whatever the code is.
        BaseResponseBean responseBean = JsonParseUtil.json2Object(result, BaseResponseBean.class);
        // For return codes 0103, 0105 and 0004, the activity class is looked up by name and
        // started with the extra logout set to true.
        if (responseBean != null && responseBean.getReturnCode() != null &&
                (responseBean.getReturnCode().equals("0103") || responseBean.getReturnCode().equals("0105") || responseBean.getReturnCode().equals("0004"))) {
            try {
                Class<?> login = Class.forName("com.taltalor.robot.ui.HomeActivity");
                // This runs on an OkHttp worker thread and uses whichever Context the latest
                // request method stored.
                Intent intent = new Intent(mContext, login);
                intent.putExtra("logout", true);
                mContext.startActivity(intent);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                // If that class is absent, a toast is posted to the main thread instead, and
                // result is still returned.
                mDelivery.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, "请重新登录", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
        return result;
    }

    protected void postAsyn(Context context, Object tag, String url, ArrayMap<String, String> requestStrs, final OkCallBack callback) {
        mContext = context;
        // The client and the dispatch through foaCall come from getInstance(), not from this.
        OkHttpClient okHttpClient = getInstance().getOkHttpClient();
        Request request = postRequest(tag, url, requestStrs);
        Call call = (Call) (!(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request) : OkHttp3Instrumentation.newCall((OkHttpClient) okHttpClient, request));
        getInstance().foaCall(call, callback, tag);
    }

    protected void postJsonBodyAsyn(Context context, Object tag, String url, String requestStrs, final OkCallBack callback) {
        mContext = context;
        OkHttpClient okHttpClient = getInstance().getOkHttpClient();
        Request request = postJsonBodyRequest(tag, url, requestStrs);
        Call call = (Call) (!(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request) : OkHttp3Instrumentation.newCall((OkHttpClient) okHttpClient, request));
        getInstance().foaCall(call, callback, tag);
    }

    protected String postSyn(Context context, Object tag, String url, ArrayMap<String, String> requestStrs) throws Exception {
        mContext = context;
        OkHttpClient okHttpClient = getInstance().getOkHttpClient();
        Request request = postRequest(tag, url, requestStrs);
        Call call = (Call) (!(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request) : OkHttp3Instrumentation.newCall((OkHttpClient) okHttpClient, request));
        // execute blocks the calling thread until the response arrives; status codes are not
        // checked, parseNetworkResponse is skipped, and IO errors propagate to the caller.
        Response response = call.execute();
        return response.body().string();
    }

    protected void getAsyn(Context context, Object tag, String url, final OkCallBack callback) {
        mContext = context;
        Log.i("OkHttpUtils", "tag:" + tag + "-----------url:" + url);
        OkHttpClient okHttpClient = getInstance().getOkHttpClient();
        Request request = getRequest(tag, url);
        Call call = (Call) (!(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request) : OkHttp3Instrumentation.newCall((OkHttpClient) okHttpClient, request));
        getInstance().foaCall(call, callback, tag);
    }

    protected void postAsynWithPic(Context context, Object tag, String url, ArrayMap<String, String> requestStrs, ArrayMap<String, String> files, final OkCallBack callback) {
        mContext = context;
        OkHttpClient okHttpClient = getInstance().getOkHttpClient();
        Request request = postRequestWithPic(tag, url, requestStrs, files);
        Call call = (Call) (!(okHttpClient instanceof OkHttpClient) ? okHttpClient.newCall(request) : OkHttp3Instrumentation.newCall((OkHttpClient) okHttpClient, request));
        getInstance().foaCall(call, callback, tag);
    }

    /**
     * onBefore runs on the calling thread; onResponse, onError and onAfter run on the main thread,
     * with onAfter following whichever of the other two fired. onResponse receives the body as a
     * String.
     */
    public interface OkCallBack {
        void onBefore(Request request, Object tag);

        void onAfter(Object tag);

        void onResponse(Object response, Object tag);

        void onError(Call call, Response response, Exception e, Object tag);
    }
}
