/** A view that shows the tree through a transformation of the disk. */
public interface DisplayTree {
    void showTransformation(Transformation t);
}
