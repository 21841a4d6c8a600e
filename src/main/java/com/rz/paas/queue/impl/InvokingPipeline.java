/*
 * Runs submitted actions one at a time on its own HandlerThread, which the constructor starts
 * under the given name. Every queueEvent variant wraps the action in a Message, and handleMessage
 * casts the Message's obj back to an Action and runs it. The isStart flag is checked under the
 * instance monitor, so calls made after quit() do nothing. lock() and wake() pause and resume that
 * thread through a separate monitor object and the locked flag.
 */
package com.rz.paas.queue.impl;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.rz.paas.queue.IDBPipeline;

public class InvokingPipeline implements IDBPipeline{

    String name;
    private HandlerThread mHandlerThread;
    private Handler mHandler;
    private Object lock = new Object();
    // Set by lock() and cleared by wake(), so a wake that comes before the wait has begun is kept.
    private boolean locked = false;


    private boolean isStart = false;
    public InvokingPipeline(String name){
        this.name = name;
        mHandlerThread = new HandlerThread(name);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A message with a null obj is skipped, for example one sent through getHandler()
                // without an Action.
                Action runnable = (Action) msg.obj;
                if(runnable != null){
                    runnable.run();
                }
            }
        };
        isStart = true;
    }

    @Override
    public synchronized void queueEvent(final Action runnable){
        if (!isStart){
            return;
        }
        // Uses what 0, so removeMessageByWhat(0) also drops actions queued here and through the
        // delay and first variants.
        mHandler.sendMessage(mHandler.obtainMessage(0, runnable));
    }

    @Override
    public synchronized void queueEvent(Action runnable, int delay) {
        if (!isStart){
            return;
        }
        // delay is in milliseconds, and Handler treats a negative value as 0.
        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, runnable), delay);
    }
    @Override
    public synchronized void queueEvent(Action runnable, boolean first) {
        if (!isStart){
            return;
        }
        if (first) {
            // Places the action ahead of every pending message, including delayed ones.
            mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(0, runnable));
        } else {
            mHandler.sendMessage(mHandler.obtainMessage(0, runnable));
        }
    }

    @Override
    public synchronized void queueEvent(int what, Action runnable) {
        if (!isStart){
            return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(what, runnable));
    }

    @Override
    public synchronized void removeMessageByWhat(int what) {
        if (!isStart){
            return;
        }
        mHandler.removeMessages(what);
    }


    @Override
    public synchronized void quit() {
        isStart = false;
        if(mHandlerThread == null || mHandler == null){
            return;
        }
        // Pending actions are discarded, not run, before the looper stops.
        mHandler.removeCallbacksAndMessages(null);
        // Also ends a wait begun by lock(), whose action catches the interruption and returns.
        mHandlerThread.interrupt();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mHandlerThread.quitSafely();
        } else {
            mHandlerThread.quit();
        }
        mHandlerThread = null;
        mHandler.removeCallbacksAndMessages(null);
        mHandler = null;
    }

    @Override
    public Handler getHandler() {
        // Returns null once quit() has run.
        return mHandler;
    }


    // Blocks the pipeline thread until wake() is called
    @Override
    public void lock(){
        synchronized (lock){
            locked = true;
        }
        // If the pipeline has already quit, this action is dropped, and locked stays true until
        // wake() is called.
        queueEvent(new Action() {
            @Override
            public void run() {
                synchronized (lock){
                    try {
                        // Looping on the flag guards against spurious wakeups.
                        while (locked) {
                            lock.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void wake(){
        synchronized (lock){
            locked = false;
            lock.notifyAll();
        }
    }

    public interface Action {
        public void run();
    }
}
