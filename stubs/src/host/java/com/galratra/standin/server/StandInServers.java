// Stand-in (test scope): the one entry point that starts the stand-ins for the app's servers on this machine —
// the web services (HttpStandIn, 127.0.0.1:18080), the A2 control server (A2StandIn, 127.0.0.1:18081) and the
// IM server (ImStandIn, 127.0.0.1:18082) — the addresses the app's client_config.xml names. They share one Store.
package com.galratra.standin.server;

import java.io.IOException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class StandInServers {

    public static final int HTTP_PORT = 18080;
    public static final int A2_PORT = 18081;
    public static final int IM_PORT = 18082;

    private static final Store STORE = new Store();
    private static HttpStandIn http;
    private static A2StandIn a2;
    private static ImStandIn im;

    private StandInServers() {
    }

    /** Starts the three servers (once; later calls do nothing). */
    public static synchronized void start() {
        if (http != null) {
            return;
        }
        HttpStandIn h = new HttpStandIn(STORE);
        A2StandIn a = new A2StandIn(STORE);
        ImStandIn i = new ImStandIn(STORE);
        h.im = i;
        try {
            h.start();
            a.start();
            i.start();
        } catch (IOException e) {
            h.stop();
            a.stop();
            i.stop();
            throw new IllegalStateException("cannot listen on 127.0.0.1", e);
        }
        http = h;
        a2 = a;
        im = i;
    }

    public static synchronized void stop() {
        if (http != null) {
            http.stop();
            a2.stop();
            im.stop();
            http = null;
            a2 = null;
            im = null;
        }
    }

    /** Forgets all data (accounts, meetings, boxes, friends, groups, messages...) and drops the socket clients. */
    public static synchronized void reset() {
        synchronized (STORE) {
            STORE.reset();
            if (http != null) {
                http.reset();
                a2.reset();
                im.reset();
            }
        }
    }

    /** The shared data; seed it (accounts, boxes, webinars, dial-in numbers, cloud contacts) before or after start. */
    public static Store store() {
        return STORE;
    }

    public static synchronized HttpStandIn http() {
        return http;
    }

    public static synchronized A2StandIn a2() {
        return a2;
    }

    public static synchronized ImStandIn im() {
        return im;
    }

    static ThreadFactory daemons(final String name) {
        final AtomicInteger n = new AtomicInteger();
        return r -> {
            Thread t = new Thread(r, name + "-" + n.incrementAndGet());
            t.setDaemon(true);
            return t;
        };
    }
}
