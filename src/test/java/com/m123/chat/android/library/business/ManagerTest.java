/*
 * Exercises Manager directly against a server started fresh for each test. A second Manager's
 * sign-in proves what the server stored. Stopping or restarting the server produces the failure
 * code and the unknown-session code.
 */
package com.m123.chat.android.library.business;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.m123.chat.android.library.Host;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        server = Host.startChatServer(app);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void signInThenUpdateIsStoredByTheServer() {
        Manager manager = new Manager(app);
        assertEquals(0, manager.reconnectUser(null, null));
        // A fresh server holds an empty comment for the account.
        assertEquals("", manager.getUser().getComment());
        assertEquals(0, manager.updateDescriptionProfile("Hello"));
        assertEquals(0, manager.updatePersonalInformationsProfile(3, 1, 1, 70, 176));

        Manager other = new Manager(app);
        other.reconnectUser(null, null);
        assertEquals("Hello", other.getUser().getComment());
        assertEquals(Integer.valueOf(3), other.getUser().getServiceType());
        assertEquals(Integer.valueOf(1), other.getUser().getDatingInformations().getType());
        assertEquals(Integer.valueOf(176), other.getUser().getHeight());
    }

    @Test
    public void afterAServerRestartTheSessionIsUnknownUntilReconnected() throws Exception {
        Manager manager = new Manager(app);
        manager.reconnectUser(null, null);
        server.stop(0);
        server = Host.startChatServer(app);

        // The restart forgot the session, so the call answers 1001 and, being non-zero, leaves the
        // local user unchanged. Signing in again takes a new session.
        assertEquals(1001, manager.updateDescriptionProfile("Hello"));
        assertEquals(0, manager.reconnectUser(null, null));
        assertEquals(0, manager.updateDescriptionProfile("Hello"));
    }

    @Test
    public void anUnreachableServerGivesTheFailureCode() {
        Manager manager = new Manager(app);
        manager.reconnectUser(null, null);
        // The server is stopped after sign-in, so the next post fails to connect and returns the
        // empty object, which is read as CODE_HTTP_FAILURE. The local comment stays as it was.
        server.stop(0);

        assertEquals(Manager.CODE_HTTP_FAILURE, manager.deleteDescription());
        assertEquals("", manager.getUser().getComment());
    }
}
