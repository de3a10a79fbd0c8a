/*
 * Raw transfer layer that streams a URL in either direction and reports byte counts in steps
 * through ProgressListener.
 */
package cn.obvetro.speedtest.stsdk.net;

/**
 * 测速数据传输
 */
public interface TransferModel {
    void onStart();

    void download(String url, ProgressListener progressListener);

    void upload(String url, ProgressListener progressListener);

    void onFinish();

    interface ProgressListener {
        /** 又传输了 byteCount 字节 */
        void onProgress(long byteCount);
    }
}
