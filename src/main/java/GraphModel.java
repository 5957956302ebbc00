import java.awt.Point;
import java.util.Vector;

/**
 * The viewer's state: the tree and its hyperbolic layout, the focus (the map that places the
 * layout on the disk), the stretch and the selection. Disk points are drawn in the ellipse of the
 * drawing area; the model's pixel coordinates start at the top of that area.
 */
public class GraphModel extends LayoutContext {
    /** Frames of a click animation. */
    static final int FRAMES = 12;
    private static final Transform2D IDENTITY = Transform2D.fromRotation(Complex.ZERO);

    final TreeStateListener listener;
    final TreeSelectionHandler handler;
    private final StyleSheet style;
    private TreeAdapter tree;
    /** The view that shows the model's animations. */
    DisplayTree display;

    LayoutNode root;
    Transform2D focus = IDENTITY;
    /** True while a drag or an animation moves the view. */
    boolean moving = false;
    /** The nodes drawn by the last paint, in drawing order. */
    final Vector drawn = new Vector();

    private int layoutType = 0;
    private double scale = 1.0;
    double minScale = 0.25;
    double maxScale = 4.0;
    /** After a drag, the node nearest the centre is brought to the centre. */
    boolean autoLayout = false;
    Object selected = null;
    private int depth = 0;

    public GraphModel(TreeStateListener listener, TreeAdapter tree, StyleSheet style,
                      TreeSelectionHandler handler, String[] licenseData) throws LicenseException {
        if (licenseData == null) {
            throw new LicenseException(STApplet.resourceBundle.getString("corrupt_license"));
        }
        this.listener = listener;
        this.tree = tree;
        this.style = style;
        this.handler = handler;
    }

    // LayoutContext

    final TreeAccessor getTree() {
        return tree;
    }

    final boolean isTruncated(TreeItem item) {
        return false;
    }

    final void register(TreeItem item) {
    }

    final void onTruncate() {
    }

    // Layout

    public final void attach(TreeAdapter tree) {
        this.tree = tree;
        layout();
    }

    /** Lays the tree out: radial all round the root, or in the half disk of types 1 to 4. */
    private void layout() {
        Complex[] directions = {new Complex(1, 0), new Complex(0, 1), new Complex(-1, 0), new Complex(0, -1)};
        boolean half = layoutType >= 1 && layoutType <= 4;
        root = LayoutNode.buildNode(this, (TreeItem) tree.getRoot(), half ? Math.PI / 2 : Math.PI,
                                    half ? directions[layoutType - 1] : Complex.ONE);
        listener.repaintView();
    }

    /** 0 radial, 1 right, 2 bottom, 3 left, 4 top. */
    public final void setLayoutType(int type) {
        layoutType = type;
        layout();
    }

    public final int getLayoutType() {
        return layoutType;
    }

    public final TreeAdapter getLayout() {
        return tree;
    }

    public final StyleSheet getStyle() {
        return style;
    }

    // View

    public final void setScale(double scale) {
        this.scale = scale;
        listener.repaintView();
    }

    public final double getScale() {
        return scale;
    }

    public final void setMinScale(double min) {
        minScale = min;
    }

    public final void setMaxScale(double max) {
        maxScale = max;
    }

    public final void setAutoLayout(boolean on) {
        autoLayout = on;
    }

    /** Puts the root at the disk point (x, y); (0, 0) is the centre. */
    public final void moveTo(double x, double y) {
        focus = Transform2D.fromRotation(new Complex(x, y));
        listener.repaintView();
    }

    /** Selects node and the depth levels below it, and brings it to the centre. */
    public final void select(Object node, int depth, int steps) {
        selected = node;
        this.depth = depth;
        animateTo(locate(node), scale, steps);
    }

    public final int getDepth() {
        return depth;
    }

    /** Brings target to the centre in steps frames, one when steps is 0, and sets the stretch. */
    public final void animateTo(LayoutNode target, double scale, int steps) {
        this.scale = scale;
        Transform2D start = focus;
        int frames = Math.max(1, steps);
        moving = true;
        for (int i = 1; i <= frames; i++) {
            LayoutNode.runUntil(LayoutNode.createAnimation(target, start, display, i / (double) frames, this), 0);
            if (i < frames) {
                try {
                    Thread.sleep(25);
                } catch (InterruptedException e) {
                }
            }
        }
        moving = false;
        listener.repaintView();
    }

    final LayoutNode locate(Object item) {
        return ((LayoutEngine) tree).locate(item);
    }

    /** The disk point where a layout point is drawn: the focus, then the stretch. */
    final Complex toDisk(Complex z) {
        return IDENTITY.withStrength(scale).apply(focus.apply(z));
    }

    /** The disk point p before the stretch. */
    final Complex unstretch(Complex p) {
        return IDENTITY.withStrength(1 / scale).apply(p);
    }

    /** The layout point drawn at a disk point. */
    final Complex fromDisk(Complex p) {
        return focus.inverse().apply(unstretch(p));
    }

    /** The canvas pixel of a disk point. */
    final Point toPixel(Complex d) {
        return new Point((int) ((d.re + 1) * style.getWidth() / 2),
                         (int) ((d.im + 1) * style.getHeight() / 2) + style.topOffset);
    }

    /** The disk point at a pixel, kept inside the disk. */
    final Complex pointToDisk(int x, int y) {
        Complex p = new Complex(x / (style.getWidth() / 2) - 1, y / (style.getHeight() / 2) - 1);
        double r = Math.sqrt(p.norm());
        return (r > 0.999) ? p.scale(0.999 / r) : p;
    }

    /** The layout node drawn at the pixel, topmost first, or null. */
    final LayoutNode layoutAt(int x, int y) {
        for (int i = drawn.size() - 1; i >= 0; i--) {
            LayoutNode n = (LayoutNode) drawn.elementAt(i);
            if (n.getItem().getSize().contains(x, y + style.topOffset)) {
                return n;
            }
        }
        return null;
    }

    public final Object nodeAt(int x, int y) {
        LayoutNode n = layoutAt(x, y);
        return (n == null) ? null : n.getItem();
    }

    public final Object nearestNode(int x, int y) {
        return root.descend(1.0, fromDisk(pointToDisk(x, y))).getItem();
    }

    /** Where the node is drawn, in canvas pixels. */
    public final void getLocation(Object node, Point p) {
        p.setLocation(toPixel(toDisk(locate(node).getCenter())));
    }

    /** How much the disk shrinks a node at its place: 1 at the centre, 0 at the rim. */
    public final double getNodeScale(Object node) {
        return 1 - toDisk(locate(node).getCenter()).norm();
    }
}
