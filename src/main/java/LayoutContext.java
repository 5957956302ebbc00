/** What a layout build reads and counts: the tree, the node limit and the nodes built so far. */
abstract class LayoutContext {
    /** 0 means no limit. */
    public int nodeLimit = 0;
    public int nodeCount = 0;
    public int minNodes = 0;

    abstract TreeAccessor getTree();

    /** True keeps the item's children unbuilt. */
    abstract boolean isTruncated(TreeItem item);

    /** Called when relayout rebuilds the item's children. */
    abstract void register(TreeItem item);

    /** Called each time the node limit cuts a child loop. */
    abstract void onTruncate();
}
