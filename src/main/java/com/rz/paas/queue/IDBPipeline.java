/*
 * Contract for a serial action queue backed by an Android Handler, in which lock() pauses the
 * queue's thread until wake() resumes it.
 */
package com.rz.paas.queue;

import android.os.Handler;

import com.rz.paas.queue.impl.InvokingPipeline;

public interface IDBPipeline {
    void queueEvent(InvokingPipeline.Action action);

    void queueEvent(InvokingPipeline.Action action, int delay);

    void queueEvent(InvokingPipeline.Action action, boolean first);

    void queueEvent(int what, InvokingPipeline.Action action);

    void removeMessageByWhat(int what);

    void quit();

    Handler getHandler();

    void lock();

    void wake();


}
