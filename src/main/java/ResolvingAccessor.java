/** A tree that finds the item of a child as seen under a given parent. */
public interface ResolvingAccessor {
    TreeItem resolve(Object child, Object parent);
}
