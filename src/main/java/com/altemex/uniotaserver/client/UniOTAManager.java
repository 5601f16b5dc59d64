package com.altemex.uniotaserver.client;

import com.altemex.uniotaserver.UniOTAManagerService;

/**
 * Intelligent Device OTA update management class Provide intelligent device
 * different forms of ota upgrade call
 */
public class UniOTAManager extends UniOTAManagerService {

    /**
     * Runtime environment communication method, start ota download
     */
    @Override
    public void startDownloadTask(DownLoadTaskInfo info) {
        // Every override only delegates to the superclass; they exist so the methods are exposed
        // through this client package type.
        super.startDownloadTask(info);
    }

    /**
     * Runtime environment communication method, stop ota download
     */
    @Override
    public void stopDownloadTask(DownLoadTaskInfo info) {
        // This takes the same task info object as the start call.
        super.stopDownloadTask(info);
    }

    /**
     * Runtime environment communication method, check version
     */
    @Override
    public void checkVersion(VersionInfo info) {
        super.checkVersion(info);
    }
    
    /**
     * Set the runtime parameters
     * 
     * @param node Operating parameters
     * @param nodeInfo Operation parameters
     */
    @Override
    public void setOption(int node, Object nodeInfo) {
        // The meaning of node and nodeInfo is set by the superclass; this passes both unchanged
        // with no validation.
        super.setOption(node, nodeInfo);
    }

    /**
     * Set up listeners
     * 
     * @param listener Callback listener
     */
    @Override
    public void setListener(UniOTAManagerListener listener) {
        super.setListener(listener);
    }

}
