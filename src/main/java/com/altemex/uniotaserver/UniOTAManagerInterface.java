/*
 * Declares an over-the-air update manager. It is configured by integer key and has one listener
 * for callbacks. It can ask a server whether a newer version exists, and it starts or stops one
 * file download. Results and errors reach the caller through the listener, not through return
 * values.
 */
package com.altemex.uniotaserver;

import com.altemex.uniotaserver.client.DownLoadTaskInfo;
import com.altemex.uniotaserver.client.UniOTAManagerListener;
import com.altemex.uniotaserver.client.VersionInfo;

public interface UniOTAManagerInterface {
    /**
     * 设置调用配置
     *
     * @param key   配置项
     * @param value 配置值
     */
    public void setOption(int key, Object value);

    /**
     * 设置回调监听
     *
     * @param listener 回调监听
     */
    public void setListener(UniOTAManagerListener listener);

    /**
     * 检查版本信息
     */
    public void checkVersion(VersionInfo versionInfo);

    /**
     * 启动下载任务
     *
     * @param info 下载任务信息
     */

    public void startDownloadTask(DownLoadTaskInfo info);

    /**
     * 停止下载任务
     *
     * @param info 下载任务信息
     */

    public void stopDownloadTask(DownLoadTaskInfo info);
}
