import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

/**
 * How the tree is drawn: the dataset's paint settings, the size of the drawing area and the nodes
 * a search has highlighted. The drawing code reads the fields directly.
 */
public class StyleSheet {
    private final STApplet applet;
    private int panelHeight = 0;
    int topOffset = 0;
    private final Vector filtered = new Vector();

    /** Paint flags: 0 labels, 1 node images, 3 thumbnails, 7 edges, 8 node shapes. */
    private boolean[] flags = {true, true, false, false, false, false, false, true, true, false, false, false};
    private boolean labelsVisible = true;
    private boolean thumbnailsVisible = false;
    /** Node images are left out while the view moves. */
    boolean imageDelay = false;
    /** A click animates the node to the centre; otherwise it jumps there. */
    boolean animationEnabled = true;

    Color canvasColor = Color.white;
    Color edgeColor = Color.gray;
    /** 0 straight edges, 1 edges along the hyperbolic lines. */
    int edgeType = 0;
    private int labelMode = 0;
    /** Label lengths in label modes 1 and 2. */
    private int mode1LabelLength = 30;
    private int mode2LabelLength = 13;
    /** 0 label centred on the node, 1 label right of it. */
    int labelPosition = 0;
    /** A click on a cross-link's copy brings the linked node itself to the centre. */
    boolean expandable = false;
    /** 0 a cross-link's copy is drawn as a leaf, 1 its edge goes to the linked node instead. */
    private int linkMode = 0;
    /** 0 label box, 1 dot sized by the level spacing, 2 dot sized by the node size, 3 label only. */
    private int nodeStyle = 0;
    private int nodeSize = 8;
    private int levelSpacing = 8;
    /** Fill of the selected node. */
    Color selectionColor = new Color(204, 221, 255);
    /** Fill of the node under the pointer. */
    Color hoverColor = Color.lightGray;
    /** Colour of the labels and the caption. */
    Color textColor = Color.black;
    /** Fill of a dot without a fill colour. */
    Color nodeColor = Color.white;
    /** Fill of a highlighted node without a highlight colour. */
    Color defaultColor = Color.yellow;
    /** Fill of a label box (node style 0) without a fill colour. */
    Color labelColor = Color.white;
    /** Outline of a node without an outline colour. */
    Color borderColor = Color.black;
    String caption = null;
    Font captionFont = null;

    public StyleSheet(STApplet applet) {
        this.applet = applet;
    }

    /** The applet's width. */
    public final double getWidth() {
        return applet.appletWidth;
    }

    /** The applet's height less the button panel and the offset above the drawing area. */
    public final double getHeight() {
        return applet.appletHeight - panelHeight - topOffset;
    }

    public final void setPanelHeight(int height) {
        panelHeight = height;
    }

    public final void setTopOffset(int offset) {
        topOffset = offset;
    }

    public final void setImageDelay(boolean delay) {
        imageDelay = delay;
    }

    public final void setAnimationEnabled(boolean enabled) {
        animationEnabled = enabled;
    }

    // Highlighted nodes

    /** Clears the highlighted nodes. */
    public final void clearFiltered() {
        filtered.removeAllElements();
    }

    public final void addFilteredNode(GraphElement node) {
        filtered.addElement(node);
    }

    /** Matched with equals, so a cross-link's copy shows as highlighted too. */
    final boolean isFiltered(Object node) {
        return filtered.contains(node);
    }

    // Flags and modes

    public final void setFlags(boolean[] flags) {
        this.flags = flags;
    }

    public final boolean getFlag(int i) {
        return flags[i];
    }

    public final void setFlag(int i, boolean on) {
        flags[i] = on;
    }

    public final boolean needsNodeImages() {
        return flags[1];
    }

    /** Part 0 is the labels, part 1 the thumbnails. */
    public final boolean isPartVisible(int part) {
        return (part == 0) ? labelsVisible : thumbnailsVisible;
    }

    public final void setLabelsVisible(boolean visible) {
        labelsVisible = visible;
    }

    public final void setThumbnailsVisible(boolean enabled) {
        thumbnailsVisible = enabled;
    }

    /** 0 shows titles, 1 and 2 subtitles cut to the long and the short label length. */
    public final int getLabelMode() {
        return labelMode;
    }

    public final void setLabelMode(int mode) {
        labelMode = mode;
    }

    public final void setMode1LabelLength(int length) {
        mode1LabelLength = length;
    }

    public final void setMode2LabelLength(int length) {
        mode2LabelLength = length;
    }

    /** The text drawn as the node's label. */
    final String labelOf(BasicNode node) {
        String text = node.getTitle();
        if (labelMode != 0 && node.getSubtitle() != null) {
            text = node.getSubtitle();
        }
        int max = (labelMode == 1) ? mode1LabelLength : (labelMode == 2) ? mode2LabelLength : 0;
        return (text != null && max > 0 && text.length() > max) ? text.substring(0, max) : text;
    }

    public final void setLinkMode(int mode) {
        linkMode = mode;
    }

    /** A cross-link's copy is not drawn in link mode 1. */
    public final boolean isHidden(Object node) {
        return linkMode == 1 && !((BasicNode) node).isPrimary();
    }

    public final void setExpandable(boolean on) {
        expandable = on;
    }

    public final void setEdgeColor(Color color) {
        edgeColor = color;
    }

    public final void setEdgeType(int type) {
        edgeType = type;
    }

    public final void setLabelPosition(int position) {
        labelPosition = position;
    }

    public final int getNodeStyle() {
        return nodeStyle;
    }

    public final void setNodeStyle(int style) {
        nodeStyle = style;
    }

    public final int getNodeSize() {
        return nodeSize;
    }

    public final void setNodeSize(int size) {
        nodeSize = size;
    }

    public final int getLevelSpacing() {
        return levelSpacing;
    }

    public final void setLevelSpacing(int spacing) {
        levelSpacing = spacing;
    }

    public final void setSelectionColor(Color color) {
        selectionColor = color;
    }

    public final void setHoverColor(Color color) {
        hoverColor = color;
    }

    public final void setTextColor(Color color) {
        textColor = color;
    }

    public final Color getCanvasColor() {
        return canvasColor;
    }

    public final void setCanvasColor(Color color) {
        canvasColor = color;
    }

    public final void setNodeColor(Color color) {
        nodeColor = color;
    }

    public final void setDefaultColor(Color color) {
        defaultColor = color;
    }

    public final void setLabelColor(Color color) {
        labelColor = color;
    }

    public final void setBorderColor(Color color) {
        borderColor = color;
    }

    public final void setCaption(String caption) {
        this.caption = caption;
    }

    public final void setCaptionFont(Font font) {
        captionFont = font;
    }
}
