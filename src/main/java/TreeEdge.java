import java.awt.Color;

/** The edge from a node instance to its parent; a null colour draws it in the style's colour. */
public class TreeEdge {
    private Color color = null;

    public final void setColor(Color color) {
        this.color = color;
    }

    public final Color getColor() {
        return color;
    }
}
