/*
 * Checks that a push device token set on an AbstractPushMessageManager is bound, survives a
 * restart of the app, and is unbound at logout. Before each test, a loopback HttpServer records
 * every request's path and query in calls and always answers with code 1; after the test it is
 * stopped. The Binder subclass points the bind and unbind requests at that server, or at a port
 * with no listener while offlinePort is set, which lets a test make one bind fail. The count
 * method then tells how often a given call arrived.
 */
package cn.obbetor.android.common.push;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import cn.obbetor.android.common.network.ApiJsonRequest;
import cn.obbetor.android.common.network.ApiRequest;
import cn.obbetor.market.promotion.AppTestCase;
import cn.obbetor.market.promotion.app.CustomerAppProxy;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The push token as a caller's manager keeps it, through its own bind and unbind requests.
 */
public class PushTest extends AppTestCase {

    /**
     * Bound to port 0, so the system picks a free port; Binder reads the port back from getAddress
     * on every request.
     */
    private HttpServer pushServer;
    /**
     * Written on the server's handler thread and read on the test thread, hence the concurrent
     * list; each entry is the path, a space and the raw query, e.g. "/bind token=A".
     */
    private final List<String> calls = new CopyOnWriteArrayList<String>();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startPushServer() throws Exception {
        // A backlog of 0 leaves the connection queue length to the system default.
        pushServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pushServer.createContext("/", exchange -> {
            calls.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestURI().getQuery());
            // The tests then see the state become Binded or Unbinded, so the program takes this
            // body as a success.
            byte[] reply = "{\"code\":1,\"message\":{}}".getBytes("UTF-8");
            // The exact body length is declared, so the reply is sent with a fixed length rather
            // than chunked.
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        pushServer.start();
    }

    @After
    public void stopPushServer() {
        pushServer.stop(0);
    }

    /** While set, the push server can't be reached. */
    private int offlinePort;

    private class Binder extends PushDeviceTokenBinder {
        private ApiJsonRequest request(String path, String token) {
            ApiJsonRequest request = new ApiJsonRequest(ApiRequest.Method.GET);
            // A non-zero offlinePort wins, so a request built while it is set goes to a port where
            // nobody listens, and the connection fails.
            int port = offlinePort != 0 ? offlinePort : pushServer.getAddress().getPort();
            request.setUrl("http://127.0.0.1:" + port + path + "?token=" + token);
            return request;
        }

        @Override
        protected ApiJsonRequest createUploadTokenRequest(String deviceToken) {
            return request("/bind", deviceToken);
        }

        @Override
        protected ApiJsonRequest createUnbindDeviceTokenRequest(String deviceToken) {
            return request("/unbind", deviceToken);
        }
    }

    private class Manager extends AbstractPushMessageManager {
        /**
         * Created on first use and then reused, so every request of one Manager goes through the
         * same Binder.
         */
        private Binder binder;

        Manager() {
            super(app);
        }

        @Override
        public IPushDeviceTokenBinder getDeviceTokenBinder() {
            if (binder == null) {
                binder = new Binder();
            }
            return binder;
        }

        @Override
        public IPushMessageHandler getPushMessageHandler() {
            return null;
        }

        @Override
        protected void onInit() {
        }
    }

    /** The app starts again; its managers are new and find what the last run kept. */
    private void restart() {
        // Runs the same application's start-up again, which reloads what the last run stored
        // without creating a new application object.
        RuntimeEnvironment.getApplication().onCreate();
    }

    private int count(String call) {
        return Collections.frequency(calls, call);
    }

    @Test
    public void aTokenIsBoundKeptOverARestartAndUnboundAtLogout() throws Exception {
        loginAs("13800000011");
        Manager manager = new Manager();
        manager.setDeviceToken("A");
        // The bind runs off the test thread; waitFor turns the main looper until the manager
        // reports Binded.
        waitFor("the bind", () -> "Binded".equals(String.valueOf(manager.getDeviceState())));
        assertEquals(1, count("/bind token=A"));

        restart();
        Manager restarted = new Manager();
        // The new Manager reads the token and state that the first one stored, and sends no second
        // bind, as the later count of 1 confirms.
        assertEquals("A", restarted.getDeviceToken());
        assertEquals("Binded", String.valueOf(restarted.getDeviceState()));
        System.gc();
        // Logging out is what triggers the restarted manager's unbind.
        CustomerAppProxy.getProxy().getAccountManager().logout();
        waitFor("the unbind", () -> "Unbinded".equals(String.valueOf(restarted.getDeviceState())));
        assertEquals(1, count("/bind token=A"));
        assertEquals(1, count("/unbind token=A"));
    }

    @Test
    public void aNewTokenIsStillSentWhenTheAppRestartsBeforeItWasBound() throws Exception {
        loginAs("13800000011");
        Manager manager = new Manager();
        manager.setDeviceToken("A");
        waitFor("the bind", () -> "Binded".equals(String.valueOf(manager.getDeviceState())));
        // Opening a ServerSocket on port 0 and closing it at once yields a free port with no
        // listener, so connections to it are refused.
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            offlinePort = closed.getLocalPort();
        }
        // The bind of B goes to the dead port and fails; the 300 ms sleep lets that request be
        // made before offlinePort is cleared, or it could reach the real server and succeed.
        manager.setDeviceToken("B");
        Thread.sleep(300);
        offlinePort = 0;

        // After the restart the new manager must still send B exactly once, so the unbound token
        // was kept across the restart and sent again.
        restart();
        Manager restarted = new Manager();
        waitFor("the bind after the restart", () -> "Binded".equals(String.valueOf(restarted.getDeviceState()))
                && count("/bind token=B") == 1);
    }
}
