import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private AppletHarness harness;

    @After
    public void close() {
        harness.close();
    }

    @Test
    public void startsBehindTheLicenceCheckAndLoadsTheDataset() throws Exception {
        harness = new AppletHarness("[settings]\n[nodes]\nRoot\n Child\n[links]\n[externalnodes]\n");
        STApplet applet = harness.start(400, 300);
        assertEquals("", applet.errorMessage);
        assertTrue(applet.overlayVisible);
        assertEquals("Child", ((TreeNode) applet.rootNode.childAt(0)).getTitle());
    }
}
