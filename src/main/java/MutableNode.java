import java.util.Enumeration;

/**
 * In TreeNode's list form, enumerateChildren and childCount include a leading null fencepost.
 */
public interface MutableNode extends NodeAccessor {

   /**
     *  Moves <CODE>inside</CODE> in front of <CODE>outside</CODE>
     *  among the linked entries; a null <CODE>outside</CODE> moves
     *  it to the front.
     *
     *  @param inside is the moving child
     *  @param outside is the entry it is placed in front of
     *  @return whether the move was possible
     */
    boolean moveChild(MutableNode inside, MutableNode outside);
    

    /**  Enumerate the child items
     * @return An enumeration of the child items.
     */
    Enumeration enumerateChildren();

    /** Return number of children
     * @return The number of children to within this node.
     */
    int         childCount();

    /** Finds the item corresponding to <CODE>e</CODE>.
     * @param e object to be looked up.
     *
     * @return The matching item, or null if none found.
     */
    TreeItem findItem(MutableNode e);
}
