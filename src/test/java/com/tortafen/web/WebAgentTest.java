package com.tortafen.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.PassCodeResult;

import org.apache.http.HttpVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.DeflaterOutputStream;

/** The old JSON API client against the local server: a device pass code request and its reply. */
@RunWith(RobolectricTestRunner.class)
public class WebAgentTest {
    @Test
    public void aDevicePassCodeIsRequestedAndReadFromTheReply() {
        LocalServer.start();
        PassCodeResult pass = WebAgent.PassCode.getPassByDeviceId("352099001761481");
        assertEquals(1, pass.getErrorCode());
        assertFalse(pass.getPassCode().isEmpty());
    }

    @Test
    public void aDeflateEncodedReplyIsReadAsText() throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(body)) {
            out.write("{\"output_data\":[]}".getBytes("UTF-8"));
        }
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
        response.setHeader("Content-Encoding", "deflate");
        BasicHttpEntity entity = new BasicHttpEntity();
        entity.setContent(new ByteArrayInputStream(body.toByteArray()));
        entity.setContentEncoding("deflate");
        assertEquals("{\"output_data\":[]}", WebService.getResponse(WebService.isHttpCompressHeader(response), entity));
    }
}
