import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Graphics;
import java.util.Vector;

import org.junit.Test;

/** The hyperbolic layout: LayoutNode, Transform2D and the animation, as GraphModel joins them. */
public class GeometryTest {
    private final Vector shown = new Vector();

    private GraphModel model(LayoutEngine tree) throws Exception {
        GraphModel model = new GraphModel(new TreeStateListener() {
            public void paintOverlay(Graphics g) {
            }

            public void repaintView() {
            }

            public NodeImages prepareNode(Object node, Graphics g) {
                return null;
            }

            public NodeDrawing drawNode(TreeItem node, Graphics g) {
                return null;
            }
        }, tree, null, null, new String[5]);
        model.display = new DisplayTree() {
            public void showTransformation(Transformation t) {
                shown.addElement(t);
            }
        };
        model.attach(tree);
        return model;
    }

    private static TreeNode node(String label) {
        return new TreeNode(label, null, null, null);
    }

    private static void collect(LayoutNode n, Vector all) {
        all.addElement(n);
        for (int i = 0; i < n.children.length; i++) {
            collect(n.children[i], all);
        }
    }

    /** R > A > A1 > A11, A2; R > B > B1; with links, B1 > A and A11 > A (a cycle). */
    private TreeNode[] tree(boolean links) {
        TreeNode[] n = {node("R"), node("A"), node("A1"), node("A11"), node("A2"), node("B"), node("B1")};
        n[0].addChildAt(n[1], 0);
        n[1].addChildAt(n[2], 0);
        n[2].addChildAt(n[3], 0);
        n[1].addChildAt(n[4], 1);
        n[0].addChildAt(n[5], 1);
        n[5].addChildAt(n[6], 0);
        if (links) {
            n[6].insertChild(n[1], 0);
            n[3].insertChild(n[1], 0);
        }
        return n;
    }

    @Test
    public void buildNodeExpandsEveryNodeOnceAndEndsCrossLinksAtInactiveCopies() throws Exception {
        TreeNode[] n = tree(true);
        GraphModel model = model(new LayoutEngine(n[0]));
        for (int pass = 0; pass < 2; pass++) {
            Vector all = new Vector();
            collect(model.root, all);
            assertEquals(9, all.size());
            int active = 0;
            for (int i = 0; i < all.size(); i++) {
                LayoutNode l = (LayoutNode) all.elementAt(i);
                BasicNode item = (BasicNode) l.getItem();
                if (l.isActive()) {
                    active++;
                }
                assertEquals(item.isPrimary(), l.isActive() || item.numChildren() == 0);
                if (!item.isPrimary()) {
                    assertEquals(0, l.children.length);
                    assertEquals("A", item.getTitle());
                }
            }
            assertEquals(7, active);
            assertSame(model.root, model.locate(n[0]));
            model.setLayoutType(2);
        }
    }

    @Test
    public void aChildWeighsItsGrandchildrensEstimatedFamilies() {
        // R > A > A1 > five leaves; R > B > B1
        TreeNode r = node("R"), a = node("A"), a1 = node("A1"), b = node("B");
        r.addChildAt(a, 0);
        r.addChildAt(b, 1);
        a.addChildAt(a1, 0);
        b.addChildAt(node("B1"), 0);
        for (int i = 0; i < 5; i++) {
            a1.addChildAt(node("x" + i), i);
        }
        double[] weights = new double[2];
        new WeightTally().fill(new LayoutEngine(r), r, weights);
        assertEquals(Math.log(1 + Math.log(6)), weights[0], 1e-9);
        assertEquals(1, weights[1], 1e-9);
    }

    @Test
    public void descendWalksToTheNodeAtADiskPoint() throws Exception {
        TreeNode[] n = tree(false);
        GraphModel model = model(new LayoutEngine(n[0]));
        Vector all = new Vector();
        collect(model.root, all);
        for (int i = 0; i < all.size(); i++) {
            LayoutNode l = (LayoutNode) all.elementAt(i);
            assertSame(l, model.root.descend(1.0, l.getCenter()));
        }
        // a point a little off a node still finds it
        for (int i = 0; i < all.size(); i++) {
            LayoutNode l = (LayoutNode) all.elementAt(i);
            assertSame(l, model.root.descend(1.0, l.getCenter().add(new Complex(0.01, -0.01))));
        }
    }

    @Test
    public void pivotMovesOnePointExactlyOntoAnotherAndWithStrengthStretches() {
        Complex a = new Complex(0.3, -0.4);
        Complex b = new Complex(-0.2, 0.3);
        Complex c = new Complex(0.1, 0.5);
        Complex moved = Transform2D.pivot(a, b, c).apply(a);
        assertEquals(-0.2, moved.re, 1e-12);
        assertEquals(0.3, moved.im, 1e-12);

        Transform2D f = Transform2D.fromRotation(new Complex(0.2, 0.1));
        assertTrue(f.withStrength(1.0) instanceof TransformAdapter);
        assertEquals(f.apply(a).re, f.withStrength(1.0).apply(a).re, 0);
        Transform2D identity = Transform2D.fromRotation(Complex.ZERO);
        // strength k multiplies sinh of the hyperbolic distance from the centre by k
        Complex z = new Complex(0.5, 0.0);
        Complex s = identity.withStrength(3.0).apply(z);
        double rho = 2 * 0.5 * Math.log(1.5 / 0.5);
        double r = Math.sqrt(s.norm());
        double rho2 = Math.log((1 + r) / (1 - r));
        assertEquals(3.0, Math.sinh(rho2) / Math.sinh(rho), 1e-9);
        assertEquals(0.5, Math.sqrt(identity.withStrength(1 / 3.0).apply(s).norm()), 1e-9);
    }

    @Test
    public void anAnimationBringsTheChosenNodeToTheCentreAlongItsDiameter() throws Exception {
        TreeNode[] n = tree(true);
        GraphModel model = model(new LayoutEngine(n[0]));
        LayoutNode target = model.locate(n[3]);
        Complex start = target.getCenter();
        model.animateTo(target, 1.0, 4);
        assertEquals(4, shown.size());
        double last = 1;
        for (int i = 0; i < shown.size(); i++) {
            Complex p = ((Transformation) shown.elementAt(i)).apply(target.getCenter());
            assertEquals(0, p.re * start.im - p.im * start.re, 1e-12);
            assertTrue(p.norm() < last);
            last = p.norm();
        }
        assertEquals(0, last, 1e-20);
    }

    @Test
    public void theWorkedExamplesOfTheComments() {
        Complex turned = LayoutNode.rotate(Complex.ONE, Math.PI / 2, true);
        assertEquals(0, turned.re, 1e-15);
        assertEquals(1, turned.im, 1e-15);
        assertEquals(2.4981, LayoutNode.angleLimit(0.5, Math.PI / 2), 1e-4);
        assertEquals(0.5, LayoutNode.radiusFor(0.5, Math.PI / 2), 1e-12);
        assertEquals(0.5, LayoutNode.arcRadius(0.5, Math.PI / 2), 1e-12);
        assertEquals(0.12, GeoUtil.angleForRadius(LayoutNode.BASE_ANGLE), 1e-12);
        Complex p = new Complex(0.3, 0.2);
        Transform2D f = Transform2D.pivot(p, new Complex(-0.1, 0.4), Complex.ZERO);
        Complex back = f.inverse().apply(f.apply(p));
        assertEquals(0.3, back.re, 1e-12);
        assertEquals(0.2, back.im, 1e-12);
        assertFalse(new Complex(0.5, 0.5).isNear(new Complex(0.5, 0.500002)));
        assertTrue(new Complex(0.5, 0.5).isNear(new Complex(0.5, 0.5000005)));
    }
}
