/*
 * Checks the shared request handling against the test server. It covers which headers a built
 * request carries with and without a stored user, how UserManager.userStatus ranks the stored user
 * against an event, and that a server error reaches onError without writing rows. The context,
 * storeUser, send, Recorder and rows all come from StubServerBase.
 */
package com.jalnono.eccore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalnono.eccore.manager.UserManager;
import com.jalnono.eccore.services.SessionsService;
import com.jalnono.eccore.services.SponsorService;

import org.junit.Test;

import java.util.Map;

public class ConnectorTest extends StubServerBase {

    @Test
    public void requestsCarryTheAppTokenAndTheUserWhenGiven() throws Exception {
        storeUser(USER, "tok", EVENT);
        // Session requests carry the stored user's id and token as headers; the sponsor request
        // below carries only the app's.
        Map<String, String> withUser = SessionsService.getRequest(context, null, EVENT).getHeaders();
        assertEquals("YOUR_APP_ID", withUser.get("appId"));
        assertEquals("com.jalnono.por", withUser.get("package"));
        assertEquals(USER, withUser.get("user_id"));
        assertEquals("tok", withUser.get("user_token"));

        Map<String, String> appOnly = SponsorService.getRequest(context, null, EVENT).getHeaders();
        assertEquals("YOUR_APP_ID", appOnly.get("appId"));
        assertFalse(appOnly.containsKey("user_id"));
    }

    @Test
    public void userStatusTellsNoUserAnotherEventAndThisEvent() {
        // Status is 0 with no user and with a user that has no token, 1 when the user belongs to
        // another event, and 2 for the user's own event.
        assertEquals(0, UserManager.getInstance(context).userStatus(EVENT));
        storeUser(USER, null, EVENT);
        assertEquals(0, UserManager.getInstance(context).userStatus(EVENT));
        storeUser(USER, "tok", "202");
        assertEquals(1, UserManager.getInstance(context).userStatus(EVENT));
        assertEquals(2, UserManager.getInstance(context).userStatus("202"));
    }

    @Test
    public void aServerErrorReachesOnErrorAndStoresNothing() {
        Recorder r = new Recorder();
        // The server answers event 999 with a client error status, which Volley reports as
        // ClientError.
        send(SessionsService.getRequest(context, r, "999"), r);
        assertTrue(r.responses.isEmpty());
        assertTrue(r.errors.get(0), r.errors.get(0).contains("ClientError"));
        assertEquals(0, rows("SELECT id FROM sessions").size());
    }
}
