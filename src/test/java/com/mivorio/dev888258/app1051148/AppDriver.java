package com.mivorio.dev888258.app1051148;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Window;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/**
 * Does the host's part for tests and the start command: serves the stub feeds, runs the services
 * that the app starts and lets the main thread work until something shows.
 */
final class AppDriver {

    static final int STUB_PORT = 18806;

    private AppDriver() {
    }

    /**
     * Serves stubs/feeds on 127.0.0.1 with python3 -m http.server; null when it already is served
     */
    static Process serveStubFeeds() throws IOException, InterruptedException {
        if (isServing()) {
            return null;
        }
        final Process server = new ProcessBuilder("python3", "-m", "http.server", Integer.toString(STUB_PORT), "--bind", "127.0.0.1")
                .directory(new File("stubs/feeds")).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        for (int i = 0; i < 100 && !isServing(); i++) {
            Thread.sleep(50);
        }
        return server;
    }

    private static boolean isServing() {
        try (Socket socket = new Socket("127.0.0.1", STUB_PORT)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Serves the stub feeds while a test class runs
     */
    static TestRule stubFeedServer() {
        return new ExternalResource() {
            private Process server;

            @Override
            protected void before() throws Throwable {
                server = serveStubFeeds();
            }

            @Override
            protected void after() {
                stopServing(server);
            }
        };
    }

    /**
     * Stops a server that serveStubFeeds started, and waits until its port is free
     */
    static void stopServing(final Process server) {
        if (server != null) {
            server.destroy();
            try {
                server.waitFor();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Runs each RssService start the app asked for, as the system would
     */
    static int runStartedServices() {
        int started = 0;
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(RssService.class.getName())) {
                Robolectric.buildService(RssService.class, intent).create().startCommand(0, started++);
            }
        }
        return started;
    }

    /**
     * Runs the fetch a feed screen started and waits until its grid holds that many cells; null
     * when it never does
     */
    static RecyclerView loadedGrid(final Activity feed, final int cells) throws InterruptedException {
        runStartedServices();
        final RecyclerView grid = (RecyclerView) feed.findViewById(R.id.recycler_view);
        return idleUntil(() -> grid.getChildCount() == cells) ? grid : null;
    }

    /**
     * Lets the main thread run, and the clock move, until the condition holds or 10 s have passed
     */
    static boolean idleUntil(final BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /**
     * The page a pager holds at the position, once its view is built; null before
     */
    static Fragment pageAt(final CursorFragmentAdapter pages, final int position) {
        for (final Map.Entry<Object, Integer> entry : pages.getFragmentEntries()) {
            final Fragment page = (Fragment) entry.getKey();
            if (entry.getValue() == position && page.getView() != null) {
                return page;
            }
        }
        return null;
    }

    /**
     * Chooses the item of the screen's options menu, as a tap on it does
     */
    static void select(final Activity screen, final int itemId) {
        screen.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(itemId));
    }

    /**
     * Starts the screen that the activity asked for last
     */
    static <T extends Activity> T startNext(final Activity from, final Class<T> expected) {
        final Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(expected, next).setup().get();
    }
}
