/** A panel that shows a node; no node carries one here. */
public interface ViewPanel {
}
