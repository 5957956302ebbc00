import java.util.Enumeration;

/** A node with a parent and ordered children. */
public interface Node {
    Node getParentNode();

    int numChildren();

    /** The child at index, or null outside 0..numChildren()-1. */
    Node childAt(int index);

    /** The index of the first child that is, or else equals, n; -1 if none. */
    int indexOfChild(Node n);

    Enumeration children();
}
