/*
 * Runs UniOTAManager version checks and downloads against CloudServer and reads their outcome from
 * one queue filled by every manager's listener. Error codes arrive as Integer, results as
 * UniOTAResult, progress as UniOTAEvent and other events as their type. check and download each
 * create a fresh manager but share that queue, so each must drain what it caused before the next
 * step begins. The tests cover an available update and none, resuming a truncated file, an MD5
 * mismatch and unreachable hosts, with each failure seen as its numeric error code.
 */
package com.altemex.uniotaserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.altemex.uniotaserver.client.DownLoadTaskInfo;
import com.altemex.uniotaserver.client.UniOTAError;
import com.altemex.uniotaserver.client.UniOTAEvent;
import com.altemex.uniotaserver.client.UniOTAManager;
import com.altemex.uniotaserver.client.UniOTAManagerListener;
import com.altemex.uniotaserver.client.UniOTAResult;
import com.altemex.uniotaserver.client.VersionInfo;
import com.altemex.uniotaserver.client.VersionInfoResult;
import com.altemex.uniotaserver.utils.MD5Util;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.cloud.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class OtaTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    /**
     * Shared by all managers that manager() creates; listener callbacks may come on other threads,
     * which the blocking queue allows.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<>();

    /** A manager whose listener queues each event's type, each result and each error code. */
    private UniOTAManager manager() {
        UniOTAManager manager = new UniOTAManager();
        manager.setListener(new UniOTAManagerListener() {
            public void onError(UniOTAError error) {
                events.add(error.getErrorCode());
            }

            public void onResult(UniOTAResult result) {
                events.add(result);
            }

            public void onEvent(UniOTAEvent.Event type, UniOTAEvent event) {
                // Progress events keep their object so the downloaded size can be read; all others
                // are reduced to their type for plain equality checks.
                events.add(type == UniOTAEvent.Event.DOWNLOAD_PROGRESS ? event : type);
            }
        });
        return manager;
    }

    private Object next() throws InterruptedException {
        // Returns null after 10 s without an event, which download treats as the end.
        return events.poll(10, TimeUnit.SECONDS);
    }

    private VersionInfoResult check(String version, String url) throws Exception {
        VersionInfo info = new VersionInfo();
        info.setAppkey("YOUR_APP_KEY");
        info.setVersionInfo(version);
        info.setVersionCheckUrl(url);
        manager().checkVersion(info);
        // On success the first event is something other than an error code and the second is the
        // result. An error code first becomes an IllegalStateException carrying that code.
        Object first = next();
        if (first instanceof Integer) {
            throw new IllegalStateException("error " + first);
        }
        return ((UniOTAResult) next()).getVersionInfoResult();
    }

    private static String checkUrl() throws Exception {
        // The server is started before kar.ota is read; that property is the base that update URLs
        // are expected to start with.
        CloudServer.start();
        return System.getProperty("kar.ota") + "/rest/v1/data/check_update";
    }

    @Test
    public void checkReportsUpdateOrNoUpdate() throws Exception {
        VersionInfoResult update = check("1", checkUrl());
        // Version 1 gets return code 1 with the 81920-byte version 2, while version 2 gets 0.
        assertEquals(1, update.getReturnCode());
        assertEquals(81920, update.getFilesize());
        assertEquals("2", update.getVersionInfo());
        assertTrue(update.getFileDownloadUrl().startsWith(System.getProperty("kar.ota")));
        assertEquals(0, check("2", checkUrl()).getReturnCode());

        int port;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening there,
        // so the check cannot connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        try {
            check("1", "http://127.0.0.1:" + port + "/rest/v1/data/check_update");
            fail();
        } catch (IllegalStateException e) {
            assertEquals("error 1100", e.getMessage());
        }
    }

    /** Downloads until END_DOWNLOAD or an error; returns the events, progress as downloaded sizes. */
    private List<Object> download(DownLoadTaskInfo task) throws Exception {
        manager().startDownloadTask(task);
        List<Object> seen = new ArrayList<>();
        for (Object e = next(); ; e = next()) {
            if (e instanceof UniOTAEvent) {
                // Progress becomes its downloaded size, a Long, so it compares with 81920L.
                e = ((UniOTAEvent) e).getDownloadFileSize();
            }
            seen.add(e instanceof UniOTAResult ? "result" : e);
            // Stops on a timeout, END_DOWNLOAD or an error code; the item that stops the loop is
            // the last one in the list.
            if (e == null || e == UniOTAEvent.Event.END_DOWNLOAD || e instanceof Integer) {
                return seen;
            }
        }
    }

    @Test
    public void downloadResumesAndChecksMd5() throws Exception {
        VersionInfoResult update = check("1", checkUrl());
        DownLoadTaskInfo task = new DownLoadTaskInfo();
        task.setFileDownloadUrl(update.getFileDownloadUrl());
        task.setSaveFilePath(dir.getRoot().getPath());
        task.setSavefileName("2-KAR.apk");
        task.setFileSize(update.getFilesize());
        task.setMd5(update.getMd5());
        File file = new File(dir.getRoot(), "2-KAR.apk");

        List<Object> seen = download(task);
        assertEquals(UniOTAEvent.Event.START_DOWNLOAD, seen.get(0));
        // A full run ends with final progress, then the result, then END_DOWNLOAD, so the full
        // size sits third from the end.
        assertEquals(81920L, seen.get(seen.size() - 3));
        assertEquals("result", seen.get(seen.size() - 2));
        assertEquals(update.getMd5(), MD5Util.generateFileMD5(file.getPath()));

        try (RandomAccessFile f = new RandomAccessFile(file, "rw")) {
            // Cutting the file to 30000 bytes leaves a partial download for the next run to
            // continue.
            f.setLength(30000);
        }
        seen = download(task);
        assertEquals(UniOTAEvent.Event.RESUME_DOWNLOAD, seen.get(0));
        // Progress above 30000 in the first report shows the download went on from the existing
        // bytes rather than from zero.
        assertTrue((Long) seen.get(1) > 30000);
        assertEquals(UniOTAEvent.Event.END_DOWNLOAD, seen.get(seen.size() - 1));
        assertEquals(81920, file.length());

        // Deleted so the next run downloads the whole file instead of finding it complete.
        assertTrue(file.delete());
        task.setMd5("00000000000000000000000000000000");
        seen = download(task);
        // With the expected MD5 replaced, the run ends in error code 3005 instead of END_DOWNLOAD.
        assertEquals(3005, seen.get(seen.size() - 1));

        // The file is still there after the MD5 failure, so it is removed again before the last
        // run.
        assertTrue(file.delete());

        try (ServerSocket closed = new ServerSocket(0)) {
            // The URL points at a port left without a listener, so the run ends in error code
            // 3004.
            task.setFileDownloadUrl("http://127.0.0.1:" + closed.getLocalPort() + "/ota/2-KAR.apk");
        }
        seen = download(task);
        assertEquals(3004, seen.get(seen.size() - 1));
    }
}
