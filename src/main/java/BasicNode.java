import java.awt.Color;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A tree node: its place in the tree (parentLink, childNodes) and its data (content). An alias
 * made for a second parent shares the content, so it equals the node it stands for.
 */
public class BasicNode implements NodeAccessor, TreeItem, GraphElement {

    /** All data shown for a node; shared by a node and its aliases. */
    static final class Content {
        String label, subtitle, note, tooltip, url, target, status, imageName;
        int tooltipMode, nodeType;
        Object key, tag;
        float value;
        Color color, fillColor, outlineColor, highlightColor;
        Image nodeImage, thumbnailImage;
    }

    /** The node this instance hangs under; null for a root. */
    BasicNode parentLink = null;
    Vector childNodes = new Vector();
    Content content = new Content();
    BasicNode owner = null;
    /** The LayoutNode last built for this instance. */
    Object layout = null;
    private SizeInfo size = null;
    private TreeEdge edge = null;

    public BasicNode(String label, String key, Color color, Color fillColor) {
        this(label, key, color, fillColor, false);
    }

    public BasicNode(String label, String key, Color color, Color fillColor, boolean loop) {
        content.label = label;
        content.key = key;
        content.color = color;
        content.fillColor = fillColor;
        if (loop) {
            owner = this;
        }
    }

    // Structure

    public Node getParentNode() {
        return parentLink;
    }

    public final int numChildren() {
        return childNodes.size();
    }

    public final Node childAt(int index) {
        return (index < 0 || index >= childNodes.size()) ? null : (Node) childNodes.elementAt(index);
    }

    public final int indexOfChild(Node n) {
        for (int i = 0; i < childNodes.size(); i++) {
            if (childNodes.elementAt(i) == n) {
                return i;
            }
        }
        return childNodes.indexOf(n);
    }

    public final Enumeration children() {
        return childNodes.elements();
    }

    public int estimatedChildCount() {
        return numChildren();
    }

    public ViewPanel getViewPanel() {
        return null;
    }

    /** Refuses a child that is not a BasicNode, or that is this node or one of its ancestors. */
    public boolean addChildAt(Object child, int index) {
        if (!(child instanceof BasicNode)) {
            return false;
        }
        Hashtable seen = new Hashtable();
        for (Node up = this; up != null && !seen.containsKey(up); up = up.getParentNode()) {
            if (child.equals(up)) {
                return false;
            }
            seen.put(up, up);
        }
        BasicNode node = (BasicNode) child;
        childNodes.insertElementAt(node, Math.max(0, Math.min(index, childNodes.size())));
        node.parentLink = this;
        node.owner = owner;
        return true;
    }

    /**
     * The layout's test for a node it expands: its first parent is the one it hangs under, and
     * not itself. A copy made for a cross-link fails it.
     */
    final boolean isPrimary() {
        return LayoutNode.objectsEqual(getParentNode(), parentLink) && !equals(parentLink);
    }

    public BasicNode createNode() {
        return new BasicNode(null, null, null, null);
    }

    public boolean equals(Object o) {
        return (o instanceof BasicNode) && ((BasicNode) o).content == content;
    }

    public int hashCode() {
        return System.identityHashCode(content);
    }

    // TreeItem

    /** The node itself: the tree accessors take the node as its own key. */
    public final Object getKey() {
        return this;
    }

    /** This instance's own parent link, which the layout's leaf test compares with the parent node. */
    public final Object getValue() {
        return parentLink;
    }

    public final void setValue(Object value) {
        layout = value;
    }

    public TreeItem getParentItem() {
        return parentLink;
    }

    public final Object getLabel() {
        return content.label;
    }

    public final SizeInfo getSize() {
        if (size == null) {
            size = new SizeInfo();
        }
        return size;
    }

    public final boolean isChildOf(TreeItem other) {
        Hashtable seen = new Hashtable();
        for (TreeItem up = getParentItem(); up != null && !seen.containsKey(up); up = up.getParentItem()) {
            if (up.equals(other)) {
                return true;
            }
            seen.put(up, up);
        }
        return false;
    }

    /** The edge to this instance's parent. */
    public final TreeEdge getEdge() {
        if (edge == null) {
            edge = new TreeEdge();
        }
        return edge;
    }

    // Node data

    public final void setLabel(String label) {
        content.label = label;
    }

    public final String getTitle() {
        return content.label;
    }

    public final void setSubtitle(String subtitle) {
        content.subtitle = subtitle;
    }

    public final String getSubtitle() {
        return content.subtitle;
    }

    public final void setNote(String note) {
        content.note = note;
    }

    public final String getNote() {
        return content.note;
    }

    public final void setTooltip(String text, int mode) {
        content.tooltip = text;
        content.tooltipMode = mode;
    }

    public final String getTooltip() {
        return content.tooltip;
    }

    public final void setUrl(String url) {
        content.url = url;
    }

    /** Link 0 is the node's URL, null when it has none; there are no other links. */
    public final String getLink(int i) {
        return (i == 0) ? content.url : null;
    }

    public final void setTarget(String target) {
        content.target = target;
    }

    public final void setKey(Object key) {
        content.key = key;
    }

    public final void setTag(Object tag) {
        content.tag = tag;
    }

    public final void setValue(float value) {
        content.value = value;
    }

    public final void setColor(Color color) {
        content.color = color;
    }

    public final void setFillColor(Color color) {
        content.fillColor = color;
    }

    public final void setOutlineColor(Color color) {
        content.outlineColor = color;
    }

    public final void setHighlightColor(Color color) {
        content.highlightColor = color;
    }

    public final void setNodeType(int type) {
        content.nodeType = type;
    }

    public final void setStatus(String status) {
        content.status = status;
    }

    public final void setImageName(String name) {
        content.imageName = name;
    }

    public final String getImageName() {
        return content.imageName;
    }

    /** The thumbnail is the node's image drawn small. */
    public final String getThumbnailName() {
        return content.imageName;
    }

    // NodeImages

    public final NodeImages getNodeImages() {
        return this;
    }

    public final Image getNodeImage() {
        return content.nodeImage;
    }

    public final Image getThumbnailImage() {
        return content.thumbnailImage;
    }

    public final void setNodeImage(Image image) {
        content.nodeImage = image;
    }

    public final void setThumbnail(Image image) {
        content.thumbnailImage = image;
    }
}
