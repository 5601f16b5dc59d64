/*
 * Bundles whichever result a callback delivers, a download result, a version-check result or both;
 * a field that was never set stays null, so readers must check the one they expect.
 */
package com.altemex.uniotaserver.client;

/**
 * result
 */
public class UniOTAResult {

    //DownLoadTaskInfoResult
    private DownLoadTaskInfoResult taskInfoResult;
    
    //VersionInfoResult
    private VersionInfoResult versionInfoResult;

    public void setTaskInfoResult(DownLoadTaskInfoResult result){
        taskInfoResult = result;
    }
    public DownLoadTaskInfoResult getTaskInfoResult(){
        return taskInfoResult;
    }
    
    public void setVersionInfoResult(VersionInfoResult result){
        versionInfoResult = result;
    }
    
    public VersionInfoResult getVersionInfoResult(){
        return versionInfoResult;
    }
}
