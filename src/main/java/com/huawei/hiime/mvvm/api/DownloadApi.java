/*
 * Downloads one file at a time over HTTP with a shared OkHttp client and reports its progress
 * through a single LiveData. A caller gets the singleton, observes getLiveData, then calls
 * download. download fills mEntity, posts a loading resource on the calling thread and enqueues
 * the request. The callback streams the body into saveDir under the URL's last path segment,
 * posting a loading update per chunk and ending with success or error. mEntity also serves as a
 * busy flag: it is cleared after every final post, so a new download is accepted only after the
 * previous one ends.
 */
package com.huawei.hiime.mvvm.api;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;

import com.huawei.hiime.mvvm.api.entity.DownloadEntity;
import com.huawei.hiime.mvvm.repository.Resource;
import com.huawei.hiime.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadApi {
    private final static String TAG = "DownloadApi";
    /**
     * One stream shared by every download; observers see loading, success and error resources for
     * the current entity.
     */
    private final MutableLiveData<Resource<DownloadEntity>> liveData = new MutableLiveData<>();

    private static transient DownloadApi instance;
    /**
     * Set during class loading; getClient builds the client because the field is still null at
     * that point.
     */
    private static OkHttpClient mOkHttpClient = getClient();
    private DownloadEntity mEntity;

    private DownloadApi() {

    }

    /**
     * The outer check skips locking once the instance exists, and the inner check stops two
     * threads that both saw null from each creating one.
     */
    public static DownloadApi getInstance() {
        if (instance == null) {
            synchronized (DownloadApi.class) {
                if (instance == null) {
                    instance = new DownloadApi();
                }
            }
        }
        return instance;
    }

    private static OkHttpClient getClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder().build();
        }
        return mOkHttpClient;
    }

    public LiveData<Resource<DownloadEntity>> getLiveData() {
        return liveData;
    }

    /**
     * Calls made while a download is in flight return without any notification. setValue must run
     * on the main thread, so this method must be called there.
     */
    public void download(String url, final String saveDir) {
        if (mEntity != null) {
            return;
        }
        mEntity = new DownloadEntity();
        // A URL ending in /files/dict.zip gives dict.zip; a URL with no slash keeps the whole
        // string, since lastIndexOf returns -1.
        final String remoteFileName = url.substring(url.lastIndexOf('/') + 1);
        Logger.debug(TAG, "remoteFileName = " + remoteFileName);
        mEntity.saveFilePath = saveDir + "/" + remoteFileName;
        mEntity.progress = 0;
        mEntity.url = url;
        mEntity.status = DownloadEntity.STATUS.PROGESSING;
        liveData.setValue(Resource.loading(mEntity));
        Request request = new Request.Builder().url(url).build();
        final Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                mEntity.status = DownloadEntity.STATUS.FAILED;
                // postValue is used because OkHttp runs callbacks on its own threads.
                liveData.postValue(Resource.error(e.getMessage(), mEntity));
                mEntity = null;
            }

            @Override
            public void onResponse(Call call, Response response) {
                InputStream is = null;
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream fos = null;
                checkExistDir(saveDir);
                try {
                    ResponseBody body = response.body();
                    // An unsuccessful HTTP status is handled like a missing body, and the body is
                    // closed so the connection is released.
                    if (body == null || !response.isSuccessful()) {
                        if (body != null)
                            body.close();
                        mEntity.status = DownloadEntity.STATUS.FAILED;
                        liveData.postValue(Resource.error("相应为空", mEntity));
                        mEntity = null;
                    } else {
                        is = body.byteStream();
                        long total = body.contentLength();
                        File file = new File(saveDir, remoteFileName);
                        fos = new FileOutputStream(file);
                        long sum = 0;
                        while ((len = is.read(buf)) != -1) {
                            fos.write(buf, 0, len);
                            sum += len;
                            // Percent of bytes read against the declared length: 512 of 2048 bytes
                            // gives 512 / 2048 * 100 = 25.
                            int progress = (int) (sum * 1.0f / total * 100);
                            mEntity.progress = progress;
                            mEntity.status = DownloadEntity.STATUS.PROGESSING;
                            liveData.postValue(Resource.loading(mEntity));
                        }
                        fos.flush();
                        mEntity.status = DownloadEntity.STATUS.SUCCESS;
                        liveData.postValue(Resource.success(mEntity));
                        mEntity = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    liveData.postValue(Resource.error(e.getMessage(), mEntity));
                    mEntity = null;
                } finally {
                    // Each stream is closed in its own try, so a failure closing the input still
                    // lets the output be closed.
                    try {
                        if (is != null)
                            is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (fos != null)
                            fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Only logs whether mkdirs succeeded; if it failed, opening the FileOutputStream throws and
     * the catch posts an error.
     */
    private void checkExistDir(String saveDir) {
        File file = new File(saveDir);
        if (!file.exists()) {
            boolean mkdir = file.mkdirs();
            Logger.debug(TAG, "mkdir = " + mkdir);
        }
    }
}
