import java.awt.event.TextEvent;
import java.awt.event.TextListener;

public final class SearchFieldListener  implements TextListener {
    private final STApplet applet;

    public SearchFieldListener(STApplet applet) {
        this.applet = applet;
    }
    
  /**
     * Fired whenever the search field changes.
     * Runs the search with the new text and refreshes the view.
     * @param ev the TextEvent.
     */
    public final void textValueChanged(TextEvent ev) {
        // Cancel any pending delayed repaint before the search changes what is shown.
        if (applet.tooltipThread != null) {
            applet.tooltipThread.markIdle();
        }
        applet.styleSheet.clearFiltered();
        // The search text is stored lower-cased.
        applet.searchText = applet.searchField.getText().toLowerCase();
        applet.filterTree(applet.layoutEngine);
        applet.viewPanel.canvas.refresh();
    }

}
