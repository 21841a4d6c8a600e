/*
 * Exercises the SDK logging and HTTP code against a LogServer that writes received uploads into a
 * temporary folder. The tests cover RZLog lines reaching FileLogImpl's file, StatisticsLog's
 * numbered copy files and their upload or retention, the reflective RZHttpClientImpl calls,
 * OkhttpUtils failure results, and DBLogConfig.Builder's required fields. Each test gets a fresh
 * server in startServer, and stopServer closes it. Tests that close the server early do so to
 * force upload failures.
 */
package com.rz.paas.log;

import com.rz.paas.Host;
import com.rz.paas.queue.impl.InvokingPipeline;
import com.rz.paas.utils.OkhttpUtils;
import com.rz.stubs.LogServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * The SDK's file log, the statistics log and its uploads, the HTTP client that native code calls,
 * and the rules under them.
 */
@RunWith(RobolectricTestRunner.class)
public class LogTest {
    /**
     * Gives each test a fresh temporary folder. JUnit deletes the folder and everything the logs
     * wrote into it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private LogServer server;
    private File received;

    @Before
    public void startServer() throws Exception {
        received = folder.newFolder("server");
        server = new LogServer(received);
    }

    @After
    public void stopServer() {
        server.close();
    }

    /**
     * Decodes with the platform default charset, which is enough for the ASCII text checked here.
     */
    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void sdkLogLinesReachTheLogFile() throws Exception {
        File dir = folder.newFolder("sdk");
        // The log file is named from setFileName plus ".txt", so "sdk" gives sdk.txt in the given
        // folder.
        FileLogImpl.getInstance().init(new DBLogConfig.Builder().setFilePath(dir.getPath()).setFileName("sdk").build());
        RZLog.i("started");
        RZLog.e("Camera", "no camera");
        String text = read(new File(dir, "sdk.txt"));
        // An info line without a tag is written as the message alone. A tagged error line is
        // written as "tag: message", and each line ends with a newline.
        assertTrue(text, text.contains("started\n") && text.contains("Camera: no camera\n"));

        // After releaseNative, a second init with another path sends later lines to the new
        // folder.
        FileLogImpl.getInstance().releaseNative();
        File moved = folder.newFolder("moved");
        FileLogImpl.getInstance().init(new DBLogConfig.Builder().setFilePath(moved.getPath()).setFileName("sdk").build());
        RZLog.i("again");
        assertTrue(read(new File(moved, "sdk.txt")).contains("again\n"));
    }

    @Test
    public void statisticsLogUploadsEachCopyAndKeepsFailedOnes() throws Exception {
        File dir = folder.newFolder("stats");
        // Upload is switched on, so the builder also needs a server URL (see
        // logConfigBuilderErrors).
        DBLogConfig config = new DBLogConfig.Builder().setFilePath(dir.getPath()).setFileName("day")
                .setShouldUpload(true).setLogServerUrl(server.url("/upload")).build();
        StatisticsLog log = StatisticsLog.getInstance();
        log.init(Host.app(), config);
        log.writeLog("first");
        // updateLogNow turns the written log into a numbered copy, here index 0, and uploads it.
        // The server stores it under the multipart file name.
        log.updateLogNow();
        File uploaded = new File(received, "day_StatisticsLog.txt0_StatisticsLog.copy");
        Host.await(uploaded::exists);
        // After a successful upload the local copy is deleted, so this waits for it to vanish.
        Host.await(() -> !new File(dir, uploaded.getName()).exists());
        String text = read(uploaded);
        // The uploaded copy holds JSON records with a content field and a deviceId field.
        assertTrue(text, text.contains("\"content\":\"first\"") && text.contains("\"deviceId\""));

        log.writeLog("second");
        // With the server closed, the next upload fails and copy index 1 stays on disk.
        server.close();
        log.updateLogNow();
        File kept = new File(dir, "day_StatisticsLog.txt1_StatisticsLog.copy");
        Host.await(kept::exists);
        // Waits a little longer to show that the failed copy is not deleted later.
        Thread.sleep(300);
        assertTrue("a copy that failed to upload is kept", kept.exists());
        assertTrue(read(kept).contains("second"));

        // Captures the current pipeline's thread so the test can check that release really ends
        // it.
        InvokingPipeline pipeline = ReflectionHelpers.getField(log, "writeSendLogPipeline");
        Thread thread = pipeline.getHandler().getLooper().getThread();
        CountDownLatch busy = new CountDownLatch(1);
        // Keeps the old pipeline thread busy, so release and the next init happen while it is
        // still running a task.
        pipeline.queueEvent(() -> Host.hold(busy));
        log.release();
        log.init(Host.app(), config);
        busy.countDown();
        // The old thread ends once it is freed, even though init already ran. The re-initialized
        // log then numbers its next copy 2.
        Host.await(() -> !thread.isAlive());
        log.writeLog("third");
        log.updateLogNow();
        Host.await(() -> copyHolds(dir, 2, "third"));

        // This time release completes before init. After the restart, "fourth" takes the free
        // index 0. "fifth" skips 1 and 2, which still hold unsent copies, and takes 3.
        pipeline = ReflectionHelpers.getField(log, "writeSendLogPipeline");
        Thread restarted = pipeline.getHandler().getLooper().getThread();
        log.release();
        Host.await(() -> !restarted.isAlive());
        log.init(Host.app(), config);
        for (String content : new String[] {"fourth", "fifth"}) {
            log.writeLog(content);
            log.updateLogNow();
        }
        Host.await(() -> copyHolds(dir, 3, "fifth"));
        assertTrue("an unsent copy was overwritten", copyHolds(dir, 1, "second") && copyHolds(dir, 0, "fourth"));
        log.release();
    }

    /**
     * A missing or unreadable copy counts as false, so Host.await keeps polling until the file
     * appears.
     */
    private static boolean copyHolds(File dir, int index, String content) {
        try {
            return read(new File(dir, "day_StatisticsLog.txt" + index + "_StatisticsLog.copy")).contains(content);
        } catch (Exception e) {
            return false;
        }
    }

    @Test
    public void httpClientGetsWhatWasPosted() throws Exception {
        // Loads the client class by name and calls its static methods reflectively.
        Class<?> client = Class.forName("com.rz.paas.internal.RZHttpClientImpl");
        ReflectionHelpers.callStaticMethod(client, "post", ClassParameter.from(String.class, server.url("/report")),
                ClassParameter.from(String.class, "{\"ok\":true}"));
        assertEquals("{\"ok\":true}", ReflectionHelpers.callStaticMethod(client, "requestGet",
                ClassParameter.from(String.class, server.url("/report"))));
        // A GET of a name the server never stored gets a 404, and requestGet returns an empty
        // string instead of null.
        assertEquals("", ReflectionHelpers.callStaticMethod(client, "requestGet",
                ClassParameter.from(String.class, server.url("/missing"))));
    }

    @Test
    public void httpFailuresGiveNullOrOnFail() throws Exception {
        OkhttpUtils http = OkhttpUtils.getInstance();
        // Both a malformed URL and a 404 make getSyn return null rather than throw.
        assertNull(http.getSyn("not a url"));
        assertNull(http.getSyn(server.url("/missing")));
        List<String> results = new CopyOnWriteArrayList<>();
        OkhttpUtils.ResultCallback<String> callback = new OkhttpUtils.ResultCallback<String>() {
            @Override
            public void onSuccess(String data) {
                results.add("ok " + data);
            }

            @Override
            public void onFail(Exception e) {
                results.add("fail");
            }
        };
        File file = folder.newFile("part.txt");
        // A null URL reports onFail.
        http.postFile(null, file, "part.txt", callback);
        server.close();
        // The closed server also reports onFail. postJson takes no callback, so results ends with
        // exactly these two entries.
        http.postFile(server.url("/upload"), file, "part.txt", callback);
        http.postJson(server.url("/report"), "{}");
        Host.await(() -> results.size() == 2);
        assertEquals("[fail, fail]", results.toString());
    }

    @Test
    public void logConfigBuilderErrors() {
        try {
            // Building without a file path throws a NullPointerException.
            new DBLogConfig.Builder().build();
            fail("no file path");
        } catch (NullPointerException expected) {
        }
        try {
            // Asking for upload without a server URL also throws, but an empty URL is accepted and
            // kept as given.
            new DBLogConfig.Builder().setFilePath("").setShouldUpload(true).build();
            fail("upload without server");
        } catch (NullPointerException expected) {
        }
        assertEquals("", new DBLogConfig.Builder().setFilePath("").setShouldUpload(true).setLogServerUrl("").build().logServerUrl);
    }
}
