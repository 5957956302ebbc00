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
    /* A null 0th entry of childList marks a fencepost entry. */

    private Vector childList = null;

    public final boolean moveChild(MutableNode me, MutableNode besidesYou)  {
        /*  "me" is moved in front of "besidesYou"; a null "besidesYou"
            moves it to the front of the list.
         */

        if (me == null) {
            // Only the first call inserts a fencepost, because afterwards the first entry is that
            // null. The result is true either way.
            if (getFirstEntry() != null) {

                if (childList == null) {
                    childList = new Vector(2);
                    childList.addElement(null); /* fencepost */
                    // On switching to list form, the old single link follows the fencepost.
                    childList.addElement(parentLink);

                } else {
                    childList.insertElementAt(null, 0);
                }
                parentLink = null;
            }
            return true;
        }

        if (childList == null) {
            // Without a list, only moving the linked node to the front can succeed, and it is
            // already there.
            if (besidesYou == null && me.equals(parentLink)) {
                // me is already the linked node
                return true;
            } else {
                return false;
            }
        }

        if (childList.indexOf(me) == -1) {
            // cant find me.
            return false;
        }

        if (besidesYou == null) {
            // The front means after the fencepost when one is present.
            int index =
                 childList.firstElement() == null ? 1 : 0;
            childList.removeElement(me);
            childList.insertElementAt(me, index);
            return true;
        }

        if (childList.indexOf(besidesYou) == -1) {
            // cant find challenger
            return false;
        }
        // Removed before indexOf, so the index reflects the list without me.
        childList.removeElement(me);
        childList.insertElementAt(me, childList.indexOf(besidesYou));
        return true;
    }

    public final BasicNode createNode() {
        return new TreeNode(null, null, null, null, false);
    }

    public final boolean insertChild(MutableNode jr, int after) {
        TreeNode sn, jen;
        // A node with no parent node is added directly.
        if (jr.getParentNode() == null) {
             return addChildAt(jr, after);
        }

        sn = (TreeNode) createNode();

        jen = (TreeNode) jr;

        // addChild runs before sn takes jen.childList, because it may create that list and sn must
        // see the new entry.
        jen.addChild(this);
        childNodes.insertElementAt(sn, after);


        // sn shares jen's childList and childNodes objects, so later changes through either node
        // show in both.
        sn.childList = jen.childList;
        sn.childNodes = jen.childNodes;
        sn.content = jen.content;
        sn.parentLink = this;
        sn.owner = owner;
        return true;
    }

    public final boolean addChildAt(Object before, int after) {
        TreeNode sn = (TreeNode) before;

        // The node enters as a plain child with its links cleared. A non-TreeNode argument throws
        // ClassCastException.
        sn.parentLink = null;
        sn.childList = null;
        return super.addChildAt(before, after);
    }

    /**
     * In list form, returns the instance among the first entry's children that equals this node;
     * otherwise this.
     */
    final TreeNode findSelf() {
        if (childList == null || childList.size() <= 0 || childList.firstElement() == null)
            return this;

        for (Enumeration e = ((MutableNode)
                              childList.firstElement()).children();
             e.hasMoreElements(); ) {
            Object jen = e.nextElement();
            if (this.equals(jen))
                return (TreeNode) jen;
        }

        return this;
    }

    /**
     * In list form this enumerates the live childList, fencepost included.
     */
    public final Enumeration enumerateChildren() {
        Vector v;
        if (childList == null) {
            v = new Vector(1);
            v.addElement(getParentNode());
        } else {
            v = childList;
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
    public final int childCount() {
        return (childList == null) ? ((parentLink == null) ? 0 : 1)
                                   : childList.size();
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

        if (childList == null)
            // here, no children.
            return null;

        for (Enumeration ee = childList.elements();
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
	if (childList == null) {
            return super.getParentNode();
        } else {
            return (childList.size() == 0) ? null : childList.firstElement();
        }
    }

    /**
     * Without childList, the single link lives in parentLink. The second link switches to list
     * form [parentLink, jen], and parentLink keeps its value.
     */
    final boolean addChild(TreeNode jen) {
        if (childList == null) {
            if (parentLink == null) {
                parentLink = jen;
                return true;
            }
            childList = new Vector(2);
            childList.addElement(parentLink);
        }
        childList.addElement(jen);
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
