/*
 * Drives the applet's search through real key presses, through the search-mode button (button 12)
 * and through the page calls STsetSpot and STclearSpot. Results are read back from the style
 * sheet's filtered set, and in some tests from screen pixels. Each test starts a fresh applet at
 * 400 by 345 from the small SEARCH dataset, and the @After method closes it.
 */
import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import org.junit.After;
import org.junit.Test;

/** The search field, the search-mode button and the page's spot calls. */
public class SearchTest {
    /**
     * "zeta" appears in no title, only in Root's note and Gamma's subtitle. Root's link contains
     * "root.h". The mode tests depend on these differences.
     */
    static final String SEARCH = "[settings]\n"
        + "paintprops=1,,,,,,,1,10\n"
        + "[nodes]\n"
        + "Root,Alpha sub,,,,root.html,,,,note zeta\n"
        + " Beta\n"
        + " Gamma,Zeta sub,,,,gamma.html\n"
        + "[links]\n[externalnodes]\n";
    private AppletHarness harness;
    private STApplet applet;

    @After
    public void close() {
        harness.close();
    }

    private STApplet start() throws Exception {
        harness = new AppletHarness(SEARCH);
        return applet = harness.start(400, 345);
    }

    /** The titles of the highlighted nodes, in tree order. */
    private String highlighted() {
        StringBuffer sb = new StringBuffer();
        // The node order here (Root, Beta, Gamma) fixes the order of titles in the returned
        // string.
        TreeNode[] nodes = {applet.rootNode, (TreeNode) applet.rootNode.childAt(0), (TreeNode) applet.rootNode.childAt(1)};
        for (int i = 0; i < nodes.length; i++) {
            if (applet.styleSheet.isFiltered(nodes[i])) {
                sb.append(nodes[i].getTitle()).append(' ');
            }
        }
        return sb.toString();
    }

    /** Starts the applet and types into its search field. */
    private void search(String keys) throws Exception {
        start();
        // The click focuses the search field, so the following key presses reach it.
        harness.click(STApplet.searchFieldX + 10, STApplet.searchFieldY + 8, 1);
        type(keys);
    }

    private void type(String keys) throws Exception {
        for (int i = 0; i < keys.length(); i++) {
            // A backspace character maps to the backspace key; settle waits for the typed events
            // to be handled before any assertion.
            int code = (keys.charAt(i) == '\b') ? KeyEvent.VK_BACK_SPACE : KeyEvent.getExtendedKeyCodeForChar(keys.charAt(i));
            harness.robot.keyPress(code);
            harness.robot.keyRelease(code);
        }
        harness.settle();
    }

    @Test
    public void typingInTheSearchFieldHighlightsMatchingTitlesIgnoringCase() throws Exception {
        // The search is case-insensitive and matches substrings: "GA" matches Gamma only. The
        // matched node is painted yellow, and two backspaces empty the field, which clears the
        // highlight and repaints the node white.
        search("GA");
        assertEquals("Gamma ", highlighted());
        Point gamma = harness.at(applet.rootNode.childAt(1));
        assertEquals(Color.yellow, harness.pixel(gamma.x, gamma.y));
        type("\b\b");
        assertEquals("", highlighted());
        assertEquals(Color.white, harness.pixel(gamma.x, gamma.y));
    }

    @Test
    public void theModeButtonCyclesTitleAllAndUrlAndSearchesAgain() throws Exception {
        search("zeta");
        assertEquals("", highlighted());
        // Each press advances spotMode by one, modulo 3, and the search reruns. In all-text mode
        // "zeta" matches Root's note and Gamma's subtitle; URL mode and title mode find nothing.
        String[] status = {"search_all_text", "search_contentURL", "search_text"};
        String[] found = {"Root Gamma ", "", ""};
        for (int i = 0; i < 3; i++) {
            harness.button(12, true);
            assertEquals((i + 1) % 3, applet.spotMode);
            assertEquals(STApplet.resourceBundle.getString(status[i]), harness.status.lastElement());
            assertEquals(STApplet.resourceBundle.getString(status[i]), applet.tooltipThread.shownText);
            assertEquals(found[i], highlighted());
        }
    }

    @Test
    public void thePagesSpotCallsHighlightAnyNameInTheirModeAndClear() throws Exception {
        start();
        // The spot string holds several comma-separated names. In "t" mode each name matches
        // titles case-insensitively as a substring, so "BETA" and "gam" mark Beta and Gamma.
        applet.STsetSpot("BETA,gam", "t");
        Toolkit.getDefaultToolkit().sync();
        Point beta = harness.at(applet.rootNode.childAt(0));
        assertEquals(Color.yellow, harness.pixel(beta.x, beta.y));
        assertEquals("Beta Gamma ", highlighted());
        applet.STsetSpot("root.h", "u");
        assertEquals("Root ", highlighted());
        applet.STsetSpot("zeta", "a");
        assertEquals("", highlighted());
        // After the label mode is switched to 1, the title search matches Gamma through its
        // subtitle "Zeta sub".
        applet.styleSheet.setLabelMode(1);
        applet.STsetSpot("zeta", "t");
        assertEquals("Gamma ", highlighted());
        applet.STclearSpot();
        assertEquals("", highlighted());
    }
}
