import java.util.Enumeration;
import java.util.Vector;

/** The applet's tree: a TreeAdapter over its TreeNodes that also finds their layout. */
public class LayoutEngine extends TreeAdapter implements ExternalLinker {
    /** Entries are Object[4]: node, target, new-window flag and URL. */
    private final Vector externalLinks = new Vector();

    public LayoutEngine(TreeNode root) {
        rootNode = root;
    }

    /** The node of the tree that equals node, or null. */
    public final Object findNode(Object node) {
        for (Enumeration e = enumerateNodes(); e.hasMoreElements(); ) {
            Object n = e.nextElement();
            if (n.equals(node)) {
                return n;
            }
        }
        return null;
    }

    /** The LayoutNode last built for the item. */
    public final LayoutNode locate(Object item) {
        return (LayoutNode) ((BasicNode) item).layout;
    }

    /** The URL becomes the node's link, the one a double click opens. */
    public final void addExternalLink(TreeNode node, int target, boolean newWindow, String url) {
        node.setUrl(url);
        externalLinks.addElement(new Object[] {node, new Integer(target), new Boolean(newWindow), url});
    }
}
