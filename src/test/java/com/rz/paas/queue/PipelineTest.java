/*
 * Checks InvokingPipeline, which runs queued events on its own looper thread. The test covers FIFO
 * order, front insertion, delayed events, removal by message id, a lock/wake pause, and quit. It
 * also checks that PermissionsProcess reports true only when every permission it asks for is
 * granted on the context.
 */
package com.rz.paas.queue;

import android.Manifest;
import android.content.Context;

import com.rz.paas.Host;
import com.rz.paas.internal.PermissionsProcess;
import com.rz.paas.queue.impl.InvokingPipeline;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The single-thread pipeline that the statistics log runs on, and the permission checks.
 */
@RunWith(RobolectricTestRunner.class)
public class PipelineTest {

    @Test
    public void pipelineRunsInOrderWithFrontDelayRemovalLockAndQuit() throws Exception {
        List<String> ran = new CopyOnWriteArrayList<>();
        InvokingPipeline pipeline = new InvokingPipeline("test");
        Thread thread = pipeline.getHandler().getLooper().getThread();
        // The private lock object is read so the test can tell whether the pipeline thread is
        // waiting on that exact monitor.
        Object lock = ReflectionHelpers.getField(pipeline, "lock");
        // lock() makes the pipeline thread wait on the lock. The await confirms the wait has
        // begun, so the events queued next pile up instead of running.
        pipeline.lock();
        Host.await(() -> {
            LockInfo waitingOn = ManagementFactory.getThreadMXBean().getThreadInfo(thread.getId()).getLockInfo();
            return waitingOn != null && waitingOn.getIdentityHashCode() == System.identityHashCode(lock);
        });
        pipeline.queueEvent(() -> ran.add("a"));
        // The event with id 7 is removed by removeMessageByWhat before wake, so it never runs.
        pipeline.queueEvent(7, () -> ran.add("removed"));
        pipeline.queueEvent(() -> ran.add("b"));
        // true puts the event at the front of the queue. false appends it like the plain call,
        // which gives [front, a, b, back].
        pipeline.queueEvent(() -> ran.add("front"), true);
        pipeline.queueEvent(() -> ran.add("back"), false);
        pipeline.queueEvent(() -> ran.add("later"), 1000);
        pipeline.removeMessageByWhat(7);
        pipeline.wake();
        Host.await(() -> ran.size() == 4);
        assertEquals("[front, a, b, back]", ran.toString());

        // Advances the looper's clock by one second, so the 1000 ms event runs without a real
        // wait.
        shadowOf(pipeline.getHandler().getLooper()).idleFor(Duration.ofSeconds(1));
        Host.await(() -> ran.size() == 5);
        assertEquals("later", ran.get(4));

        CountDownLatch busy = new CountDownLatch(1);
        // The pipeline thread is busy when lock and wake are both called. The wake therefore comes
        // before the wait starts, and it is not lost: the next event still runs.
        pipeline.queueEvent(() -> Host.hold(busy));
        pipeline.lock();
        pipeline.wake();
        busy.countDown();
        pipeline.queueEvent(() -> ran.add("woken before the wait began"));
        Host.await(() -> ran.size() == 6);

        // quit clears the handler and ends the thread. An event queued afterwards neither runs nor
        // throws.
        pipeline.quit();
        assertNull(pipeline.getHandler());
        pipeline.queueEvent(() -> ran.add("after quit"));
        Host.await(() -> !thread.isAlive());
        assertEquals(6, ran.size());
    }

    @Test
    public void permissionsNeedEveryAskedGrant() {
        // A null context is denied.
        assertFalse(PermissionsProcess.checkCameraPermission(null));
        // Host.app grants the listed permissions. Audio needs MODIFY_AUDIO_SETTINGS as well as
        // RECORD_AUDIO, camera is not granted, and INTERNET alone is enough for net.
        Context app = Host.app(Manifest.permission.RECORD_AUDIO, Manifest.permission.INTERNET);
        assertFalse("audio needs MODIFY_AUDIO_SETTINGS too", PermissionsProcess.checkAudioPermission(app));
        assertFalse(PermissionsProcess.checkCameraPermission(app));
        assertTrue(PermissionsProcess.checkNetPermission(app));
        // This grant lands on the same app that was checked above, so the earlier reference now
        // passes the audio check.
        Host.app(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        assertTrue(PermissionsProcess.checkAudioPermission(app));
    }
}
