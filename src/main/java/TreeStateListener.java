import java.awt.Graphics;

/** Takes part in drawing the tree and is told when the view changes. */
public interface TreeStateListener {
    /** Draws what lies behind and around the tree, before the tree is drawn. */
    void paintOverlay(Graphics g);

    void repaintView();

    NodeImages prepareNode(Object node, Graphics g);

    NodeDrawing drawNode(TreeItem node, Graphics g);
}
