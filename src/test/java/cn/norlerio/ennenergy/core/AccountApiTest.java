/*
 * Calls the account methods of API directly, with no activity involved, and reads the code field
 * of each JSON answer. code() turns the callback into a plain return value by storing whichever
 * callback fires and waiting until one has.
 */
package cn.norlerio.ennenergy.core;

import static org.junit.Assert.assertEquals;

import com.android.volley.VolleyError;
import com.norlerio.net.ResponseHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.norlerio.ennenergy.AppTestBase;
import cn.norlerio.ennenergy.about.HotlineActivity;

/** A21: the account calls no screen makes reach the server stand-in and hand its answer on. */
public class AccountApiTest extends AppTestBase {

    /**
     * Lets each test pass its API call as a lambda that receives the handler built by code().
     */
    private interface Call {
        void run(ResponseHandler handler);
    }

    /** Makes the call and returns the answer's code. */
    private static int code(Call call) throws Exception {
        // A one-slot array, because the anonymous handler can only write through an effectively
        // final local; a stored VolleyError turns into its toString, which is no JSON, so new
        // JSONObject throws and the test fails with it.
        final Object[] answer = new Object[1];
        call.run(new ResponseHandler() {
            @Override
            public void onResponse(String s) {
                answer[0] = s;
            }

            @Override
            public void onErrorResponse(VolleyError e) {
                answer[0] = e;
            }
        });
        waitFor(() -> answer[0] != null);
        return new JSONObject(String.valueOf(answer[0])).getInt("code");
    }

    @Test
    public void registerVerifyResetChangeAndLogIn() throws Exception {
        final String tel = "13900000009";
        // The SMS steps come first; server.lastSmsCode reads the code sent to this number, so the
        // verify step can echo it back.
        assertEquals(200, code(h -> API.VerificationSmsFirstStepSend(tel, h)));
        assertEquals(200, code(h -> API.VerificationSmsSecondStepVerify(tel, server.lastSmsCode(tel), h)));
        assertEquals(200, code(h -> API.register(tel, "first1", "", h)));
        assertEquals(200, code(h -> API.login(tel, "first1", h)));

        assertEquals(200, code(h -> API.resetPasswordFirstStepSendMessage(tel, h)));
        assertEquals(200, code(h -> API.resetPasswordSecondStepVerify(tel, "second2", server.lastSmsCode(tel), h)));
        assertEquals(200, code(h -> API.login(tel, "second2", h)));

        // A password change that only logged in would leave the old password working.
        assertEquals(200, code(h -> API.changePassword(tel, "third3", h)));
        assertEquals(401, code(h -> API.login(tel, "second2", h)));
        assertEquals(200, code(h -> API.login(tel, "third3", h)));
    }

    @Test
    public void closingAScreenKeepsTheAnswersOfTheOthers() throws Exception {
        Robolectric.buildActivity(HotlineActivity.class).setup();
        ActivityController<HotlineActivity> second = Robolectric.buildActivity(HotlineActivity.class).setup();
        // The second screen is destroyed while the login is still in flight; the answer must still
        // reach this handler, which belongs to no screen.
        assertEquals(200, code(h -> {
            API.login("13800000001", "abc123", h);
            second.pause().stop().destroy();
        }));
    }
}
