package com.ralvalor.newticketclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.ralvalor.newticketclient.client.common.TicketInfo;
import com.ralvalor.newticketclient.client.start.NewTicketClient;

import org.junit.Test;

public class NewTicketClientTest {

    @Test
    public void createdTicketVerifiesAndADestroyedOneDoesNot() {
        NewTicketClient client = new NewTicketClient("127.0.0.1", 6379);
        assertTrue(client.init());
        TicketInfo created = client.createTicketByTTL(1L, "uis", "app", "{\"cardNo\":\"c1\"}", 60);

        TicketInfo read = JSON.parseObject(client.getTicketInfo(1L, "uis", created.getTicket()), TicketInfo.class);
        assertEquals("{\"cardNo\":\"c1\"}", read.getData());
        assertTrue(client.refreshTicketWithExpireTime(1L, "uis", created.getTicket(), "app", 120));

        assertEquals(1L, client.newDestoryTicket(1L, "uis", created.getTicket()));
        assertNull(client.getTicketInfo(1L, "uis", created.getTicket()));
        assertEquals("0", client.getBatchTicketInfo(1L, "uis", java.util.Collections.singletonList(created.getTicket()))
                .get(created.getTicket()));
        assertFalse(client.refreshTicketWithExpireTime(1L, "uis", created.getTicket(), "app", 120));
    }
}
