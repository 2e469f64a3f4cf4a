/* Stand-in for the Netroid HTTP library (not served by Maven Central): request queue with worker threads, delivering on the main looper (Netroid's RequestQueue). */
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.error.NetroidError;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class g {
    /** RequestFilter: picks the requests to cancel. */
    public interface a_2 {
        boolean a(Request<?> request);
    }

    private final com.duowan.mobile.netroid.e.a_2 network;
    private final int threadPoolSize;
    private final com.duowan.mobile.netroid.a.b diskCache;
    private final BlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<Request<?>>();
    /** Requests added and not yet delivered. */
    private final Set<Request<?>> current = new HashSet<Request<?>>();
    private Thread[] workers;

    public g(com.duowan.mobile.netroid.e.a_2 network, int threadPoolSize, com.duowan.mobile.netroid.a.b diskCache) {
        this.network = network;
        this.threadPoolSize = threadPoolSize;
        this.diskCache = diskCache;
    }

    /** start: starts the worker threads (once). */
    public synchronized void a() {
        if (workers != null) {
            return;
        }
        if (diskCache != null) {
            diskCache.initialize();
        }
        workers = new Thread[threadPoolSize];
        for (int i = 0; i < threadPoolSize; i++) {
            workers[i] = new Thread(new Runnable() {
                @Override
                public void run() {
                    work();
                }
            }, "Netroid-Worker-" + i);
            workers[i].setDaemon(true);
            workers[i].start();
        }
    }

    /** add: queues the request; a worker sends it and the listener hears back on the main thread. */
    public <T> Request<T> a(Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        waiting.add(request);
        return request;
    }

    /** cancelAll(tag): cancels every pending request whose tag equals tag. */
    public void a(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancel requests with a null tag");
        }
        a(new a_2() {
            @Override
            public boolean a(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }

    /** cancelAll(filter): cancels every pending request the filter picks; each one's listener gets c(). */
    public void a(a_2 filter) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (filter.a(request)) {
                    request.cancel();
                }
            }
        }
    }

    private void work() {
        while (true) {
            Request<?> request;
            try {
                request = waiting.take();
            } catch (InterruptedException e) {
                return;
            }
            process(request);
        }
    }

    private <T> void process(Request<T> request) {
        T result = null;
        NetroidError error = null;
        if (!request.isCanceled()) {
            try {
                result = request.parseNetworkResponse(network.performRequest(request));
            } catch (NetroidError e) {
                error = e;
            } catch (RuntimeException e) {
                // e.g. a null form value, which URLEncoder refuses
                error = new NetroidError(e);
            }
        }
        deliver(request, result, error);
    }

    /** Posts the outcome to the main looper; a request cancelled by then gets c() instead. */
    private <T> void deliver(final Request<T> request, final T result, final NetroidError error) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (current) {
                    current.remove(request);
                }
                if (request.isCanceled()) {
                    request.deliverCancel();
                } else if (error != null) {
                    request.deliverError(error);
                } else {
                    request.deliverSuccess(result);
                }
                request.deliverFinish();
            }
        });
    }
}
