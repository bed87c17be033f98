/*
 * Drives ID-card recognition and name/number verification against the server stub that
 * SdkTestSupport starts, then checks both what the listener heard and what the stub received. Each
 * call reports to detectedListener, whose events are strings prefixed success: or failed:;
 * awaitSuccess waits for the first success event and parses the JSON after that prefix. The stub's
 * paths and bodies lists record requests in order, so index 0 is the call under test.
 */
package com.chuanglan.alivedetected;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.chuanglan.alivedetected.api.IdCardApi;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdCardTest extends SdkTestSupport {
    private static final String VALID_ID = "11010519491231002X";
    /**
     * A 4096-byte zero-filled image; the assertions only require the stub to see a non-empty
     * upload.
     */
    private final byte[] image = new byte[4096];

    private JSONObject awaitSuccess() throws Exception {
        return new JSONObject(awaitEvent("success:").substring("success:".length()));
    }

    @Test
    public void singleSideSendsTheImageAndHandsOnTheAnswer() throws Exception {
        IdCardApi.getInstance().singleSide("token", "front", image, detectedListener);
        JSONObject answer = awaitSuccess();
        assertEquals("000000", answer.getString("code"));
        assertEquals("front", answer.getJSONObject("data").getString("side"));
        assertTrue(answer.getJSONObject("data").getInt("image_bytes") > 0);
        assertEquals("/ocr/new/idCard/v3", stub.paths.get(0));
        // The key given to init in SdkTestSupport is sent in the body as app_key.
        assertEquals(APP_KEY, stub.bodies.get(0).getString("app_key"));
    }

    @Test
    public void doubleSideSendsBothImages() throws Exception {
        IdCardApi.getInstance().doubleSide("token", image, image, detectedListener);
        JSONObject data = awaitSuccess().getJSONObject("data");
        assertTrue(data.getJSONObject("front").getInt("image_bytes") > 0);
        assertTrue(data.getJSONObject("back").getInt("image_bytes") > 0);
        assertEquals("/ocr/new/idCard/doubleSide/v3", stub.paths.get(0));
    }

    @Test
    public void verificationSendsEncryptedNameAndNumber() throws Exception {
        ApiModelFactory.createVerifierGateway().verifyIdCard("token", "张三", VALID_ID, detectedListener);
        JSONObject data = awaitSuccess().getJSONObject("data");
        assertTrue(data.getBoolean("verify"));
        assertEquals(app.getPackageName(), data.getString("package_name"));
        // The body must not carry the number in clear text, so it is transformed before sending.
        assertFalse(stub.bodies.get(0).getString("id_num").contains(VALID_ID));
    }

    @Test
    public void invalidNumberOrBlankNameIsRejectedLocally() {
        ApiModelFactory.createVerifierGateway().verifyIdCard("token", "张三", "110105194912310021", detectedListener);
        ApiModelFactory.createVerifierGateway().verifyIdCard("token", "", VALID_ID, detectedListener);
        // Read without waiting: both rejections are expected before verifyIdCard returns, in call
        // order, as success events with verify false.
        assertEquals("success:{\"verify\":false,\"reason\":\"请输入正确的身份证号码！\"}", events.get(0));
        assertEquals("success:{\"verify\":false,\"reason\":\"姓名不能为空！\"}", events.get(1));
        // No request reached the stub, so these checks happen before any network call.
        assertTrue(stub.paths.isEmpty());
    }

    @Test
    public void serverRefusalOfAnEmptyTokenIsPassedThrough() throws Exception {
        IdCardApi.getInstance().singleSide("", "front", image, detectedListener);
        // A server code other than 000000 still arrives through onSuccess, carrying the server's
        // own code.
        assertEquals("110001", awaitSuccess().getString("code"));
    }

    @Test
    public void serverErrorsBecomeTheCallsErrorCodes() throws Exception {
        stub.failing = true;
        IdCardApi.getInstance().singleSide("token", "front", image, detectedListener);
        assertEquals("failed:1004:" + ErrorCode.NETWORK_EXCEPTION.getMessage(), awaitEvent("failed:"));
        // Cleared because awaitEvent returns the first matching event, which would otherwise be
        // the earlier 1004 failure.
        events.clear();
        IdCardApi.getInstance().doubleSide("token", image, image, detectedListener);
        assertEquals("failed:1005:" + ErrorCode.REQUEST_TIMEOUT.getMessage(), awaitEvent("failed:"));
    }
}
