/*
 * Checks that init with no licence file sets the error state and the localized message, and
 * creates no model or view panel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void withoutTheLicenceFileInitShowsTheLicenceMessageAndBuildsNothing() throws Exception {
        AppletHarness harness = new AppletHarness("[settings]\n[nodes]\nRoot\n[links]\n[externalnodes]\n");
        // The applet is attached and initialized by hand; start is never called, so only init's
        // outcome is checked.
        STApplet applet = harness.applet = new STApplet();
        applet.setStub(harness);
        applet.init();
        assertTrue(applet.errorState);
        assertEquals(STApplet.resourceBundle.getString("corrupt_license") + " Please contact Example Software, Inc.",
                     applet.errorMessage);
        assertNull(applet.treeCore);
        assertNull(applet.viewPanel);
    }
}
