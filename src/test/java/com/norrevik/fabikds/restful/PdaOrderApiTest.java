/*
 * Starts the POS server that PosFixture owns, posts a per-day quantity through the local Retrofit
 * API, and reads the POS configs back to see the change. Both calls run synchronously with
 * execute(). The fixture is torn down after each test so its server does not outlive the test.
 */
package com.norrevik.fabikds.restful;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.socket.PosFixture;
import response.PdaConfigResponse;
import response.StringResponse;

@RunWith(RobolectricTestRunner.class)
public class PdaOrderApiTest {
    private final PosFixture fixture = new PosFixture();

    @After
    public void tearDown() throws Exception {
        fixture.tearDown();
    }

    /** A daily quantity posted to the POS's local API comes back in its configs. */
    @Test
    public void changedQuantityComesBackInTheConfigs() throws Exception {
        fixture.pos.start();
        PdaOrderApi api = RetrofitClient.getLocalRetrofit().create(PdaOrderApi.class);

        // The POS must already be listening, because the local Retrofit client sends this request
        // straight to it.
        StringResponse changed = api.changeItemQuantityPerDay("PHO_BO", 7).execute().body();
        PdaConfigResponse configs = api.getConfigs("CPN-DEMO", "BRD-DEMO", "STR-DEMO").execute().body();

        assertTrue(changed.hasData());
        // The map value is read as a Number and compared as a double, so 7 and 7.0 in the JSON
        // both pass.
        assertEquals(7.0, ((Number) configs.getData().getConfig().getQuantityPerDay().get("PHO_BO")).doubleValue(), 0);
        // BANH_MI is out of stock in the fixture's own configs; nothing in this test sets it.
        assertEquals("BANH_MI", configs.getData().getConfig().getOutOfStock().get(0));
    }
}
