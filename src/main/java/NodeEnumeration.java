import java.util.Enumeration;
import java.util.IdentityHashMap;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * Walks a tree depth first, root first. It goes into a node only when the layout expands it
 * (BasicNode.isPrimary); with skipAliases the other nodes, the copies made by cross-links, are
 * left out.
 */
class NodeEnumeration implements Enumeration {
    private final TreeAdapter tree;
    private final boolean skipAliases;
    private final Vector pending = new Vector();
    private final IdentityHashMap visited = new IdentityHashMap();
    private Object next;

    NodeEnumeration(TreeAdapter tree, boolean skipAliases) {
        this.tree = tree;
        this.skipAliases = skipAliases;
        if (tree.getRoot() != null) {
            pending.addElement(tree.getRoot());
        }
        next = advance();
    }

    private Object advance() {
        while (!pending.isEmpty()) {
            Object n = pending.lastElement();
            pending.removeElementAt(pending.size() - 1);
            if (visited.put(n, n) != null) {
                continue;
            }
            boolean primary = ((BasicNode) n).isPrimary();
            if (primary) {
                for (int i = tree.getChildCount(n) - 1; i >= 0; i--) {
                    pending.addElement(tree.getChild(n, i));
                }
            }
            if (primary || !skipAliases) {
                return n;
            }
        }
        return null;
    }

    public boolean hasMoreElements() {
        return next != null;
    }

    public Object nextElement() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        Object n = next;
        next = advance();
        return n;
    }
}
