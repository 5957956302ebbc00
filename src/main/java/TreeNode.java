import java.awt.Color;
import java.util.Enumeration;
import java.util.Vector;

/**
 *  This <CODE>TreeNode</CODE> 
 *  provides a generic implementation of <CODE>MutableNode</CODE>.
 *
 * @see MutableNode
 * @see BasicNode
 * @see NodeAccessor
 */
public class TreeNode extends BasicNode implements MutableNode {
    /* A null 0th entry of parentList marks a fencepost entry. */

    private Vector parentList = null;

    public final boolean moveParent(MutableNode parent, MutableNode next)  {
        /*  "parent" is moved in front of "next"; a null "next"
            moves it to the front of the list.
         */

        if (parent == null) {
            // Only the first call inserts a fencepost, because afterwards the first entry is that
            // null. The result is true either way.
            if (getFirstEntry() != null) {

                if (parentList == null) {
                    parentList = new Vector(2);
                    parentList.addElement(null); /* fencepost */
                    // On switching to list form, the old single link follows the fencepost.
                    parentList.addElement(parentLink);

                } else {
                    parentList.insertElementAt(null, 0);
                }
                parentLink = null;
            }
            return true;
        }

        if (parentList == null) {
            // Without a list, only moving the linked node to the front can succeed, and it is
            // already there.
            if (next == null && parent.equals(parentLink)) {
                // parent is already the linked node
                return true;
            } else {
                return false;
            }
        }

        if (parentList.indexOf(parent) == -1) {
            // cant find parent.
            return false;
        }

        if (next == null) {
            // The front means after the fencepost when one is present.
            int index =
                 parentList.firstElement() == null ? 1 : 0;
            parentList.removeElement(parent);
            parentList.insertElementAt(parent, index);
            return true;
        }

        if (parentList.indexOf(next) == -1) {
            // cant find next
            return false;
        }
        // Removed before indexOf, so the index reflects the list without parent.
        parentList.removeElement(parent);
        parentList.insertElementAt(parent, parentList.indexOf(next));
        return true;
    }

    public final BasicNode createNode() {
        return new TreeNode(null, null, null, null, false);
    }

    public final boolean insertChild(MutableNode child, int index) {
        TreeNode copy, node;
        // A node with no parent node is added directly.
        if (child.getParentNode() == null) {
             return addChildAt(child, index);
        }

        copy = (TreeNode) createNode();

        node = (TreeNode) child;

        // addParent runs before copy takes node.parentList, because it may create that list and
        // copy must see the new entry.
        node.addParent(this);
        childNodes.insertElementAt(copy, index);


        // copy shares node's parentList and childNodes objects, so later changes through either
        // node show in both.
        copy.parentList = node.parentList;
        copy.childNodes = node.childNodes;
        copy.content = node.content;
        copy.parentLink = this;
        copy.owner = owner;
        return true;
    }

    public final boolean addChildAt(Object child, int index) {
        TreeNode node = (TreeNode) child;

        // The node enters as a plain child with its links cleared. A non-TreeNode argument throws
        // ClassCastException.
        node.parentLink = null;
        node.parentList = null;
        return super.addChildAt(child, index);
    }

    /**
     * In list form, returns the instance among the first entry's children that equals this node;
     * otherwise this.
     */
    final TreeNode findSelf() {
        if (parentList == null || parentList.size() <= 0 || parentList.firstElement() == null)
            return this;

        for (Enumeration e = ((MutableNode)
                              parentList.firstElement()).children();
             e.hasMoreElements(); ) {
            Object instance = e.nextElement();
            if (this.equals(instance))
                return (TreeNode) instance;
        }

        return this;
    }

    /**
     * In list form this enumerates the live parentList, fencepost included.
     */
    public final Enumeration enumerateParents() {
        Vector v;
        if (parentList == null) {
            v = new Vector(1);
            v.addElement(getParentNode());
        } else {
            v = parentList;
        }
        return v.elements();
    }

    public final TreeItem getParentItem() {
        return (parentLink == null)
            ? null
            : ((TreeNode) parentLink).findSelf();
    }

    /**
     * In list form the count includes a fencepost null.
     */
    public final int parentCount() {
        return (parentList == null) ? ((parentLink == null) ? 0 : 1)
                                   : parentList.size();
    }

    /**
     * Returns the first entry as a <CODE>Node</CODE>.
     */
    public final Node getParentNode() {
        return (Node) getFirstEntry();
    }


    /**
     * Finds the item corresponding to <CODE>v</CODE>: this node if
     * <CODE>v</CODE> is its linked node, otherwise the matching child
     * of the entry equal to <CODE>v</CODE>.
     * @param v a sister list element
     *
     * @return TreeItem corresponding to <CODE>v</CODE>, or null
     */

    public final TreeItem findItem(MutableNode v) {
        if (parentLink == v ||
            (v != null && v.equals(parentLink)))
            return this;     // jump into sibling

        Node up;

        if (parentList == null)
            // here, no other parents.
            return null;

        for (Enumeration ee = parentList.elements();
             ee.hasMoreElements(); ) {

            up = (Node) ee.nextElement();
            if (v.equals(up)) {
                for (Enumeration e = up.children();
                     e.hasMoreElements(); ) {
                    MutableNode kid = (MutableNode) e.nextElement();
                    if (equals(kid))
                        return (TreeItem) kid; // jump into child
                }
                // no child matched us
                return null;
            }
        }
        // no sibling matched us
        return null;
    }

    public final Object getFirstEntry() {
	if (parentList == null) {
            return super.getParentNode();
        } else {
            return (parentList.size() == 0) ? null : parentList.firstElement();
        }
    }

    /**
     * Without parentList, the single link lives in parentLink. The second link switches to list
     * form [parentLink, parent], and parentLink keeps its value.
     */
    final boolean addParent(TreeNode parent) {
        if (parentList == null) {
            if (parentLink == null) {
                parentLink = parent;
                return true;
            }
            parentList = new Vector(2);
            parentList.addElement(parentLink);
        }
        parentList.addElement(parent);
        return true;
    }

    public TreeNode(String key, String value,
                    Color fgColor, Color bgColor) {
        super(key, value, fgColor, bgColor, false);
    }

    public TreeNode(String key, String value,
                    Color fgColor, Color bgColor,
                    boolean loop) {
        super(key, value, fgColor, bgColor,
              loop);
    }
}
