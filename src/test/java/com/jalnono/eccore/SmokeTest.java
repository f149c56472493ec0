package com.jalnono.eccore;

import static org.junit.Assert.assertEquals;

import com.jalnono.eccore.services.RoomService;

import org.junit.Test;

public class SmokeTest extends StubServerBase {
    @Test
    public void rooms() {
        Recorder r = new Recorder();
        send(RoomService.getRequest(context, r, EVENT), r);
        System.out.println(r.responses + " " + r.errors);
        assertEquals(2, rows("SELECT id FROM rooms WHERE event_id = ?", EVENT).size());
    }
}
