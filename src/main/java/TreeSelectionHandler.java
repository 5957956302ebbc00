/** Told when the user picks a node. */
public interface TreeSelectionHandler {
    void selectItem(Object node);

    boolean isSelectable(Object node);
}
