package oms.mmc.xiuxingzhe;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric calls this (listed in META-INF/services) before each test sets up its app: the last
 * test's requests to the local server end first, so their answers are dropped with its main
 * looper's queue instead of reaching the next test.
 */
public class ServerSettlePlugin implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            server.Server.awaitQuiet(50, 5000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
