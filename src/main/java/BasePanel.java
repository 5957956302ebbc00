/*
 * Paints the model's laid-out tree into an off-screen image the size of the canvas, then copies
 * that image to the screen, and turns mouse input into changes of the model's focus. The
 * constructor registers the panel as the model's display, so each frame of an animation reaches
 * showTransformation, which sets the focus and paints at once. Each paint refills the model's
 * drawn list and writes each node's pixel box into its SizeInfo; later hover and click hit tests
 * read those boxes, so they reflect the last paint. A press saves the disk point and the focus, a
 * drag pivots from that saved state, and a release either ends the drag or handles a click.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Draws the model's tree in the ellipse of the drawing area and moves it with the mouse: a drag
 * moves the focus, a click brings a node to the centre and a double click selects it.
 */
public class BasePanel extends Canvas implements MouseListener, MouseMotionListener, DisplayTree {
    private final GraphModel model;
    private final StyleSheet style;
    /** 0: a drag moves the focus; any other mode leaves drags alone. */
    private int mode = 0;
    private boolean interactive = false;
    private boolean dragged = false;
    private Complex pressPoint = null;
    private Transform2D pressFocus;
    private LayoutNode hover = null;
    /** The node of the last click; the first click of a double click may have moved it away. */
    private LayoutNode clicked = null;
    private Image buffer = null;

    public BasePanel(GraphModel model) {
        this.model = model;
        this.style = model.getStyle();
        // animateTo hands this display to every animation frame, so the model's animations paint
        // here.
        model.display = this;
        setFont(new Font("Helvetica", Font.PLAIN, STApplet.fontSize));
        addMouseListener(this);
        addMouseMotionListener(this);
    }

    public final GraphModel getGraph() {
        return model;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /** When set, a click leaves the view where it is. */
    public final void setInteractive(boolean on) {
        interactive = on;
    }

    public final double getMinScale() {
        return model.minScale;
    }

    public final double getMaxScale() {
        return model.maxScale;
    }

    public final void showTransformation(Transformation t) {
        // Only a Transform2D can be shown; any other Transformation fails the cast.
        model.focus = (Transform2D) t;
        redraw();
    }

    /** Paints at once, on the calling thread. */
    public final void redraw() {
        // getGraphics gives null while the canvas is not displayable, and then nothing is painted.
        Graphics g = getGraphics();
        if (g != null) {
            update(g);
            g.dispose();
        }
    }

    public final void refresh() {
        redraw();
    }

    public final void resume() {
        repaint();
    }

    // Drawing

    public void paint(Graphics g) {
        render(g);
    }

    /**
     * The default update clears the background before painting; render covers the whole area
     * itself, so it is called directly.
     */
    public void update(Graphics g) {
        render(g);
    }

    private void render(Graphics g) {
        Dimension d = getSize();
        if (d.width <= 0 || d.height <= 0) {
            return;
        }
        // The buffer is rebuilt whenever the canvas size changes; createImage can give null before
        // the peer exists.
        if (buffer == null || buffer.getWidth(null) != d.width || buffer.getHeight(null) != d.height) {
            buffer = createImage(d.width, d.height);
            if (buffer == null) {
                return;
            }
        }
        Graphics bg = buffer.getGraphics();
        bg.setColor(style.getCanvasColor());
        bg.fillRect(0, 0, d.width, d.height);
        bg.setFont(getFont());
        // The overlay goes down first so that the tree is drawn over it.
        model.listener.paintOverlay(bg);
        // drawn must hold only this paint's nodes, in order, because layoutAt searches it from the
        // end to find the topmost node.
        model.drawn.removeAllElements();
        if (model.root != null) {
            // Edges are drawn before nodes so the nodes cover the edge ends.
            if (style.getFlag(7)) {
                drawEdges(bg, model.root);
            }
            // -1 starts the walk with no selected ancestor.
            drawNodes(bg, model.root, -1);
        }
        if (style.caption != null) {
            bg.setFont(style.captionFont != null ? style.captionFont : getFont());
            bg.setColor(style.textColor);
            bg.drawString(style.caption, 5, style.topOffset + bg.getFontMetrics().getAscent() + 3);
        }
        bg.dispose();
        g.drawImage(buffer, 0, 0, this);
    }

    /** The layout node a copy made by a cross-link stands for, or null. */
    private LayoutNode linkedNode(LayoutNode n) {
        BasicNode item = (BasicNode) n.getItem();
        return (n.isActive() || item.isPrimary()) ? null : model.locate(((TreeNode) item).findSelf());
    }

    private void drawEdges(Graphics g, LayoutNode n) {
        for (int i = 0; i < n.children.length; i++) {
            LayoutNode child = n.children[i];
            // An edge to a hidden child goes to the node its cross-link copy stands for, or is
            // left out; the walk still descends into the hidden child.
            LayoutNode end = style.isHidden(child.getItem()) ? linkedNode(child) : child;
            if (end != null) {
                Color c = ((BasicNode) child.getItem()).getEdge().getColor();
                g.setColor(c != null ? c : style.edgeColor);
                drawEdge(g, n.getCenter(), end.getCenter());
            }
            drawEdges(g, child);
        }
    }

    /** Edge type 1 follows the hyperbolic line from a to b, edge type 0 is straight. */
    private void drawEdge(Graphics g, Complex a, Complex b) {
        // Each vertex is far scaled by i/parts and carried back through the inverse, so the last
        // vertex (i = parts) is b itself. Type 1 gives 8 chords, and any other type gives one
        // line. The vertices are found in layout coordinates, and only then do focus and stretch
        // place them.
        Transform2D toA = Transform2D.translate(a);
        Transform2D back = toA.inverse();
        Complex far = toA.apply(b);
        int parts = (style.edgeType == 1) ? 8 : 1;
        Point from = model.toPixel(model.toDisk(a));
        for (int i = 1; i <= parts; i++) {
            Point to = model.toPixel(model.toDisk(back.apply(far.scale(i / (double) parts))));
            g.drawLine(from.x, from.y, to.x, to.y);
            from = to;
        }
    }

    /** mark counts the selected levels left above n; it is 0 or more for a selected node. */
    private void drawNodes(Graphics g, LayoutNode n, int mark) {
        BasicNode item = (BasicNode) n.getItem();
        // With depth 2, the selected node gets 2, its children 1 and its grandchildren 0, so all
        // three levels are marked; great-grandchildren get -1. Hidden nodes still pass the count
        // down.
        mark = item.equals(model.selected) ? model.getDepth() : mark - 1;
        if (!style.isHidden(item)) {
            drawNode(g, n, item, mark >= 0);
        }
        for (int i = 0; i < n.children.length; i++) {
            drawNodes(g, n.children[i], mark);
        }
    }

    private void drawNode(Graphics g, LayoutNode n, BasicNode item, boolean selected) {
        Complex p = model.toDisk(n.getCenter());
        // s is 1 minus the squared modulus. A node at radius 0.5 gets s = 0.75, and labels appear
        // only while s is at least 0.25.
        double s = 1 - p.norm();
        Point at = model.toPixel(p);
        int x = at.x;
        int y = at.y;
        NodeImages images = model.listener.prepareNode(item, g);
        SizeInfo box = (SizeInfo) model.listener.drawNode(item, g);
        BasicNode.Content c = item.content;

        // Filtering outranks hover, and hover outranks selection.
        Color fill = (c.fillColor != null) ? c.fillColor
                     : (style.getNodeStyle() == 0) ? style.labelColor : style.nodeColor;
        if (style.isFiltered(item)) {
            fill = (c.highlightColor != null) ? c.highlightColor : style.defaultColor;
        } else if (n == hover) {
            fill = style.hoverColor;
        } else if (selected) {
            fill = style.selectionColor;
        }
        Color outline = (c.outlineColor != null) ? c.outlineColor : style.borderColor;

        // Labels near the rim would only cover each other.
        String label = (style.isPartVisible(0) && s >= 0.25) ? style.labelOf(item) : null;
        FontMetrics fm = g.getFontMetrics();
        int tw = (label == null) ? 0 : fm.stringWidth(label);
        int th = fm.getAscent() + fm.getDescent();
        // With s = 0.75 and a node size of 20, r is 15; it never falls below 2 pixels.
        int r = Math.max(2, (int) (s * ((style.getNodeStyle() == 1) ? style.getLevelSpacing() : style.getNodeSize())));

        int bx = x - r, by = y - r, bw = 2 * r, bh = 2 * r;
        int lx = (style.labelPosition == 1) ? x + r + 3 : x - tw / 2;
        int ly = (style.labelPosition == 1) ? y - th / 2 : y + r + 1;
        // Styles 0 and 3 grow the box to fit the label, at least label width + 6 by text height +
        // 2, and put the label inside it.
        if (style.getNodeStyle() == 0 || style.getNodeStyle() == 3) {
            bw = Math.max(bw, tw + 6);
            bh = Math.max(bh, th + 2);
            bx = (style.labelPosition == 1) ? x - r : x - bw / 2;
            by = y - bh / 2;
            lx = bx + 3;
            ly = by + 1;
        }

        if (style.getFlag(8)) {
            g.setColor(fill);
            // Style 0 draws a rectangle, style 3 no shape and every other style an oval; the box
            // stays the hit area either way.
            if (style.getNodeStyle() == 0) {
                g.fillRect(bx, by, bw, bh);
                g.setColor(outline);
                g.drawRect(bx, by, bw, bh);
            } else if (style.getNodeStyle() != 3) {
                g.fillOval(x - r, y - r, 2 * r, 2 * r);
                g.setColor(outline);
                g.drawOval(x - r, y - r, 2 * r, 2 * r);
            }
        }
        // With imageDelay set, images are skipped while a drag or an animation moves the view.
        if (!(style.imageDelay && model.moving)) {
            Image image = style.needsNodeImages() ? images.getNodeImage() : null;
            if (image != null && image.getWidth(this) > 0) {
                // A node image replaces the box, scaled by s and centred, so it also becomes the
                // hit area.
                bw = (int) (s * image.getWidth(this));
                bh = (int) (s * image.getHeight(this));
                bx = x - bw / 2;
                by = y - bh / 2;
                g.drawImage(image, bx, by, bw, bh, this);
            }
            // The thumbnail is the node's image drawn at most 24 pixels across, above the node.
            Image thumb = style.isPartVisible(1) ? images.getThumbnailImage() : null;
            if (thumb != null && thumb.getWidth(this) > 0) {
                // A 48×32 thumbnail at s = 0.5 gives f = 0.5 × 24/48 = 0.25, which draws it 12×8,
                // one pixel above the box.
                double f = s * Math.min(1.0, 24.0 / Math.max(thumb.getWidth(this), thumb.getHeight(this)));
                int w = (int) (f * thumb.getWidth(this)), h = (int) (f * thumb.getHeight(this));
                g.drawImage(thumb, x - w / 2, by - h - 1, w, h, this);
            }
        }
        if (label != null) {
            g.setColor((c.color != null) ? c.color : style.textColor);
            g.drawString(label, lx, ly + fm.getAscent());
        }
        // drawRect covers width + 1 by height + 1 pixels, so the hit box is one pixel larger.
        box.x = bx;
        box.y = by;
        box.width = bw + 1;
        box.height = bh + 1;
        model.drawn.addElement(n);
    }

    // Mouse

    public void mousePressed(MouseEvent e) {
        // The model's pixels start at the top of the drawing area, so the offset is removed first.
        pressPoint = model.pointToDisk(e.getX(), e.getY() - style.topOffset);
        // Each drag frame starts again from the focus saved at the press, so moves do not pile up.
        pressFocus = model.focus;
        dragged = false;
    }

    public void mouseDragged(MouseEvent e) {
        if (mode != 0 || pressPoint == null) {
            return;
        }
        dragged = true;
        model.moving = true;
        Complex p = model.pointToDisk(e.getX(), e.getY() - style.topOffset);
        // The stretch is removed from both points so the pivot works in the focus's own
        // coordinates.
        model.focus = Transform2D.pivot(model.unstretch(pressPoint), model.unstretch(p), Complex.ZERO)
                                 .compose(pressFocus);
        redraw();
    }

    public void mouseReleased(MouseEvent e) {
        pressPoint = null;
        // With 0 steps, animateTo still runs one frame and jumps straight to the target.
        int steps = style.animationEnabled ? GraphModel.FRAMES : 0;
        if (dragged) {
            dragged = false;
            model.moving = false;
            if (model.autoLayout) {
                Object nearest = model.nearestNode((int) (style.getWidth() / 2), (int) (style.getHeight() / 2));
                model.animateTo(model.locate(nearest), model.getScale(), steps);
            }
            redraw();
            return;
        }
        // On a double click, the second release reuses the node of the first click.
        LayoutNode target = (e.getClickCount() >= 2 && clicked != null)
            ? clicked : model.layoutAt(e.getX(), e.getY() - style.topOffset);
        clicked = target;
        if (target == null) {
            return;
        }
        Object item = target.getItem();
        if (e.getClickCount() >= 2) {
            model.handler.selectItem(item);
        } else if (!interactive) {
            // When expandable, a cross-link copy is swapped for the node it stands for, so the
            // view moves to that node.
            if (style.expandable && linkedNode(target) != null) {
                target = linkedNode(target);
            }
            // select records the item with the current depth and centres the node that locate
            // finds for it.
            if (model.handler.isSelectable(item)) {
                model.select(item, model.getDepth(), steps);
            } else {
                model.animateTo(target, model.getScale(), steps);
            }
        }
    }

    public void mouseMoved(MouseEvent e) {
        LayoutNode n = model.layoutAt(e.getX(), e.getY() - style.topOffset);
        // repaint is asked for only when the hovered node changes, and it paints later, not on
        // this thread.
        if (n != hover) {
            hover = n;
            repaint();
        }
    }

    /**
     * Clicks are handled in mouseReleased, which reads the click count.
     */
    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
