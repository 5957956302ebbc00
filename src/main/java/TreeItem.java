/**
 * Tree items with parent, size, label, key, and a value slot LayoutNode sets.
 */
public interface TreeItem {
    boolean    isChildOf (TreeItem me);
    TreeItem   getParentItem ();
    SizeInfo   getSize ();
    void       setValue (Object value);
    Object     getValue ();
    Object     getLabel ();
    Object     getKey ();
}
