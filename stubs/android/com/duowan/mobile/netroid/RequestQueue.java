/* Stand-in for the Netroid HTTP library (not served by Maven Central): request queue with worker threads, delivering on the main looper (Netroid's RequestQueue). */
package com.duowan.mobile.netroid;

import android.os.Handler;
import android.os.Looper;

import com.duowan.mobile.netroid.cache.DiskCache;
import com.duowan.mobile.netroid.error.NetroidError;
import com.duowan.mobile.netroid.toolbox.BasicNetwork;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class RequestQueue {
    /** Picks the requests to cancel. */
    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private final BasicNetwork network;
    private final int threadPoolSize;
    private final DiskCache diskCache;
    private final BlockingQueue<Request<?>> waiting = new LinkedBlockingQueue<Request<?>>();
    /** Requests added and not yet delivered. */
    private final Set<Request<?>> current = new HashSet<Request<?>>();
    private Thread[] workers;

    public RequestQueue(BasicNetwork network, int threadPoolSize, DiskCache diskCache) {
        this.network = network;
        this.threadPoolSize = threadPoolSize;
        this.diskCache = diskCache;
    }

    /** Starts the worker threads (once). */
    public synchronized void start() {
        // A second call does nothing here. Volley-style queues, Netroid's included, stop their
        // running dispatchers and start new ones.
        if (workers != null) {
            return;
        }
        // Netroid's cache dispatcher can answer requests from the disk cache. This stub only
        // creates the cache's folder and sends every request to the network.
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

    /** Queues the request; a worker sends it and the listener hears back on the main thread. */
    public <T> Request<T> add(Request<T> request) {
        synchronized (current) {
            current.add(request);
        }
        waiting.add(request);
        return request;
    }

    /** Cancels every pending request whose tag equals tag. */
    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancel requests with a null tag");
        }
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return tag.equals(request.getTag());
            }
        });
    }

    /** Cancels every pending request the filter picks; each one's listener gets onCancel(). */
    public void cancelAll(RequestFilter filter) {
        synchronized (current) {
            for (Request<?> request : current) {
                if (filter.apply(request)) {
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

    /** Posts the outcome to the main looper; a request cancelled by then gets onCancel() instead. */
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
