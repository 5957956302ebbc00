import java.util.Enumeration;

/**
 * In TreeNode's list form, enumerateParents and parentCount include a leading null fencepost.
 */
public interface MutableNode extends NodeAccessor {

   /**
     *  Moves <CODE>parent</CODE> in front of <CODE>next</CODE>
     *  among the linked entries; a null <CODE>next</CODE> moves
     *  it to the front.
     *
     *  @param parent is the moving parent
     *  @param next is the entry it is placed in front of
     *  @return whether the move was possible
     */
    boolean moveParent(MutableNode parent, MutableNode next);
    

    /**  Enumerate the parents
     * @return An enumeration of the parents.
     */
    Enumeration enumerateParents();

    /** Return number of parents
     * @return The number of parents of this node.
     */
    int         parentCount();

    /** Finds the item corresponding to <CODE>e</CODE>.
     * @param e object to be looked up.
     *
     * @return The matching item, or null if none found.
     */
    TreeItem findItem(MutableNode e);
}
