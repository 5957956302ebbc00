/** Marks nodes as links to outside content. */
public interface ExternalLinker {
    void addExternalLink(TreeNode node, int target, boolean newWindow, String url);
}
