/*
 * Uploads a byte array to Qiniu through one shared UploadManager, which is created on first use
 * and reused afterward.
 */
package com.soldalix.netspeedmanager.utils.qiniu;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

/**
 * 七牛云上传; 不指定key, 由七牛按内容命名, 成功时回调七牛返回的key
 */
public class QnUploadHelper {

    private static UploadManager sUploadManager;

    public interface UploadCallBack {
        void uploadSuccess(String key);

        void uploadProgress(String key, double percent);

        void uploadFail(String key, ResponseInfo info);
    }

    public static void uploadPic(byte[] data, String token, UploadCallBack callBack) {
        if (sUploadManager == null) {
            sUploadManager = new UploadManager();
        }
        // Only the progress handler is set; the other options are null or false.
        UploadOptions options = new UploadOptions(null, null, false, callBack::uploadProgress, null);
        sUploadManager.put(data, null, token, (key, info, response) -> {
            // Success needs both an OK status and a response body and reports the body's "key"
            // field, which optString turns into "" when it is absent.
            if (info.isOK() && response != null) {
                callBack.uploadSuccess(response.optString("key"));
            } else {
                callBack.uploadFail(key, info);
            }
        }, options);
    }
}
