/*
 * Sends KdsMessage requests through the app's local server API to a POS started by PosFixture and
 * records the callback's answer or error in fields. Each test gets a new fixture; connect() starts
 * the POS and then the app and waits for the app's socket. waitForAnswer pumps fixture.idle()
 * until the callback fires or 10 s pass, and the assertions decide what happened. The last test
 * drives the out-of-stock push from the POS side and checks that the local marks are replaced
 * rather than added to.
 */
package com.norrevik.fabikds.service.localserver.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import com.google.gson.JsonParser;
import com.norrevik.fabikds.bussiness.OutOfStockTrackBussiness;
import com.norrevik.fabikds.restful.ApiException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.socket.PosFixture;
import message.KdsMessage;
import pos.PosServer;

@RunWith(RobolectricTestRunner.class)
public class LocalApiClientTest {
    private PosFixture fixture;
    private PosServer pos;
    private KdsMessage answer;
    private ApiException error;

    /**
     * Only one of the two fields is expected to be set; both start null for each test.
     */
    private final LocalApiClient.ResponseCallback callback = new LocalApiClient.ResponseCallback() {
        @Override
        public void onSuccess(KdsMessage kdsMessage) {
            answer = kdsMessage;
        }

        @Override
        public void onError(ApiException e) {
            error = e;
        }
    };

    @Before
    public void setUp() {
        fixture = new PosFixture();
        pos = fixture.pos;
    }

    @After
    public void tearDown() throws Exception {
        fixture.tearDown();
    }

    private void connect() throws Exception {
        pos.start();
        fixture.startApp();
        // Waits up to 10 s for the app to open its socket to the POS before any request is sent.
        assertTrue(pos.awaitClient(10000));
    }

    private void request(String action) {
        KdsMessage request = new KdsMessage();
        request.setAction(action);
        fixture.app.getLocalServerApi().sendRequest(request, callback);
    }

    private void waitForAnswer() {
        long end = System.currentTimeMillis() + 10000;
        // Does not fail on timeout; the assertions that follow report a missing answer.
        while (answer == null && error == null && System.currentTimeMillis() < end) {
            fixture.idle();
        }
    }

    /** KDS_RESPONSE goes through SynService and the socket; the POS answers with its lines. */
    @Test
    public void requestIsAnsweredByThePos() throws Exception {
        connect();
        request("KDS_RESPONSE");
        waitForAnswer();

        assertNull(error);
        assertNotNull(answer);
        assertTrue(answer.isSuccess());
        // The POS answers KDS_RESPONSE with a JSON array of three lines.
        assertEquals(3, JsonParser.parseString(answer.getData()).getAsJsonArray().size());
        // Confirms that the POS itself logged the action, so the answer did not come from a local
        // fallback.
        assertNotNull(pos.awaitAction("KDS_RESPONSE", 1000));
    }

    /** No POS: the request loops back locally with -111 and fails at once, not after 30 s. */
    @Test
    public void requestWhileDisconnectedGetsTheLoopBackAnswer() {
        // The POS is never started, so the app has nothing to connect to.
        fixture.startApp();
        request("KDS_RESPONSE");
        waitForAnswer();

        assertNull(answer);
        assertNotNull(error);
        assertEquals("Not Connect Local Server", error.getMessage());
    }

    @Test
    public void outOfStockPushReplacesTheMarks() throws Exception {
        connect();
        // Marks BANH_MI first so the test can see whether the push clears old marks.
        new OutOfStockTrackBussiness(fixture.app).restoreFromList(new java.util.ArrayList<>(Arrays.asList("BANH_MI")));

        pos.pushOutOfStock(Arrays.asList("PHO_BO"));
        long end = System.currentTimeMillis() + 10000;
        OutOfStockTrackBussiness track = new OutOfStockTrackBussiness(fixture.app);
        // Idles the fixture until the pushed mark arrives, or up to 10 s.
        while (!track.isOutOfStock("PHO_BO") && System.currentTimeMillis() < end) {
            fixture.idle();
        }

        assertTrue(track.isOutOfStock("PHO_BO"));
        // BANH_MI is cleared, so a push replaces the whole list of marks.
        assertFalse(track.isOutOfStock("BANH_MI"));
    }
}
