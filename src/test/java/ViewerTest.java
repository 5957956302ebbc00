/*
 * Exercises drawing and interaction through the applet's own canvas by reading pixels and sending
 * mouse events through AppletHarness. Each test starts the VIEW dataset at 400 by 345, optionally
 * with parameters and a background image written as bg.png. Node positions come from harness.at
 * and are compared with a 2-pixel tolerance. The animation test counts frames by wrapping the
 * model's display, and the standalone test paints with a chosen clip on the event thread.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/** The viewer, driven through the applet's own canvas with real mouse events. */
public class ViewerTest {
    /**
     * In the expected colours, edges are red, the selected root is blue, the hovered node is
     * green, labels are black and the background is white. Unselected nodes are grey, highlighted
     * nodes are yellow, and the "0,2,0" link from Root to A1 uses colormap entry 0, cyan.
     */
    static final String VIEW = "[settings]\n"
        + "paintprops=1,ff0000,0,0,0,0,0,1,10,0000ff,00ff00,000000,ffffff\n"
        + "defaultprops=888888,ffff00,000000,,000000\n"
        + "colormap=00ffff\n"
        + "[nodes]\nRoot\n A\n  A1\n B\n[links]\n0,2,0\n[externalnodes]\n";
    static final Color GREY = new Color(0x888888);
    private AppletHarness harness;
    /**
     * Counts showTransformation calls made through the wrapping display in the animation test.
     */
    private int frames;

    @After
    public void close() {
        harness.close();
    }

    private STApplet start(String[] params, byte[] background) throws Exception {
        harness = new AppletHarness(VIEW);
        // Parameters come as name, value pairs, so the array length must be even.
        for (int i = 0; i < params.length; i += 2) {
            harness.param(params[i], params[i + 1]);
        }
        if (background != null) {
            harness.write("bg.png", background);
        }
        return harness.start(400, 345);
    }

    /** A red square, as PNG. */
    private static byte[] redPng(int size) throws Exception {
        BufferedImage red = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Graphics g = red.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, size, size);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(red, "png", png);
        return png.toByteArray();
    }

    /** Paints the applet with the clip a host would give, on the event thread, and the view's new size. */
    private static java.awt.Dimension paintClipped(final STApplet applet, final int width, final int height)
            throws Exception {
        // The one-element array carries the panel size out of the Runnable, because anonymous
        // classes can only capture final locals.
        final java.awt.Dimension[] size = new java.awt.Dimension[1];
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                Graphics g = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB).getGraphics();
                g.setClip(0, 0, width, height);
                applet.paint(g);
                size[0] = applet.viewPanel.getSize();
            }
        });
        return size[0];
    }

    private static Point middle(Point a, Point b) {
        return new Point((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    private void assertAt(int x, int y, Point p) {
        // A tolerance of 2 pixels absorbs rounding in the layout's coordinates.
        assertEquals(x, p.x, 2);
        assertEquals(y, p.y, 2);
    }

    @Test
    public void drawsTheTreeWithItsEdgeAndNodeColours() throws Exception {
        STApplet applet = start(new String[0], null);
        TreeNode root = applet.rootNode;
        TreeNode a = (TreeNode) root.childAt(0);
        TreeNode b = (TreeNode) root.childAt(1);
        Point r = harness.at(root);
        // With the button panel at the bottom, the root sits at (200, 150) and is drawn in the
        // selection colour.
        assertAt(200, 150, r);
        assertEquals(Color.blue, harness.pixel(r.x, r.y));
        assertEquals(GREY, harness.pixel(harness.at(b).x, harness.at(b).y));
        Point edge = middle(r, harness.at(b));
        assertEquals(Color.red, harness.pixel(edge.x, edge.y));
        // Root's third child is the link's copy of A1, so the midpoint between the two nodes lies
        // on the cyan link edge.
        Point link = middle(r, harness.at(root.childAt(2)));
        assertEquals(Color.cyan, harness.pixel(link.x, link.y));
        // the label under B
        boolean black = false;
        // Looks for any black label pixel in a band 10 to 25 pixels below B and 4 pixels to each
        // side of it.
        for (int y = harness.at(b).y + 10; y < harness.at(b).y + 25; y++) {
            for (int x = harness.at(b).x - 4; x < harness.at(b).x + 4; x++) {
                black |= harness.pixel(x, y).equals(Color.black);
            }
        }
        assertTrue(black);

        // Marking B as filtered and refreshing repaints it yellow; moving the mouse over A
        // repaints A in the hover colour.
        applet.styleSheet.addFilteredNode(b);
        applet.viewPanel.canvas.refresh();
        assertEquals(Color.yellow, harness.pixel(harness.at(b).x, harness.at(b).y));
        harness.move(harness.at(a).x, harness.at(a).y);
        assertEquals(Color.green, harness.pixel(harness.at(a).x, harness.at(a).y));
    }

    @Test
    public void paintOverlayDrawsTheBackgroundAndTheButtonPanel() throws Exception {
        byte[] png = redPng(20);
        Color panel = new Color(204, 204, 204);

        // The "se" layout puts the red image in the bottom-right corner. The grey panel runs along
        // the bottom, and its first item's top is at y 319.
        STApplet applet = start(new String[] {"background_image", "bg.png", "back_img_layout", "se"}, png);
        assertEquals(Color.red, harness.pixel(390, 300));
        assertEquals(panel, harness.pixel(250, 340));
        assertEquals(319, applet.viewPanel.canvas.itemY[0]);
        assertEquals(new Color(0xe6e6e6), harness.pixel(10, 325));
        close();

        // When the panel is on top, the first item is at y 5 and the root moves down from 150 to
        // 187.
        applet = start(new String[] {"display_panel", "top"}, null);
        assertEquals(panel, harness.pixel(250, 20));
        assertEquals(5, applet.viewPanel.canvas.itemY[0]);
        assertAt(200, 187, harness.at(applet.rootNode));
        close();

        // With the panel set to none, the first item's x is -30 and the search field is hidden, so
        // the bottom strip stays white. The image is placed by the 0.75 and 0.1 fractions, so red
        // shows at (310, 40).
        applet = start(new String[] {"display_panel", "none", "background_image", "bg.png",
                                     "background_image_X", "0.75", "background_image_Y", "0.1"}, png);
        assertEquals(-30, applet.viewPanel.canvas.itemX[0]);
        assertFalse(applet.searchField.isVisible());
        assertEquals(Color.white, harness.pixel(100, 335));
        assertEquals(Color.red, harness.pixel(310, 40));
    }

    @Test
    public void nodeImagesAndThumbnailsComeFromTheImageBaseUrl() throws Exception {
        byte[] png = redPng(16);
        harness = new AppletHarness("[settings]\npaintprops=B,,,,,,,1,4\n[nodes]\n"
                                    + "Root,,,,,,,,,,,,red.png\n Child\n[links]\n[externalnodes]\n");
        // Image names resolve against the image_base_url directory. The sleep gives the image time
        // to load before redraw, and then red appears inside the node and 16 pixels above it.
        new java.io.File(harness.dir, "img").mkdir();
        harness.write("img/red.png", png);
        STApplet applet = harness.param("image_base_url", "img").start(400, 345);
        Thread.sleep(500);
        applet.viewPanel.canvas.redraw();
        Point r = harness.at(applet.rootNode);
        assertEquals(Color.red, harness.pixel(r.x + 6, r.y + 6));
        assertEquals(Color.red, harness.pixel(r.x, r.y - 16));
    }

    @Test
    public void aDragMovesTheFocusAndAClickBringsANodeToTheCentre() throws Exception {
        STApplet applet = start(new String[0], null);
        final BasePanel canvas = applet.viewPanel.canvas;
        // The wrapper counts each frame and still forwards it to the canvas, so the view moves as
        // usual.
        applet.treeCore.display = new DisplayTree() {
            public void showTransformation(Transformation t) {
                frames++;
                canvas.showTransformation(t);
            }
        };
        TreeNode root = applet.rootNode;
        Point r = harness.at(root);
        // A drag moves the view by the mouse offset, taking the root from (200, 150) to (260,
        // 180). Clicking B then brings it to the centre over GraphModel.FRAMES frames.
        harness.drag(r.x, r.y, r.x + 60, r.y + 30);
        assertAt(260, 180, harness.at(root));
        Point b = harness.at(root.childAt(1));
        harness.click(b.x, b.y, 1);
        assertAt(200, 150, harness.at(root.childAt(1)));
        assertEquals(GraphModel.FRAMES, frames);

        // With animation off, the same recentering takes a single frame.
        applet.styleSheet.setAnimationEnabled(false);
        frames = 0;
        Point a = harness.at(root.childAt(0));
        harness.click(a.x, a.y, 1);
        assertAt(200, 150, harness.at(root.childAt(0)));
        assertEquals(1, frames);

        // Button 0 puts the root back in the centre.
        harness.button(0, true);
        assertAt(200, 150, harness.at(root));
    }

    @Test
    public void withoutMoveToCenterAndWithTheScriptingLicenceAClickLeavesTheView() throws Exception {
        harness = new AppletHarness(VIEW);
        harness.scripting = true;
        // With move_to_center off and scripting enabled, clicking a node does not move the view.
        STApplet applet = harness.param("move_to_center", "false").start(400, 345);
        Point b = harness.at(applet.rootNode.childAt(1));
        harness.click(b.x, b.y, 1);
        assertAt(b.x, b.y, harness.at(applet.rootNode.childAt(1)));
    }

    @Test
    public void theButtonsStretchReLayOutResizeTextAndToggleLabelsAndThumbnails() throws Exception {
        STApplet applet = start(new String[] {"stretch_button", "true", "thumbnail_button", "true",
            "layout_button", "true", "textsize_button", "true", "textmode_button", "true"}, null);
        GraphModel model = applet.treeCore;
        // From the starting scale, one press of the stretch button gives 1.5. From 3.5 a press
        // reaches 4.0, and shrinking from 0.3 gives 0.25.
        harness.button(1, true);
        assertEquals(1.5, model.getScale(), 1e-9);
        model.setScale(3.5);
        harness.button(1, true);
        assertEquals(4.0, model.getScale(), 1e-9);
        model.setScale(0.3);
        harness.button(1, false);
        assertEquals(0.25, model.getScale(), 1e-9);

        Complex before = model.locate(applet.rootNode.childAt(0)).getCenter();
        StringBuffer cycle = new StringBuffer();
        // Each press of the layout button reports the layout type followed by the direction icon
        // index: 3/6, 1/7, 4/8, 2/9 and then 0/3. The root's child gets a new centre object, so
        // the layout was redone.
        for (int i = 0; i < 5; i++) {
            harness.button(3, true);
            cycle.append(model.getLayoutType()).append(STApplet.directionIconIndex).append(' ');
        }
        assertEquals("36 17 48 29 03 ", cycle.toString());
        assertNotSame(before, model.locate(applet.rootNode.childAt(0)).getCenter());

        // The text-size button moves the font between 12 and 13. At 50 it does not grow and at 4
        // it does not shrink.
        harness.button(4, true);
        assertEquals(13, applet.viewPanel.canvas.getFont().getSize());
        harness.button(4, false);
        assertEquals(12, STApplet.fontSize);
        STApplet.fontSize = 50;
        harness.button(4, true);
        assertEquals(50, STApplet.fontSize);
        STApplet.fontSize = 4;
        harness.button(4, false);
        assertEquals(4, STApplet.fontSize);

        assertEquals(5, STApplet.labelLengthIconIndex);
        // The label button switches the icon between 5 and 11. In label mode 1 a subtitle is cut
        // to 13 characters: "a subtitle lo".
        harness.button(5, true);
        assertEquals(11, STApplet.labelLengthIconIndex);
        assertEquals(applet.toggleLongLabel, applet.iconLabels[5]);
        applet.styleSheet.setLabelMode(1);
        harness.button(5, true);
        assertEquals(5, STApplet.labelLengthIconIndex);
        TreeNode node = new TreeNode("t", null, null, null);
        node.setSubtitle("a subtitle longer than thirteen");
        assertEquals("a subtitle lo", applet.styleSheet.labelOf(node));

        assertFalse(applet.styleSheet.isPartVisible(1));
        // The thumbnail button turns the thumbnail part on, shows icon 10 and updates the label.
        harness.button(2, true);
        assertTrue(applet.styleSheet.isPartVisible(1));
        assertEquals(10, STApplet.thumbnailIconIndex);
        assertEquals(applet.thumbnailOnLabel, applet.iconLabels[2]);
    }

    @Test
    public void standaloneTakesTheViewSizeFromThePaintClipAndTheThreadsFollowTheApplet() throws Exception {
        String os = System.getProperty("os.name");
        // A Windows os.name makes the applet start as standalone; the finally block restores the
        // real value even if start fails.
        System.setProperty("os.name", "Windows 10");
        STApplet applet;
        try {
            applet = start(new String[0], null);
        } finally {
            System.setProperty("os.name", os);
        }
        assertTrue(applet.standalone);
        // The view takes its size from the paint clip: 300 by 200 is kept, while 30 by 1500 comes
        // back as 60 by 1200.
        assertEquals(new java.awt.Dimension(300, 200), paintClipped(applet, 300, 200));
        assertEquals(new java.awt.Dimension(60, 1200), paintClipped(applet, 30, 1500));

        DelayedRepaintThread repaint = applet.tooltipThread;
        assertTrue(repaint.isAlive());
        // Calling stop and then start keeps the same repaint thread; only destroy ends it, and
        // join waits up to 2 seconds for that.
        applet.stop();
        applet.start();
        assertSame(repaint, applet.tooltipThread);
        applet.destroy();
        repaint.join(2000);
        assertFalse(repaint.isAlive());
    }
}
