/*
 * Runs background and delayed work in three places: a scheduled thread pool for network tasks, a
 * lazily started file HandlerThread, and the main Looper through Handlers. Callers get the shared
 * instance from getInstance and receive a boolean saying whether the task was accepted, never its
 * result. Delayed main-thread tasks can carry a key, tracked in runnableHashMap, so that a newer
 * post replaces or cancels a pending one. close shuts the network pool, after which network
 * submissions return false.
 */
package com.tencent.southpole.fanji.net;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.southpole.fanji.Singleton;

import java.lang.reflect.Field;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AsynTaskHelper {

    private static final String THREADNAME = "MIA";

    /**
     * Static, and created on the first constructor run; only the keyed main-thread methods and
     * close use it.
     */
    private static Handler mainHandler = null;


    /**
     * Created together with fileHandler by getFileHandler; the thread is started first because an
     * unstarted HandlerThread has no Looper.
     */
    private static HandlerThread fileHandlerThread = null;
    private static Handler fileHandler = null;

    private ScheduledExecutorService networkExecutorService;
    private static final int NETWORK_THREAD_SIZE = 4;
    private static final int NETWORK_THREAD_SIZE_MAX = 8;

    private static final ThreadFactory netThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);
        public Thread newThread(Runnable r) {
            return new Thread(r, "NetTask #" + mCount.getAndIncrement());
        }
    };

    private static final ThreadFactory localThreadFactory = new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
        }
    };

    /**
     * Builds the network pool with size core threads; a rejected task makes the handler below
     * throw, and both network execute methods catch that and return false.
     */
    private static ScheduledThreadPoolExecutor initThreadExecutor(
            int size, int sizeMax, ThreadFactory factory) {
        ScheduledThreadPoolExecutor scheduledExecutor = new ScheduledThreadPoolExecutor(
                size, factory);
        scheduledExecutor.setMaximumPoolSize(sizeMax);
        // 线程池内线程的超时时间，超过时间没有任务，该线程将会被释放
        scheduledExecutor.setKeepAliveTime(1L, TimeUnit.SECONDS);
        // 拒绝策略
        scheduledExecutor.setRejectedExecutionHandler(new RejectedExecutionHandler() {
            public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
                String name = null;
                try {
                    // Reads the this$0 outer-instance field of inner and anonymous classes, so an
                    // anonymous Runnable submitted from FanJiRepository is reported as
                    // FanJiRepository rather than FanJiRepository$1.
                    Field target = r.getClass().getDeclaredField("this$0");
                    target.setAccessible(true);
                    name = target.getType().getName();
                } catch (NoSuchFieldException e) {
                    // 任务没有外部类引用时使用任务自身的类名
                    name = r.getClass().getName();
                }
                throw new RejectedExecutionException(
                        "Task " + name
                                + " rejected from "
                                + executor.toString());
            }
        });

        return scheduledExecutor;
    }

    private ConcurrentHashMap<String, RunnableWrapper> runnableHashMap = new ConcurrentHashMap<String, RunnableWrapper>();
    private static Singleton<AsynTaskHelper> creator = new Singleton<AsynTaskHelper>() {
        @Override
        protected AsynTaskHelper create() {
            return new AsynTaskHelper();
        }
    };

    private AsynTaskHelper() {

        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        networkExecutorService = initThreadExecutor(NETWORK_THREAD_SIZE, NETWORK_THREAD_SIZE_MAX, netThreadFactory);

    }

    public static AsynTaskHelper getInstance() {
        return creator.get();
    }

    /**
     * Creates and starts the file thread on the first call and returns the same Handler
     * afterwards.
     */
    public static Handler getFileHandler() {
        if (fileHandler == null) {
            fileHandlerThread = new HandlerThread("FileHandlerThread#0");
            fileHandlerThread.start();
            fileHandler = new Handler(fileHandlerThread.getLooper());
        }
        return fileHandler;
    }


    /**
     * Runs the task on the network pool when a thread is free; returns false for a null task, a
     * shut-down pool or a rejection.
     */
    public boolean executeNetworkTaskAtOnce(Runnable task) {
        if (isNetworkExecutorServiceAvailable() && task != null) {
            try {
                networkExecutorService.execute(task);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }
    public boolean executeNetworkTaskWithDelay(Runnable task, int delay) {
        if (isNetworkExecutorServiceAvailable() && task != null) {

            try {
                // Negative delays are clamped, so -5 runs like 0, with no wait.
                if (delay < 0)
                    delay = 0;
                networkExecutorService.schedule(task, delay, TimeUnit.MILLISECONDS);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Posts onto the file thread, creating it first if needed; runtime is a delay in milliseconds,
     * negatives count as 0, and the result is postDelayed's own boolean.
     */
    public boolean executeTaskOnIOHandlerWithDelay(Runnable task, long runtime) {
        if (task == null)
            return false;
        if (runtime < 0)
            runtime = 0;
        if (fileHandler == null) {
            getFileHandler();
        }

        return fileHandler.postDelayed(task, runtime);
    }

    public boolean executeTaskOnHandlerWithDelay(Handler handler, Runnable task, long runtime) {
        if (task == null)
            return false;
        if (runtime < 0)
            runtime = 0;
        // Without a handler, falls back to the calling thread's Looper; a thread without one gets
        // false and nothing is posted.
        if (handler == null) {
            if (Looper.myLooper() != null) {
                handler = new Handler(Looper.myLooper());
            } else {
                return false;
            }

        }
        return handler.postDelayed(task, runtime);

    }

    public boolean executeTaskOnHandlerAtOnce(Handler handler, Runnable task) {
        return  executeTaskOnHandlerWithDelay(handler, task, 0);
    }

    //在主线程上可以让任务延时执行
    public boolean executeTaskOnMainThreadWithDelay(Runnable task, long runtime) {
        // Builds a fresh main-looper Handler each time, so close, which clears only mainHandler's
        // queue, does not cancel tasks posted here.
        Handler handler = new Handler(Looper.getMainLooper());
        return executeTaskOnHandlerWithDelay(handler, task, runtime);
    }

    //在主线程上可以让任务延时执行且在队列中只存在一个
    public boolean executeTaskOnMainThreadWithDelayOnlyOneRun(Runnable task, long runtime,
                                                              String key) {
        // Defaults isCover to true, so a newer task replaces the pending one for the same key.
        return executeTaskOnMainThreadWithDelayOnlyOneRun(task, runtime, key, true);
    }

    /**
     * With isCover a pending wrapper for key is dropped from both the map and the queue before the
     * new one is posted; without it the call returns false and the old task stays.
     */
    public boolean executeTaskOnMainThreadWithDelayOnlyOneRun(Runnable task, long runtime,
                                                              String key, boolean isCover) {
        if (task == null)
            return false;
        if (mainHandler == null)
            return false;

        RunnableWrapper wrapper = runnableHashMap.get(key);
        if (wrapper != null) {
            if (isCover) {
                runnableHashMap.remove(key);
                mainHandler.removeCallbacks(wrapper);
            } else {
                return false;
            }
        }
        wrapper = new RunnableWrapper(task, key);
        // Only delayed posts are recorded: post(A, 500) twice leaves one pending task, but post(A,
        // 0) twice runs both, since a zero-delay wrapper is never in the map and cannot be
        // cancelled by key.
        if (runtime > 0) {
            runnableHashMap.put(key, wrapper);
        }

        mainHandler.postDelayed(wrapper, runtime);
        return true;

    }

    /**
     * Cancels the recorded task for key if there is one; returns true even when nothing was
     * pending, false only for a null key or missing mainHandler.
     */
    public boolean removeExecuteTaskOnMainThreadWithDelayOnlyOneRun(String key) {
        if (key == null)
            return false;
        if (mainHandler == null)
            return false;
        RunnableWrapper wrapper = runnableHashMap.remove(key);
        if (wrapper != null) {
            mainHandler.removeCallbacks(wrapper);
        }

        return true;
    }

    public boolean executeTaskOnMainThreadAtOnce(Runnable task) {
        return executeTaskOnMainThreadWithDelay(task, 0);
    }

    /**
     * Clears its own key from runnableHashMap before running, so the task may post a new task
     * under the same key without it counting as pending.
     */
    class RunnableWrapper implements Runnable {
        Runnable runnable;
        String mTaskId;

        public RunnableWrapper(Runnable runnable, String taskId) {
            this.runnable = runnable;
            this.mTaskId = taskId;
        }

        public void run() {
            runnableHashMap.remove(mTaskId);
            runnable.run();
        }
    }

    /**
     * Shuts the network pool, which refuses new tasks, and drops every callback queued on
     * mainHandler together with the key map; the file thread keeps running.
     */
    public void close() {
        if (isNetworkExecutorServiceAvailable()) {
            networkExecutorService.shutdown();
        }
        if (mainHandler != null) {
            mainHandler.removeCallbacksAndMessages(null);
            runnableHashMap.clear();

        }
    }

    private boolean isNetworkExecutorServiceAvailable() {
        return networkExecutorService != null && !networkExecutorService.isShutdown();
    }


    public interface AsynTaskListener {
        public void onStart();

        public void onComplete();
    }
}
