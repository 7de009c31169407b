/*
 * Runs an HttpRequest's blocking executeAndWait on a thread of AsyncTask's shared pool, passing a
 * retry flag that stays true unless setRetry changes it before the task starts.
 */
package com.huawei.hiaction.httpclient.http;

import android.os.AsyncTask;

import com.huawei.hiime.util.Logger;

import java.util.concurrent.RejectedExecutionException;

public class HttpRequestAsyncTask<T> extends AsyncTask<Void, Void, HttpResponse<T>> {
    public static final String DEBUG_TAG = "9945765,5";
    private static final String TAG = "HttpRequestAsyncTask";
    private boolean mRetry = true;
    private final HttpRequest<T> mRequest;

    public HttpRequestAsyncTask(HttpRequest<T> request) {
        this.mRequest = request;
    }

    public void setRetry(boolean retry) {
        this.mRetry = retry;
    }

    @Override
    protected HttpResponse<T> doInBackground(Void... voids) {
        if (this.mRequest != null) {
            return this.mRequest.executeAndWait(this.mRetry);
        }
        return null;
    }

    /**
     * Starts the task at once; if the executor rejects it, RejectedExecutionException is turned
     * into a null return, which executeAsync passes on.
     */
    HttpRequestAsyncTask<T> executeOnSettingsExecutor() {
        try {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            return this;
        } catch (RejectedExecutionException e) {
            Logger.error(TAG, "HttpRequestAsyncTask queue is full, reject");
            return null;
        }
    }
}
