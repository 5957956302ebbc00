/** An implementation of this
 *  Interface allows any structure to be used
 *  as the root object of the tree display.
 */
public interface TreeAccessor extends TreeModel {
    /*  <tt>isFixed</tt> tells whether an item was registered as fixed;
     *  the default is <tt>false</tt>.
     *
     *  <tt>getKey</tt> translates an Object to its key.
     *
     *  <tt>asItem</tt> gets you the TreeItem for an object.
     */
    boolean        isFixed  (Object d);
    /**
     * TreeAdapter returns the item's parent node. LayoutNode treats an item as expandable only
     * when this key equals the item's value.
     */
    Object         getKey   (Object e);
    ViewPanel      getPanel(Object e);

    TreeItem       asItem   (Object e);

    /**  Get estimate of the number of children a node should have.
     * It can be a rough estimate.
     *
     * @param me Parent Item.
     *
     * @return How many children do we think this node has? (estimate)
     *
     */
    int            getEstimatedChildCount(Object me);


}
