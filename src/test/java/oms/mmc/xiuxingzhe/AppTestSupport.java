package oms.mmc.xiuxingzhe;

import org.junit.Assume;

import oms.mmc.xiuxingzhe.http.RequestManager;
import server.Server;

/** Starts the local server once and points the app's base URL at it. */
public final class AppTestSupport {
    private static int port;

    private AppTestSupport() {
    }

    public static synchronized int server() throws Exception {
        if (port == 0) {
            port = Server.start(0);
        }
        RequestManager.baseUrl = "http://127.0.0.1:" + port + "/";
        return port;
    }

    /** Every test that starts the application opens the ObjectBox store first. */
    public static void assumeObjectBox() {
        boolean loads;
        try {
            io.objectbox.BoxStore.getVersionNative();
            loads = true;
        } catch (Throwable t) {
            loads = false;
        }
        Assume.assumeTrue("ObjectBox's native library is served for x86-64 Linux only, so the store can't open here", loads);
    }
}
