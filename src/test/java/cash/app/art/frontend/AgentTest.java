/*
 * Checks Agent's two helpers on a context prepared by Host: convert must change its input and
 * unconvert must give the original back. Requests to a host that cannot be reached must yield a
 * failure reply from postRequest and an empty string from the static getCall, never null or an
 * exception.
 */
package cash.app.art.frontend;

import android.content.Context;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubs.host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class AgentTest {
    private Agent mAgent;

    @Before
    public void setUp() {
        Context context = RuntimeEnvironment.getApplication();
        // Host is set up on the same application context that the Agent is then built with.
        Host.setUp(context);
        mAgent = new Agent(context);
    }

    @Test
    public void convertedValueComesBackUnconverted() {
        String converted = mAgent.convert("1250");
        assertNotEquals("1250", converted);
        assertEquals("1250", mAgent.unconvert(converted));
    }

    @Test
    public void unreachableServerGivesAFailureReplyNotNull() throws Exception {
        // The reply is parsed as JSON before anything is asserted, so a null or non-JSON return
        // fails the test here. The .invalid domain never resolves, so this always takes the
        // failure path.
        JSONObject reply = new JSONObject(mAgent.postRequest("https://unknown.invalid/app/scripts/profile.php", new HashMap<String, String>()));
        assertFalse(reply.getBoolean("success"));
        assertEquals("", Agent.getCall("https://unknown.invalid/app/data/news-c3.json"));
    }
}
