/*
 * Exposes nodes that implement NodeAccessor through TreeAccessor by casting each object and
 * delegating to it; a node's key is its parent node. A Vector of surrogate entries records nodes
 * registered before their children exist, and roots holds update sources with the newest first.
 * The constructor makes a fresh BasicNode as the root.
 */
import java.util.Enumeration;
import java.util.Vector;

/**
 *  A TreeAdapter makes nodes that implement NodeAccessor
 *  available through TreeAccessor.
 *
 * @see TreeAccessor
 * @see TreeItem
 * @see NodeAccessor
 * @see MutableNode
 * @see TreeNode
 *
 */

public class TreeAdapter implements TreeAccessor, ResolvingAccessor {
    /**
     * Each entry is an Object[4]: item, warn flag, real child count, source.
     */
    private Vector surrogates;
    NodeAccessor rootNode = null;

    Vector roots;


    /**
     * Linear search by item.equals; the first match's warn flag is the answer, and a null item
     * throws NullPointerException once any entry exists.
     */
    public final boolean isFixed(Object item) {
        for (int i = 0; i < surrogates.size(); i++) {
            Object[] entry = (Object[]) surrogates.elementAt(i);
            if (item.equals(entry[0])) {
                return ((Boolean) entry[1]).booleanValue();
            }
        }
        return false;
    }


    public final Object getRoot() {
	return rootNode;
    }

    /**
     * The key of a node is its parent node.
     */
    public final Object getKey(Object item) {
        return ((NodeAccessor) item).getParentNode();
    }

    public final Enumeration enumerateNodes() {
        return new NodeEnumeration(this, true);
    }

    public final ViewPanel getPanel(Object item) {
        return ((NodeAccessor) item).getViewPanel();
    }

    public final Object getNextSibling(Object item, Object after) {
        NodeAccessor node = (NodeAccessor) item;
        int idx = node.indexOfChild((Node) after);
        // Null when after is not a child or is the last one; with three children and after at
        // index 2, 3 ≤ 3 returns null.
        if (idx == -1) {
            return null;
        }
        if (node.numChildren() <= idx + 1)
            return null;
        else {
            return node.childAt(idx + 1);
        }
    }

    /** Casts the object to a TreeItem. */
    public TreeItem asItem(Object me) {
        return (TreeItem) me;

    }

    public final int getEstimatedChildCount(Object item) {
        NodeAccessor node = (NodeAccessor) item;
        return node.estimatedChildCount();
    }

    public final int getChildCount(Object item) {
	NodeAccessor node = (NodeAccessor) item;
        return node.numChildren();
    }

    public final Object getChild(Object item, int index) {
	NodeAccessor node = (NodeAccessor) item;
        return node.childAt(index);
    }

    /**
     * absolute is not used.
     */
    public TreeItem resolve(Object relative, Object absolute) {
        return asItem(relative);
    }

    /** The item of child as it hangs under parent, the one whose edge joins them. */
    public final BasicNode findEdge(TreeNode child, TreeNode parent) {
        return (BasicNode) child.findItem(parent);
    }

    public final void addRoot(UpdateSource updateSrc) {
        // Newest first; null is ignored.
        if (updateSrc != null)
            roots.insertElementAt(updateSrc, 0);
    }

    public final void addSurrogate(Object item, int realChildCount,
                                    boolean warn, String source) {
        // Both checks run before anything is stored, so a failed call leaves surrogates unchanged.
        if (getChildCount(item) > 0)
            throw new IllegalArgumentException("Surrogates must not have children before actuation!");
        if (getEstimatedChildCount(item) == 0)
            throw new IllegalArgumentException("Surrogates must have greater than 0 estimated children!");

        Object[] entry = new Object[4];
        entry[0] = item;
        entry[1] = new Boolean(warn);
        entry[2] = new Integer(realChildCount);
        entry[3] = source;
        surrogates.addElement(entry);
    }

    public TreeAdapter() {
        roots = new Vector();
        surrogates = new Vector();
	rootNode = new BasicNode("root", "root", null, null);

    }

}
