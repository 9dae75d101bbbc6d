package com.tortafen.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.tortafen.localserver.LocalServer;
import com.tortafen.model.PaymentResult;
import com.tortafen.utility.auther.FourGPassListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The carrier 4G pass. */
@RunWith(RobolectricTestRunner.class)
public class HamiPassAgentTest {

    /** The carrier edition on mobile data asks the pass of the local server, which refuses: the trial opens and nothing is stored as paid. */
    @Test
    public void theRefusedPassOpensTheTrial() throws Exception {
        LocalServer.start();
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(PaymentResult.parse(HamiPassAgent.fetchAuthResponse()).isSuccess());
        final StringBuilder calls = new StringBuilder();
        HamiPassAgent.requestFourGPass(context, new FourGPassListener() {
            public void onTrialOpen() { calls.append("trial "); }
            public void onFailed() { calls.append("wait "); }
            public void onCancel() { calls.append("done "); }
            public void onGranted() { calls.append("granted "); }
        });
        for (int i = 0; i < 100 && !calls.toString().contains("done"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("wait done trial ", calls.toString());
        assertFalse(HamiPassAgent.isRegistered(context));
    }

    /** The pass server's reply is refused when it failed, when its code doesn't match, or when the number is masked. */
    @Test
    public void refusesFailedMismatchedOrMaskedReplies() {
        String masked = "0912***678";
        String reply = "<result>success</result><subType>1</subType><subNo>" + masked + "</subNo><sac>"
                + HamiPassAgent.md5Hex("1" + masked) + "</sac>";
        PaymentResult result = PaymentResult.parse(reply);
        assertEquals(masked, result.subNo);
        assertFalse(HamiPassAgent.isPaymentVerified(result));
        assertFalse(HamiPassAgent.isPaymentVerified(PaymentResult.parse(reply.replace(masked, "0912345678"))));
        assertFalse(HamiPassAgent.isPaymentVerified(PaymentResult.parse(reply.replace("success", "fail"))));
    }
}
