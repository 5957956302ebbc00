/** The tree structure seen by the layout: a root and the children of each node. */
public interface TreeModel {
    Object getRoot();

    int getChildCount(Object parent);

    Object getChild(Object parent, int index);
}
