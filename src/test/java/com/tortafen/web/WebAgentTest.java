package com.tortafen.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.PassCodeResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The old JSON API client (J154) against the local server: a device pass code request and its reply. */
@RunWith(RobolectricTestRunner.class)
public class WebAgentTest {
    @Test
    public void aDevicePassCodeIsRequestedAndReadFromTheReply() {
        LocalServer.start();
        PassCodeResult pass = WebAgent.PassCode.getPassByDeviceId("352099001761481");
        assertEquals(1, pass.getErrorCode());
        assertFalse(pass.getPassCode().isEmpty());
    }
}
