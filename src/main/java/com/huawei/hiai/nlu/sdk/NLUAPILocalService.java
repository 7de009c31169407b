/*
 * Manages one process-wide binding to the NLU system service and forwards segmentation, entity and
 * chat requests to it over AIDL. init stores the listener and init flag and starts binding. Every
 * request method calls bind() first, which reuses the interface stored by onServiceConnected or
 * starts a new bind. Callers get the service's synchronous JSON string, or null when not bound or
 * when the remote call fails. Optional listeners receive later replies parsed into ResponseResult.
 */
package com.huawei.hiai.nlu.sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.huawei.hiai.nlu.model.ResponseResult;
import com.huawei.hiai.nlu.service.INLUCallback;
import com.huawei.hiai.nlu.service.INLUService;

/**
 *业务处理类
 *
 */
public class NLUAPILocalService {
    private static final String TAG = NLUAPILocalService.class.getSimpleName();

    //NLU核心接口引用
    private INLUService service;

    /**
     * Created eagerly; the connection callback reads this instance's flags.
     */
    private static NLUAPILocalService INSTANCE = new NLUAPILocalService();

    private Context context = null;

    private OnResultListener<Integer> resultListener = null;

    /**
     * When true, systemInit runs each time the service connects.
     */
    private boolean needsInit = false;

    private NLUAPILocalService() {
    }

    /**
     *获取单例
     */
    public static final NLUAPILocalService getInstance() {
        return INSTANCE;
    }

    /**
     * NLU服务是否已绑定
     */
    private boolean isBound() {
        if (service != null) {
            return true;
        } else {
            LogUtil.info(TAG, "NLPAPILocalService is not binded.");
            return false;
        }
    }

    /**
     * A null context leaves the stored context alone and skips binding, but the listener and the
     * flag are still replaced.
     */
    public void init(Context context, OnResultListener<Integer> listener, boolean needsInit) {
        this.needsInit = needsInit;
        this.resultListener = listener;
        if (context != null) {
            this.context = context;
            bind();
        }
    }

    /**
     * 绑定NLU服务
     */
    private boolean bind() {
        if (context == null) {
            LogUtil.error(TAG, "local service not init.");
            return false;
        }
        if (service == null) {
            try {
                LogUtil.info(TAG, "start bind NLPAPILocalService.");
                Intent intent = new Intent("com.huawei.hiai.nlu.service.INLUService");
                intent.setPackage("com.huawei.hiai");
                // Binding completes asynchronously, so the interface is set later in
                // onServiceConnected; a false return or an exception is reported to the listener
                // as -1.
                boolean bindRet = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                if (!bindRet && resultListener != null) {
                    resultListener.onResult(-1);
                }
                LogUtil.info(TAG, "bind service ret : " + bindRet);
            } catch (Exception e) {
                LogUtil.errorWithThrowable(TAG, "bindService err", e);
                if (resultListener != null) {
                    //异常就直接走onResult回调
                    resultListener.onResult(-1);
                }
            }
        } else {
            LogUtil.info(TAG, "service is already binded.");
        }
        // A call made before onServiceConnected runs returns false here, so request methods return
        // null until the connection arrives.
        return isBound();
    }

    /**
     * 解绑NLU服务
     */
    public void unbind() {
        //存在上下文时解绑服务
        if (context != null) {
            try {
                // Unbinding an unregistered connection throws IllegalArgumentException, which is
                // logged; the context is kept, so a later request rebinds through bind().
                context.unbindService(connection);
            } catch (IllegalArgumentException e) {
                LogUtil.errorWithThrowable(TAG, "unbindService err", e);
            }
        }
        service = null;
    }

    /**
     *服务连接
     */
    private final ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            LogUtil.info(TAG, "onServiceConnected...");
            // This is the value isBound() checks.
            service = INLUService.Stub.asInterface(binder);
            if (INSTANCE != null) {
                if (INSTANCE.needsInit) {
                    // The service init call is made before the listener is told 0, so listeners
                    // see success only after initialization was requested.
                    systemInit();
                }
                if (INSTANCE.resultListener != null) {
                    resultListener.onResult(0);
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.info(TAG, "onServiceDisconnected...");
            // Clearing the interface makes the next request call bind() again.
            service = null;
        }
    };


    /**
     * 获取词语切分
     */
    public String getWordSegment(String req, OnResultListener<ResponseResult> listener) {
        try {
            if (bind()) {
                //包装回调函数
                INLUCallback callback = wrapCallback(listener);
                // With a null listener the callback is null, and only the returned string carries
                // the result.
                String result = service.getWordSegment(req, callback);
                LogUtil.verbose(TAG, "getWordSegment :" + result);
                return result;
            }
        } catch (RemoteException e) {
            LogUtil.errorWithThrowable(TAG, "getWordSegment err:", e);
        }
        return null;
    }

    /**
     * 获取实体识别结果
     */
    public String getEntity(String req, OnResultListener<ResponseResult> listener) {
        try {
            if (bind()) {
                INLUCallback callback = wrapCallback(listener);
                String result = service.getEntity(req, callback);
                LogUtil.verbose(TAG, "getEntity :" + result);
                return result;
            }

        } catch (RemoteException e) {
            LogUtil.errorWithThrowable(TAG, "getEntity err:", e);
        }
        return null;
    }

    /**
     *获取chatNlp结果
     */
    public String getChatNlpResult(String req, OnResultListener<ResponseResult> listener) {
        try {
            if (bind()) {
                INLUCallback callback = wrapCallback(listener);
                String result = service.getChatNlpResult(req, callback);
                LogUtil.verbose(TAG, "getChatNlpResult :" + result);
                return result;
            }

        } catch (RemoteException e) {
            LogUtil.errorWithThrowable(TAG, "getChatNlpResult err:", e);
        }

        return null;
    }

    /**
     * 初始化命令
     */
    public int systemInit() {
        try {
            if (bind()) {
                // Returns the service's own status, or -1 when not bound or when the remote call
                // fails.
                int result = service.systemInit();

                LogUtil.verbose(TAG, "systemInit :" + result);
                return result;
            } else{
                LogUtil.error(TAG, "systemInit bindService err:");
            }
        } catch (RemoteException e) {
            LogUtil.errorWithThrowable(TAG, "systemInit err:", e);
        }
        return -1;
    }

    /**
     * 将结果监听器包装为服务回调，监听器为空时返回null
     */
    private INLUCallback wrapCallback(final OnResultListener<ResponseResult> listener){
        INLUCallback callback = null;

        // Each reply string is parsed in the callback, so a null reply reaches the listener as
        // code 4.
        if (listener != null) {
            callback = new INLUCallback.Stub() {

                @Override
                public void onResult(String jsonResult) throws RemoteException {
                    ResponseResult result = ResponseResult.parse(jsonResult);
                    listener.onResult(result);
                }
            };
        }
        return callback;
    }

}
