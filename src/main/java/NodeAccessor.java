/**
 *  An implementation of this Interface defines 
 *  required methods of a generic tree node.
 */
public interface NodeAccessor extends Node {
    /**
     *  Get reference to the ViewPanel for this node
     * @return The ViewPanel associated with this node.
     */
    ViewPanel getViewPanel();
    /** Estimated number of children of this node */
    int estimatedChildCount();
}
