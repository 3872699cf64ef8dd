package com.lornedor.lornedor;

import com.lornedor.lornedor.sync.SyncAdapter;

import org.junit.Test;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 17: hotspot liberation. */
public class HotspotTest extends AppTestCase {

    /** Job 17: the sync frees the device on the store's hotspot once and counts the visit. */
    @Test
    public void syncFreesTheHotspotAndCountsTheVisit() throws Exception {
        StandInServer.User user = signIn();
        SyncAdapter adapter = new SyncAdapter(app(), true);
        assertFalse(server.freed("127.0.0.1"));
        SyncTest.sync(adapter.getSyncAdapterBinder());
        assertTrue(server.freed("127.0.0.1"));
        assertEquals(1, server.visits(user.user_id, 1));

        SyncTest.sync(adapter.getSyncAdapterBinder());
        assertEquals(1, server.visits(user.user_id, 1));
    }
}
