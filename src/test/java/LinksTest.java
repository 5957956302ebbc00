import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Point;

import netscape.javascript.JSObject;

import org.junit.After;
import org.junit.Test;

/** Links, tooltips and the page's scripts, driven with real mouse events. */
public class LinksTest {
    static final String LINKS = "[settings]\n"
        + "paintprops=1,,,,,,,1,10\n"
        + "[nodes]\n"
        + "Root,,Root tip&crlfsecond line,,,http://abs.example/root.html\n"
        + " Rel,,,,,rel.html\n"
        + " NoUrl\n"
        + "[links]\n[externalnodes]\n";
    private AppletHarness harness;

    @After
    public void close() {
        harness.close();
        JSObject.calls.removeAllElements();
    }

    private void doubleClick(Object node) throws Exception {
        Point p = harness.at(node);
        harness.click(p.x, p.y, 2);
    }

    @Test
    public void aDoubleClickOpensTheNodesLinkInTheTargetWindow() throws Exception {
        harness = new AppletHarness(LINKS);
        STApplet applet = harness.start(400, 345);
        TreeNode root = applet.rootNode;
        doubleClick(root.childAt(0));
        doubleClick(root.childAt(1));
        doubleClick(root);
        assertEquals(applet.baseUrl + "rel.html tree", harness.shown.elementAt(0));
        assertEquals(applet.baseUrl + " tree", harness.shown.elementAt(1));
        assertEquals("http://abs.example/root.html tree", harness.shown.elementAt(2));

        applet.baseUrl = "nowhere:";
        applet.selectItem(root.childAt(0));
        assertEquals(3, harness.shown.size());
        assertEquals(STApplet.resourceBundle.getString("invalid_url") + ": nowhere:rel.html",
                     harness.status.lastElement());

        // a dataset name without an extension is the window's whole name
        STApplet bare = new STApplet();
        bare.setStub(new AppletHarness(LINKS).param("dataset", "data/tree"));
        bare.readParameters();
        assertEquals("tree", bare.targetWindow);
    }

    @Test
    public void withTheScriptingLicenceClicksAndMouseOversGoToThePage() throws Exception {
        harness = new AppletHarness(LINKS);
        harness.scripting = true;
        STApplet applet = harness.param("invoke_double_click", "false").param("enable_single_click", "true")
            .param("enable_mouse_over", "true").param("content_base_url", "http://c.example/").start(400, 345);
        TreeNode rel = (TreeNode) applet.rootNode.childAt(0);
        doubleClick(rel);
        Point p = harness.at(rel);
        harness.move(p.x + 1, p.y);
        harness.move(p.x, p.y);
        Thread.sleep(1000);
        harness.settle();
        assertTrue(harness.shown.isEmpty());
        assertEquals("STsingleClick(http://c.example/rel.html\tRoot\tRel)", JSObject.calls.elementAt(0));
        assertEquals("STdoubleClick(http://c.example/rel.html\tRoot\tRel)", JSObject.calls.elementAt(1));
        assertEquals("STmouseOver(http://c.example/rel.html\tRoot\tRel)", JSObject.calls.lastElement());
    }

    @Test
    public void restingOnANodeOrAButtonShowsItsTooltipAfterTheDelay() throws Exception {
        harness = new AppletHarness(LINKS);
        STApplet applet = harness.start(400, 345);
        Point p = harness.at(applet.rootNode);
        harness.move(p.x + 1, p.y);
        harness.move(p.x, p.y);
        assertFalse(applet.tooltipThread.ready);
        Thread.sleep(1000);
        harness.settle();
        assertTrue(applet.tooltipThread.ready);
        assertEquals("Root tip&crlfsecond line", applet.tooltipThread.shownText);
        assertEquals(new Color(255, 255, 150), harness.pixel(p.x + 3, p.y + 23));
        // two lines: the box is taller than one line of the tip font
        int height = 0;
        while (harness.pixel(p.x + 3, p.y + 23 + height).equals(new Color(255, 255, 150))) {
            height++;
        }
        assertTrue(height > 20);

        Point node = harness.at(applet.rootNode.childAt(1));
        harness.move(node.x + 1, node.y);
        harness.move(node.x, node.y);
        Thread.sleep(1000);
        assertEquals("NoUrl", applet.tooltipThread.shownText);

        harness.move(5, 5);
        assertFalse(applet.tooltipThread.ready);

        TreeView view = applet.viewPanel.canvas;
        harness.move(view.itemX[0] + 5, view.itemY[0] + 5);
        harness.move(view.itemX[0] + 6, view.itemY[0] + 5);
        Thread.sleep(1000);
        assertEquals(applet.iconLabels[0], applet.tooltipThread.shownText);
        assertEquals(applet.iconLabels[0], harness.status.lastElement());
    }

    @Test
    public void theHelpIconTheLogoAndTheCreditOpenTheirPagesInANewWindow() throws Exception {
        harness = new AppletHarness(LINKS);
        harness.param("help_url", "http://help.example/").start(400, 345);
        harness.click(STApplet.helpX + 5, STApplet.helpY + 5, 1);
        harness.click(STApplet.logoX + 5, STApplet.logoY + 5, 1);
        harness.click(STApplet.companyX + STApplet.companyWidth * 3 / 4, STApplet.companyY + 5, 1);
        assertEquals("http://help.example/ new", harness.shown.elementAt(0));
        assertEquals("http://www.northwind-labs.example new", harness.shown.elementAt(1));
        assertEquals("http://www.northwind-labs.example/products/viewer/index.html new", harness.shown.elementAt(2));
    }
}
