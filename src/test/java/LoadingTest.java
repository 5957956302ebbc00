/*
 * Checks that a text dataset, plain or gzip-compressed, fills both the model and the style sheet
 * once AppletHarness starts the applet. It also checks that a missing or malformed dataset leaves
 * the applet with an error and no tree. The last two tests drive TreeNode and TreeAdapter
 * directly, without an applet. Each applet test builds a harness, and the shared field lets the
 * @After method close it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Font;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Test;

/** Datasets loaded through GraphLoader and LoadThread as the applet joins them; the node model. */
public class LoadingTest {
    /**
     * The dataset has four sections. Node depth comes from leading spaces, "&comma" becomes a
     * literal comma, and the blank line is skipped. Node indices count the remaining node lines
     * from 0: Root 0, the first child 1, Grandchild 2, Child two 3, Loose 4. So link "3,2,…" gives
     * Grandchild a second parent, and the external-node row addresses Grandchild.
     */
    static final String DATASET = "[settings]\n"
        + "layoutprops=1.5,1,3,0.5,3\n"
        + "paintprops=40B,ff0000,1,1,1,1,1,1,10,00ff00,0000ff,00ffff,ffee00\n"
        + "defaultprops=111111,222222,333333,4,444444\n"
        + "caption=My caption\n"
        + "captionfont=Serif,10,1,1\n"
        + "textfont=Dialog,8,1,0\n"
        + "colormap=ff0000,00ff00,0000ff,zz,ffffff\n"
        + "basecontenturl=http://content.example/\n"
        + "[nodes]\n"
        + "Root,Root info,Root tip,0,1.5,root.html,_top,1,2,Root note,rkey,3,root.gif,rtag\n"
        + " Child&comma one,Sub,,,,http://abs.example/c1.html\n"
        + "\n"
        + "  Grandchild,,,,,,,,,Described\n"
        + " Child two\n"
        + "Loose\n"
        + "[links]\n"
        + "3,2,1,tagged\n"
        + "0,4\n"
        + "[externalnodes]\n"
        + "2,http://ext.example/,22\n";

    private AppletHarness harness;

    @After
    public void close() {
        // The two tree-only tests never create a harness, so it is still null when this runs.
        if (harness != null) {
            harness.close();
        }
    }

    /**
     * Renders a subtree as nested titles: a node's title, then its children's renderings in
     * parentheses, separated by spaces. For example, Root with children A and B gives "Root(A B)".
     * This one string checks both the shape and the order.
     */
    private static String titles(BasicNode n) {
        StringBuffer sb = new StringBuffer(n.getTitle());
        if (n.numChildren() > 0) {
            sb.append('(');
            for (int i = 0; i < n.numChildren(); i++) {
                sb.append(i == 0 ? "" : " ").append(titles((BasicNode) n.childAt(i)));
            }
            sb.append(')');
        }
        return sb.toString();
    }

    @Test
    public void settingsReachTheModelAndTheStyleSheet() throws Exception {
        harness = new AppletHarness(DATASET);
        STApplet applet = harness.start(500, 400);
        GraphModel model = applet.treeCore;
        StyleSheet style = applet.styleSheet;
        // These assertions show how the five layoutprops values land: 1.5 becomes the scale, 1
        // becomes the layout type, 0.5 and 3 become the scale bounds. The middle value turns on
        // auto layout and sets the direction icon to 7.
        assertEquals(1.5, model.getScale(), 0);
        assertTrue(model.autoLayout);
        assertEquals(1, model.getLayoutType());
        assertEquals(7, STApplet.directionIconIndex);
        assertEquals(0.5, model.minScale, 0);
        assertEquals(3.0, model.maxScale, 0);
        assertTrue(style.getFlag(0) && style.getFlag(1) && !style.getFlag(2) && style.getFlag(3) && style.getFlag(7));
        assertEquals(Color.red, style.edgeColor);
        assertEquals(1, style.edgeType);
        assertEquals(1, style.getLabelMode());
        assertEquals(1, style.labelPosition);
        assertTrue(style.expandable);
        // The copy of Grandchild under Child two, added by the link, is hidden, while the original
        // under the first child is the one laid out.
        assertTrue(style.isHidden(applet.rootNode.childAt(1).childAt(0)));
        assertEquals(2, style.getNodeStyle());
        assertEquals(10, style.getNodeSize());
        assertEquals(10, STApplet.nodeSpacing);
        assertEquals(new Color(0x00ff00), style.selectionColor);
        assertEquals(new Color(0x0000ff), style.hoverColor);
        assertEquals(new Color(0x00ffff), style.textColor);
        assertEquals(new Color(0x111111), style.nodeColor);
        assertEquals(new Color(0x222222), style.defaultColor);
        assertEquals(new Color(0x333333), style.labelColor);
        assertEquals(new Color(0x444444), style.borderColor);
        assertEquals("My caption", style.caption);
        // Both fonts come out at 1.5 times their dataset sizes (10 becomes 15, 8 becomes 12). The
        // style flag 1,1 gives bold plus italic, and 1,0 gives bold only.
        assertEquals(new Font("Serif", Font.BOLD | Font.ITALIC, 15), style.captionFont);
        assertEquals(new Font("Dialog", Font.BOLD, 12), applet.viewPanel.canvas.getFont());
        assertEquals(12, STApplet.fontSize);
        // after loading
        assertEquals(new Color(0xffee00), applet.getBackground());
        assertTrue(style.isPartVisible(1));
        assertEquals(applet.thumbnailOnLabel, applet.iconLabels[2]);
        // No content_base_url parameter is given, so the dataset's basecontenturl setting is used.
        assertEquals("http://content.example/", applet.contentBaseUrl);
        assertEquals(applet.rootNode, model.selected);
    }

    @Test
    public void nodesLinksAndExternalNodesBuildTheTree() throws Exception {
        harness = new AppletHarness(DATASET);
        STApplet applet = harness.start(500, 400);
        TreeNode root = applet.rootNode;
        // In the expected string, the comma restored from "&comma" is the one inside "Child, one".
        // Grandchild shows under both parents because of the link. Loose, though unindented, is
        // Root's last child, matching the "0,4" link from Root.
        assertEquals("Root(Child, one(Grandchild) Child two(Grandchild) Loose)", titles(root));
        assertEquals("Root info", root.getSubtitle());
        assertEquals("Root tip", root.getTooltip());
        assertEquals("Root note", root.getNote());
        assertEquals("root.html", root.getLink(0));
        assertEquals("root.gif", root.getImageName());
        assertEquals(Color.red, root.content.highlightColor);
        assertEquals(Color.green, root.content.outlineColor);
        assertEquals(Color.blue, root.content.fillColor);
        assertEquals(Color.white, root.content.color);
        assertEquals("rtag", root.content.tag);
        assertEquals(1.5f, root.content.value, 0);

        TreeNode grandchild = (TreeNode) root.childAt(0).childAt(0);
        BasicNode copy = (BasicNode) root.childAt(1).childAt(0);
        // The node reached through the second parent is a distinct instance that compares equal to
        // the original. Only the link's copy carries the edge colour (colormap index 1, green) and
        // is inactive in the layout.
        assertEquals(grandchild, copy);
        assertFalse(copy.isPrimary());
        assertEquals(Color.green, copy.getEdge().getColor());
        assertNull(grandchild.getEdge().getColor());
        assertEquals("tagged", grandchild.content.tag);
        // Grandchild's tooltip column is empty; the text asserted here is from its tenth column,
        // the same column that holds Root's note.
        assertEquals("Described", grandchild.getTooltip());
        assertFalse(applet.treeCore.locate(copy).isActive());

        // The [externalnodes] row for index 2 sets this link and a nodeType of 1.
        assertEquals("http://ext.example/", grandchild.getLink(0));
        assertEquals(1, grandchild.content.nodeType);
    }

    @Test
    public void aGzipDatasetLoadsTheSameAsAPlainOne() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GZIPOutputStream zip = new GZIPOutputStream(bytes);
        zip.write(DATASET.getBytes("UTF-8"));
        zip.close();
        // The harness gets an empty dataset, and the dataset parameter points at the compressed
        // file instead. An empty errorMessage shows the stream was unpacked and parsed without a
        // failure.
        harness = new AppletHarness("");
        harness.write("tree.gz", bytes.toByteArray());
        STApplet applet = harness.param("dataset", "tree.gz").start(500, 400);
        assertEquals("", applet.errorMessage);
        assertEquals("Root(Child, one(Grandchild) Child two(Grandchild) Loose)", titles(applet.rootNode));
        assertEquals("My caption", applet.styleSheet.caption);
    }

    @Test
    public void aMissingOrMalformedDatasetShowsTheBadDatasetMessageAndNoTree() throws Exception {
        // The first name is never written to the harness directory. The second is run against the
        // harness's dataset, which has neither a [links] nor an [externalnodes] section.
        String[] datasets = {"missing.txt", "tree.txt"};
        for (int i = 0; i < datasets.length; i++) {
            harness = new AppletHarness("[settings]\n[nodes]\nRoot\n Child\n");
            STApplet applet = harness.param("dataset", datasets[i]).start(500, 400);
            assertTrue(applet.paintingSuspended);
            // The message is the applet's base URL plus the dataset name plus the localized
            // suffix. No layout engine is created and the canvas stays hidden.
            assertEquals(applet.baseUrl + datasets[i] + STApplet.resourceBundle.getString("bad_dataset"),
                         applet.errorMessage);
            assertNull(applet.layoutEngine);
            assertFalse(applet.viewPanel.canvas.isVisible());
            // Each pass builds its own harness, so the previous one is closed before the next
            // assignment.
            harness.close();
        }
    }

    @Test
    public void showThumbnailFalseTurnsThumbnailsOffAndAGivenContentBaseStays() throws Exception {
        harness = new AppletHarness(DATASET);
        // The show_thumbnail parameter switches the thumbnail part off despite the dataset's
        // settings. An explicit content_base_url takes precedence over the dataset's
        // basecontenturl.
        STApplet applet = harness.param("show_thumbnail", "false")
                                 .param("content_base_url", "http://mine.example/").start(500, 400);
        assertFalse(applet.styleSheet.isPartVisible(1));
        assertEquals(2, STApplet.thumbnailIconIndex);
        assertEquals(applet.thumbnailOffLabel, applet.iconLabels[2]);
        assertEquals("http://mine.example/", applet.contentBaseUrl);
    }

    @Test
    public void treeNodeLinksMoveAndFindItems() {
        TreeNode root = new TreeNode("R", null, null, null, true);
        TreeNode a = new TreeNode("A", null, null, null);
        TreeNode b = new TreeNode("B", null, null, null);
        TreeNode c = new TreeNode("C", null, null, null);
        // Inserting B at index 0 pushes A to index 1. For A, index 5 is past its child count, yet
        // C is still added.
        assertTrue(root.addChildAt(a, 0));
        assertTrue(root.addChildAt(b, 0));
        assertTrue(a.addChildAt(c, 5));
        // Both calls fail because they would make a cycle: C would become the parent of its own
        // ancestor, or A of itself.
        assertFalse(c.addChildAt(root, 0));
        assertFalse(a.addChildAt(a, 0));
        assertSame(b, root.childAt(0));
        assertSame(root, a.owner);

        // a second parent: C stays under A and gets a copy under B
        assertTrue(b.insertChild(c, 0));
        BasicNode copy = (BasicNode) b.childAt(0);
        assertEquals(c, copy);
        // findItem returns the instance that sits under the given parent: the original under A,
        // the copy under B, and null for a node that is not a parent.
        assertSame(c, c.findItem(a));
        assertSame(copy, c.findItem(b));
        assertNull(c.findItem(root));
        assertEquals(2, c.parentCount());
        assertSame(b, ((TreeNode) copy).getParentItem());

        // moving B to the front makes the copy under B the one laid out
        assertTrue(c.moveParent(b, null));
        assertSame(b, c.getParentNode());
        assertTrue(((TreeNode) copy).isPrimary());
        assertFalse(c.isPrimary());
        // B is already at the front, so moving it before A succeeds and leaves B as the layout
        // parent. Root was never a parent of C, so moving it fails.
        assertTrue(c.moveParent(b, a));
        assertSame(b, c.getParentNode());
        assertFalse(c.moveParent(root, null));

        // the fencepost: no instance has a first parent, only the one it was put on is laid out
        assertTrue(c.moveParent(null, null));
        assertNull(c.getParentNode());
        // The null entry counts as a third parent slot: A, B and null. The original C becomes the
        // laid-out instance again.
        assertEquals(3, c.parentCount());
        assertTrue(c.isPrimary());
        assertFalse(((TreeNode) copy).isPrimary());
        TreeNode e = new TreeNode("E", null, null, null);
        assertTrue(c.addChildAt(e, 0));
        assertSame(c, e.getParentItem());

        // a parentless node is attached by insertChild as a plain child
        TreeNode d = new TreeNode("D", null, null, null);
        // D has no parents yet, so no copy is made; the call adds D directly and its parent count
        // becomes 1.
        assertTrue(a.insertChild(d, 0));
        assertSame(a, d.getParentNode());
        assertEquals(1, d.parentCount());
    }

    @Test
    public void treeAdapterSurrogatesSiblingsAndRoots() {
        TreeAdapter tree = new TreeAdapter();
        BasicNode root = (BasicNode) tree.getRoot();
        BasicNode a = new BasicNode("A", null, null, null);
        BasicNode b = new BasicNode("B", null, null, null);
        root.addChildAt(a, 0);
        root.addChildAt(b, 1);
        // getNextSibling returns null for the last child, and also for a node that is not a child
        // of the given parent.
        assertSame(b, tree.getNextSibling(root, a));
        assertNull(tree.getNextSibling(root, b));
        assertNull(tree.getNextSibling(root, root));

        // Neither the root nor a plain node with no estimated children may take a surrogate, so
        // both calls must throw.
        try {
            tree.addSurrogate(root, 3, true, "x");
            fail();
        } catch (IllegalArgumentException e) {
        }
        try {
            tree.addSurrogate(a, 3, true, "x");
            fail();
        } catch (IllegalArgumentException e) {
        }
        BasicNode estimated = new BasicNode("E", null, null, null) {
            public int estimatedChildCount() {
                return 4;
            }
        };
        // The node becomes fixed only once surrogates have been added with both boolean values for
        // its estimated count of 4.
        assertFalse(tree.isFixed(estimated));
        tree.addSurrogate(estimated, 4, true, "src");
        tree.addSurrogate(estimated, 4, false, "src");
        assertTrue(tree.isFixed(estimated));

        UpdateSource first = new UpdateSource() {
        };
        UpdateSource second = new UpdateSource() {
        };
        // addRoot ignores null and puts the newest source first, so two sources remain with the
        // second at index 0.
        tree.addRoot(first);
        tree.addRoot(null);
        tree.addRoot(second);
        assertEquals(2, tree.roots.size());
        assertSame(second, tree.roots.elementAt(0));
    }

    /**
     * Throws an AssertionError, so the test fails if the expected exception was not raised.
     */
    private static void fail() {
        throw new AssertionError("expected an IllegalArgumentException");
    }
}
