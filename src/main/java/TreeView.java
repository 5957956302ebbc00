import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import netscape.javascript.JSObject;

/*
 *	This is the main canvas.  It provides buttons and methods for
 *	stretching the graph and changing how it is drawn.
 */

public class TreeView extends BasePanel {
    private STApplet applet;
    private GraphModel model;

    public String statusText = new String();

	//  Arrays define the on-screen buttons
    public int[] itemX, itemY, itemHeight, itemWidth;
    public boolean enabled = true;
    public static int lastMouseX = 0, lastMouseY = 0;
    public boolean ignoreDrag = false;
    public int nextX = 0;
    public JSObject jsWindow = null;
    public String pendingMouseOver = "";
    public boolean dragging = false;
    public boolean firstLayout = true;
    public Color tipColor = new Color(255, 255, 150);
    public Font tipFont = new Font("Helvetica", Font.PLAIN, 12);
    
    
    /**
     *	keep references, initialize on-screen button arrays
     */
    public TreeView(STApplet applet, GraphModel model) {
        super(model);
        this.applet = applet;
        this.model = model;
        setMode(0);

        // Declare the X-Y position and dimentions of each button.
        this.itemX = new int[this.applet.icons.length];
        this.itemY = new int[this.applet.icons.length];
        this.itemHeight = new int[this.applet.icons.length];
        this.itemWidth = new int[this.applet.icons.length];
        
        // assign initial positions
        for (int i = 0; i < this.itemY.length; i++) {
            // Buttons start offscreen until layoutItems places them.
            this.itemX[i] = -30; // offscreen
            this.itemY[i] = -30;
        }
        
        // now define height and width for each
        for (int i = 0; i < this.itemHeight.length; i++) {
            this.itemHeight[i] = 19;
            this.itemWidth[i] = 19;
        }
        
        // jsWindow stays null without scripting, and every call on it is guarded by
        // licenseFlagOne.
        if (STApplet.licenseFlagOne)
            jsWindow = JSObject.getWindow(this.applet);
    }
    
    // display a menu item in the status area
    public final void showMenuItem(int option, int x, int y, boolean withDelay) {
        String r = "";
        TreeNode node = new TreeNode(null, null, null, null);
        
        // These codes are not button indexes and take their text from messages or fixed labels.
        // Code 999 without credits, and code 9999, leave the text empty.
        if (option == 12 || option == 999 || option == 9999 || option == 99 || option == 99999 ||
            option == 101 || option == 100) {
            if (option == 12) {
                if (this.applet.spotMode == 0)
                    r = STApplet.resourceBundle.getString("search_text");
                else if (this.applet.spotMode == 1)
                    r = STApplet.resourceBundle.getString("search_all_text");
                else if (this.applet.spotMode == 2)
                    r = STApplet.resourceBundle.getString("search_contentURL");
            }
            
            else if (STApplet.licenseFlagTwo && option == 999)
                r = "Northwind Labs, Inc.";
            
            else if (option == 99)
                r = "Help";
            
            else if (option == 99999)
                r = "Find...";
            
            else if (option == 101)
                r = this.applet.iconLabels[2]; // thumbnails on/off
            
            else if (option == 100)
                r = this.applet.iconLabels[5]; // label length
            
            node.setLabel(r);
            this.applet.setStatusText(r);
        } else {
            // Any option outside the special codes above indexes iconLabels directly, so it must
            // be a valid label index.
            node.setLabel(this.applet.iconLabels[option]);
            this.applet.setStatusText(this.applet.iconLabels[option]);
        }
        
        if (option == 6)
            option = 1;
        if (option == 7)
            option = 4;
        // Code 9999 shows no tooltip, only a fixed status line.
        if (option != 9999)
            this.applet.tooltipThread.schedule(node, x, y, withDelay);
        else
            this.applet.setStatusText("Northwind Labs Viewer (TM)");
    }
    
    
    //  do one of several things to a node, depending on context in HTML
    public final void handleDoubleClick(Object o) {
    	String r;
    	// The link opens directly unless scripting is enabled and invokeDoubleClick is off. A
    	// missing attribute falls back to baseUrl.
    	if ((STApplet.licenseFlagOne && this.applet.invokeDoubleClick) || !STApplet.licenseFlagOne) {
            r = ((TreeNode) o).getLink(0);
            if (r == null)
            	r = this.applet.baseUrl;
            
            // A string that does not parse as an absolute URL gets baseUrl prepended by plain
            // concatenation. "a.html" becomes baseUrl followed by "a.html", so baseUrl needs its
            // own trailing separator.
            try {
		        new URL(r);
		    } catch (MalformedURLException e) {
		        r = this.applet.baseUrl + r;
		    }
            openUrl(r);
        } else if (STApplet.licenseFlagOne) {
            String[] s = {this.applet.contentBaseUrl + ((TreeNode) o).getLink(0)
			  + "\t" + buildNodePath((TreeNode) o)};
            jsWindow.call("STdoubleClick", s);
        }
    }
    
    
    //  Build a tab-separated path of node names from the root down to the given node
    private final String buildNodePath(TreeNode n) {
        TreeNode current = n;
        String p = current.getTitle();
        
        // Names are prepended while walking up to the root, giving root-first order. Nodes "A" >
        // "B" > "C" yield "A\tB\tC".
        while ((current = (TreeNode) current.getParentItem()) != null)
            p = current.getTitle() + "\t" + p;
        
        return p;
    }
    
    
    //  assign positions for buttons
    public final void layoutItems() {
        // establish button array offsets
        int x = 5;
        int y;
        
        if (STApplet.topOffset == 0) // top or bottom?
            y = (int) this.applet.styleSheet.getHeight() + STApplet.panelHeight - 5 - STApplet.DEFAULT_COLUMN_SIZE;
        else
            y = 5;

		// show default positions for all buttons
        for (int i = 0; i < this.itemY.length; i++) {
            // Hidden buttons stay at x -30. A 19-pixel button there spans -30 to -12, so no mouse
            // position can hit it.
            this.itemX[i] = -30; // offscreen
            this.itemY[i] = y;
        }
        
        // now move visible buttons into position
        if (this.applet.homeButtonEnabled) {
            this.itemX[0] = x;
            // Visible buttons step 26 pixels from x 5: 5, 31, 57, and so on. nextX receives the x
            // just right of the last visible control.
            x = x + STApplet.DEFAULT_COLUMN_SIZE + 5;
            this.nextX = x;
        }
        
        if (this.applet.stretchButtonEnabled) { // stretch
            this.itemX[1] = x;
            x = x + STApplet.DEFAULT_COLUMN_SIZE + 5;
            this.nextX = x;
        }

        if (this.applet.thumbnailButtonEnabled) { // thumbnails on/off
            // Slots that share one position hold alternate icons for a single on-screen button.
            // Index 10 pairs with 2, indexes 6 to 9 with 3, 11 with 5, and 13 and 14 with 12.
            // icons must therefore hold at least 15 entries.
            this.itemX[2] = this.itemX[10] = x;
            x = x + STApplet.DEFAULT_COLUMN_SIZE + 5;
            this.nextX = x;
        }
        
        if (this.applet.layoutButtonEnabled) { // layout style
            this.itemX[3] = this.itemX[6] = this.itemX[7] = this.itemX[8] = this.itemX[9] = x;
            
            x = x + STApplet.DEFAULT_COLUMN_SIZE + 5;
            this.nextX = x;
        }
        
        if (this.applet.textsizeButtonEnabled) { // font size +/-
            this.itemX[4] = x;
            x = x + STApplet.DEFAULT_COLUMN_SIZE + 5;
            this.nextX = x;
        }
        
        if (this.applet.textmodeButtonEnabled) {  // label length
            this.itemX[5] = this.itemX[11] = x;
            x = x + STApplet.DEFAULT_COLUMN_SIZE + 5;
            this.nextX = x;
            // The label is set from the label mode only on the first layout, so later relayouts
            // keep whatever state the user has toggled.
            if (this.firstLayout) {
                if (this.applet.styleSheet.getLabelMode() == 1) {
                    STApplet.labelLengthIconIndex = 11;
                    this.applet.iconLabels[5] = this.applet.toggleLongLabel; // long labels
                } else {
                    STApplet.labelLengthIconIndex = 5;
                    this.applet.iconLabels[5] = this.applet.toggleShortLabel; // short labels
                }
                this.firstLayout = false;
            }
        }
        
        // search buttons
        if (this.applet.searchButtonEnabled) {
            this.applet.searchField.setVisible(true);
            this.itemX[12] = this.itemX[13] = this.itemX[14] = x;
            STApplet.searchFieldX = x + STApplet.DEFAULT_COLUMN_SIZE + 5;
            
            if (this.applet.osName.startsWith("Sun")) {
                STApplet.searchFieldY = y - 3;
                this.applet.searchField.move(STApplet.searchFieldX, STApplet.searchFieldY);
                // Colors are compared by their string form. A text color equal to the background
                // is replaced with white so the text stays visible.
                if (this.applet.styleSheet.getCanvasColor().toString().equals(this.applet.searchField.getForeground().toString()))
                    this.applet.searchField.setForeground(Color.white);
            } else if (this.applet.osName.startsWith("Linux")) { 
                STApplet.searchFieldY = y - 4;
                this.applet.searchField.move(STApplet.searchFieldX, STApplet.searchFieldY);
                if (this.applet.styleSheet.getCanvasColor().toString().equals(this.applet.searchField.getForeground().toString()))
                    this.applet.searchField.setForeground(Color.white);
            } else {
                STApplet.searchFieldY = y + 2;
                this.applet.searchField.move(STApplet.searchFieldX, STApplet.searchFieldY);
            }
            // 124 pixels are reserved for the search field after its start.
            this.nextX = STApplet.searchFieldX + 124;
        } else {
			this.applet.searchField.setVisible(false);
        }
    }
    
    
    //  open a URL in the applet context
    private final void openUrl(String r) {
        URL u;
        // A null or empty address is ignored silently. A malformed one is reported in the status
        // line instead.
        if (r == null || r.length() == 0)
            return;
        
        try {
            u = new URL(r);
        } catch (MalformedURLException e) {
            this.applet.setStatusText(STApplet.resourceBundle.getString("invalid_url") + ": " + r);
            return;
        }
        try {
            this.applet.appletContext.showDocument(u, this.applet.targetWindow);
        } catch (Exception e) {
            this.applet.setStatusText(STApplet.resourceBundle.getString("load_url") + r);
        }
    }
    
    // Turn off the menu status line and notify base class
    public final void mouseDragged(MouseEvent evt) {
        // Ignore drags with the right mouse button.
        if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
            return;
        
        this.applet.tooltipThread.markIdle();
        // This is set even while ignoreDrag holds, so the release that follows is not reported as
        // a single click.
        this.dragging = true;
        if (!this.ignoreDrag)
            super.mouseDragged(evt);
    }
    
    // Turn off the menu status line
    public final void mouseEntered(MouseEvent evt) {
        this.applet.tooltipThread.markIdle();
    }

	// Show the search tip when leaving over the search field
    public final void mouseExited(MouseEvent evt) {
        // The "Find..." tip appears only when the last recorded position lies within 3 pixels
        // around the search field. lastMouseX and lastMouseY are static and shared by all
        // instances.
        if (this.applet.searchButtonEnabled && TreeView.lastMouseY >= STApplet.searchFieldY - 3 &&
	    TreeView.lastMouseY <= STApplet.searchFieldY + STApplet.searchFieldHeight + 3 &&
	    TreeView.lastMouseX > STApplet.searchFieldX - 3 &&
	    TreeView.lastMouseX <= STApplet.searchFieldX + STApplet.searchFieldWidth + 3) {

	    int x = TreeView.lastMouseX;
	    int y = TreeView.lastMouseY;
	    // With the bar at the top, the tip is drawn at a fixed height of 15.
	    if (STApplet.topOffset != 0)
		y = 15;
	    showMenuItem(99999, x, y, true);
	}
    }
    
    // Display menu item in the status line
    public final void mouseMoved(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();
        TreeView.lastMouseX = x;
        TreeView.lastMouseY = y;
        int item = this.hitTest(x, y);
        
        if (item == -1) {
            TreeNode n = (TreeNode) this.findNodeAt(x, y);
            // Over empty space the tooltip is dismissed, any pending mouse-over is dropped, and a
            // repaint erases the drawn tip.
            if (n == null) {
                this.applet.tooltipThread.ready = false;
                this.applet.tooltipThread.idle = true;
                this.applet.setStatusText(" ");
                this.pendingMouseOver = "";
                this.repaint(); // erase tooltip
            } else {
                if (STApplet.licenseFlagOne && this.applet.mouseOverEnabled) {
                    this.pendingMouseOver = this.applet.contentBaseUrl + n.getLink(0) + "\t" + this.buildNodePath(n);
                }
            }
            
            this.applet.tooltipThread.schedule(n, x, y, true);
            super.mouseMoved(evt);
            return;
        } else {
            this.showMenuItem(item, x, y, true);
        }
        super.mouseMoved(evt);
    }
    
    // Mark presses outside the display ellipse, then handle button presses
    public final void mousePressed(MouseEvent evt) {
        int x = evt.getX();
        int y = evt.getY();
        double a = this.model.getStyle().getWidth() / 2.0;
        double a2 = this.model.getStyle().getHeight() / 2.0;
        
        // This tests whether the press lies inside the ellipse filling the style's width and
        // height, shifted down by topOffset. For width 400 and height 300, the point (0,
        // topOffset+150) gives exactly 1.0 and counts as inside. A press outside sets ignoreDrag,
        // so the drag does not move the graph and the release sends no click.
        if (Math.pow(x / a - 1.0, 2.0) + Math.pow((y - STApplet.topOffset) / a2 - 1.0, 2.0) > 1.0)
            this.ignoreDrag = true;
        // Each press starts a gesture that is a click until it drags.
        this.dragging = false;
        
        // Ignore the right mouse button.
        if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
            return;
        
        switch (this.hitTest(x, y)) {
        case -1: // not in a button
            super.mousePressed(evt);
            break;
            
        case 99: // help
            try {
                this.applet.appletContext.showDocument(new URL(STApplet.helpUrl), "new");
            } catch (MalformedURLException ex) { /*ignore*/ }
            break;
            
        case 999:
            try {
                this.applet.appletContext.showDocument(new URL("http://www.northwind-labs.example"), "new");
            } catch (MalformedURLException ex) { /*ignore*/ }
            break;
            
        case 9999:
            try {
                this.applet.appletContext.showDocument(new URL("http://www.northwind-labs.example/products/viewer/index.html"), "new");
            } catch (MalformedURLException ex) { /*ignore*/ }
            break;
        }
    }
    
    // Handle button puch
    public final void mouseReleased(MouseEvent evt) {
        // Ignore the right mouse button.
        if ((evt.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
            return;
        
        int x = evt.getX();
        int y = evt.getY();
        
        switch (this.hitTest(x, y)) {
        case -1: // not in a button
            double a = this.applet.styleSheet.getWidth() / 2.0;
            double a2 = this.applet.styleSheet.getHeight() / 2.0;
            if (Math.pow(x / a - 1.0, 2.0) + Math.pow((y - STApplet.topOffset) / a2 - 1.0, 2.0) <= 1.0 &&
				!this.ignoreDrag) {
				TreeNode n = (TreeNode) this.findNodeAt(x, y);
				// No click is sent after a drag.
				if (STApplet.licenseFlagOne && this.applet.singleClickEnabled && n != null && !this.dragging) {
					String[] s = {this.applet.contentBaseUrl + n.getLink(0) + "\t" + this.buildNodePath(n)};
					jsWindow.call("STsingleClick", s);
				}
				this.dragging = false;
				super.mouseReleased(evt);
            }
            this.ignoreDrag = false;
            // Focus returns to the search field after every release outside the buttons.
            this.applet.searchField.requestFocus();
            break;
            
        case 0: // home
        {
            this.applet.treeCore.animateTo(this.applet.layoutEngine.locate(this.applet.layoutEngine.getRoot()), this.applet.treeCore.getScale(), 0);
            break;
        }
        
        case 1: // stretch button, lower half
        {
            // Shrinking multiplies the scale by 0.75 and never goes below getMinScale, so 1.0
            // becomes 0.75.
            this.model.setScale(Math.max(this.getMinScale(), this.applet.treeCore.getScale() * 0.75));
            break;
        }
        
        case 2: // thumbnails on/off
            if (!this.applet.styleSheet.isPartVisible(1)) {
                this.applet.styleSheet.setThumbnailsVisible(true);
                STApplet.thumbnailIconIndex = 10;
                this.applet.iconLabels[2] = this.applet.thumbnailOnLabel;
            } else {
                this.applet.styleSheet.setThumbnailsVisible(false);
                STApplet.thumbnailIconIndex = 2;
                this.applet.iconLabels[2] = this.applet.thumbnailOffLabel;
            }
            
            this.showMenuItem(101, x, y, false); // show the thumbnail label
            break;
            
        case 3: // style
        {
            int which = this.model.getLayoutType();
            int style = which;
            // Each press advances the style through the cycle 0, 3, 1, 4, 2, 0. A value outside 0
            // to 4 leaves the style unchanged.
            switch (which) {
            case 0:
                style = 3;
                STApplet.directionIconIndex = 6;
                break;
            case 1:
                style = 4;
                STApplet.directionIconIndex = 8;
                break;
            case 2:
                style = 0;
                STApplet.directionIconIndex = 3;
                break;
            case 3:
                style = 1;
                STApplet.directionIconIndex = 7;
                break;
            case 4:
                style = 2;
                STApplet.directionIconIndex = 9;
                break;
            }
            this.model.setLayoutType(style);
            break;
        }
        
        case 5: {
            int t = this.applet.styleSheet.getLabelMode();
            // Mode 1 sets the label length of mode 1, and mode 2 that of mode 2. Any other mode
            // toggles only the icon and label. Icon 11 switches to length 13 and icon 5, and icon
            // 5 switches to length 30 and icon 11.
            switch (t) {
            case 1: {
                if (STApplet.labelLengthIconIndex == 11) {
                    this.applet.styleSheet.setMode1LabelLength(13);
                    STApplet.labelLengthIconIndex = 5; // short
                    this.applet.iconLabels[5] = this.applet.toggleShortLabel;
                } else {
                    this.applet.styleSheet.setMode1LabelLength(30);
                    STApplet.labelLengthIconIndex = 11; // long
                    this.applet.iconLabels[5] = this.applet.toggleLongLabel;
                }
                break;
            }
            case 2: {
                if (STApplet.labelLengthIconIndex == 11) {
                    this.applet.styleSheet.setMode2LabelLength(13);
                    STApplet.labelLengthIconIndex = 5; // short
                    this.applet.iconLabels[5] = this.applet.toggleShortLabel;
                } else {
                    this.applet.styleSheet.setMode2LabelLength(30);
                    STApplet.labelLengthIconIndex = 11; // long
                    this.applet.iconLabels[5] = this.applet.toggleLongLabel;
                }
                break;
            }
            default:
                if (STApplet.labelLengthIconIndex == 11) {
                    STApplet.labelLengthIconIndex = 5; // short
                    this.applet.iconLabels[5] = this.applet.toggleShortLabel;
                } else {
                    STApplet.labelLengthIconIndex = 11; // long
                    this.applet.iconLabels[5] = this.applet.toggleLongLabel;
                }
                break;
            }
            this.showMenuItem(100, x, y, false); // show the label-length label
            break;
        }
        
        case 4: // smaller font
            // The font size is kept between 4 and 50.
            if (STApplet.fontSize > 4) {
                STApplet.fontSize--;
                this.setFont(new Font(this.getFont().getName(), this.getFont().getStyle(), STApplet.fontSize));
            }
            break;
            
        case 7: // bigger font
            if (STApplet.fontSize < 50) {
                STApplet.fontSize++;
                this.setFont(new Font(this.getFont().getName(), this.getFont().getStyle(), STApplet.fontSize));
            }
            break;
            
        case 6: // stretch button, upper half
        {
            // Stretching multiplies the scale by 1.5 and never goes above getMaxScale, so 1.0 becomes
            // 1.5.
            this.model.setScale(Math.min(this.getMaxScale(), this.applet.treeCore.getScale() * 1.5));
            break;
        }
        
        case 12: // search strategy
        case 13:
        case 14:
            ++this.applet.spotMode;
            // The search mode cycles 0, 1, 2, 0.
            if (this.applet.spotMode > 2) {
                this.applet.spotMode = 0;
            }
            if (this.applet.spotMode == 0)
                this.applet.setStatusText(STApplet.resourceBundle.getString("search_text")); // search using name
            else if (this.applet.spotMode == 1)
                this.applet.setStatusText(STApplet.resourceBundle.getString("search_all_text")); // search type and name
            else if (this.applet.spotMode == 2)
                this.applet.setStatusText(STApplet.resourceBundle.getString("search_contentURL")); // search URL part
            
            this.applet.styleSheet.clearFiltered();
            this.applet.filterTree(this.applet.layoutEngine);
            this.showMenuItem(12, x, y, false);
            if (this.applet.searchField.isVisible())
                this.applet.searchField.requestFocus();
            break;
        }
        
        this.ignoreDrag = false;
        this.redraw();
    }
    
    // Walk the model for finding an item at the current mouse location
    private final GraphElement findNodeAt(int x, int y) {
        // The model works in coordinates without the top margin.
        GraphElement closest = (GraphElement) this.model.nodeAt(x, y - STApplet.topOffset);
        if (closest != null)
            return closest;
        
		GraphElement nearest = (GraphElement) this.model.nearestNode(x, y - STApplet.topOffset);
        if (this.model.getStyle().isHidden(nearest))
            return null;
		Point p = new Point();
        this.model.getLocation(nearest, p);
        double a = this.model.getNodeScale(nearest);
        // A nearest node counts as hit only within max(1, scale*width/30) pixels horizontally, and
        // likewise by height vertically. Width 600 and node scale 0.5 give a 10-pixel tolerance.
        double maxd = Math.max(1.0, a * this.model.getStyle().getWidth() / 30.0);
        if (maxd < Math.abs(p.x - x) || Math.max(1.0, a * this.model.getStyle().getHeight() / 30.0) < Math.abs(p.y - y))
            return null;
        
        return nearest;
    }
    
    // Paint everything
    public final void paint(Graphics gr) {
        super.paint(gr);
        if (this.applet.tooltipThread.ready)
            this.drawTooltip(gr);
    }
    
    // Draw the tooltip and pass a pending mouse-over to the page
    private final void drawTooltip(Graphics gr) {
        if (this.applet.tooltipThread.shownText != null && !this.applet.tooltipThread.shownText.equals("")) {
            gr.setFont(this.tipFont);
            FontMetrics fontMetrics = gr.getFontMetrics();
            Vector items = splitLines(this.applet.tooltipThread.shownText, "&crlf");
            int maxW = 0;
            for (int j = 0; j < items.size(); ++j) {
                if (fontMetrics.stringWidth((String) items.elementAt(j)) > maxW)
                    maxW = fontMetrics.stringWidth((String) items.elementAt(j));
            }
            
            int lineHeight = fontMetrics.getHeight();
            // Ten pixels of padding are added to the widest line, and two pixels of spacing to
            // each line.
            maxW += 10;
            lineHeight += 2;
            int x = this.applet.tooltipThread.shownX;
            int y = this.applet.tooltipThread.shownY + 20;
            Dimension d = this.getPreferredSize();
            
            // The tip sits 20 pixels below the pointer and is pulled left so it stays within the
            // width. If it runs past the bottom, it flips above the pointer.
            if (x + maxW + 2 > d.width)
                x = Math.max(0, d.width - maxW - 2);
            if (y + lineHeight + 2 > d.height)
                y = Math.min(Math.max(lineHeight + 2, this.applet.tooltipThread.shownY - lineHeight - 5), d.height - lineHeight - 2);
            
            gr.setColor(this.tipColor);
            // If the block would reach into the bottom 30 pixels, it is pinned to end 30 pixels
            // above the bottom edge instead of following the pointer.
            if (y + lineHeight * items.size() - fontMetrics.getDescent() > d.height - 30) {
                gr.fillRect(x + 1, d.height - 30 - lineHeight * items.size(), maxW, lineHeight * items.size());
                gr.setColor(Color.black);
                gr.drawRect(x, d.height - 30 - lineHeight * items.size(), maxW, lineHeight * items.size());
                
                for (int j = 0; j < items.size(); ++j) {
                    gr.drawString((String) items.elementAt(j), x + 5, d.height - 30 - lineHeight * (items.size() - j - 1) - fontMetrics.getHeight() / 2 + 2);
                }
            } else {
                gr.fillRect(x + 1, y + 1, maxW, lineHeight * items.size());
                gr.setColor(Color.black);
                gr.drawRect(x, y, maxW, lineHeight * items.size());
                
                for (int j = 0; j < items.size(); ++j) {
                    gr.drawString((String) items.elementAt(j), x + 1 + 5, y + fontMetrics.getHeight() * (1 + j) + 1 - fontMetrics.getDescent());
                }
            }
        }
        
        // The page is told about a mouse-over only here, during painting, and only once, because
        // the pending string is cleared after the call.
        if (STApplet.licenseFlagOne && this.pendingMouseOver != null && !this.pendingMouseOver.equals("") && this.applet.mouseOverEnabled) {
            String[] param = {this.pendingMouseOver};
            jsWindow.call("STmouseOver", param);
            this.pendingMouseOver = "";
        }
    }
    
    // take in a string with delimeter and split into line-broken lines
    private static final Vector splitLines(String string, String delim) {
        Vector v = new Vector();
        String rest = string;
        
        int i;
        // "a&crlfb" gives ["a", "b"], and a trailing delimiter adds an empty last line. The result
        // always holds at least one element.
        while ((i = rest.indexOf(delim)) != -1) {
            v.addElement(rest.substring(0, i));
            rest = rest.substring(i + delim.length());
        }
        
        v.addElement(rest);
        return v;
    }
    
    // don't update if disabled, then punt up to base class
    public final void update(Graphics gr) {
        // While disabled, nothing is painted, not even the tooltip.
        if (!this.enabled) {
            return;
        }
        super.update(gr);
        // The base class paints over the tip, so the tip is drawn again afterwards.
        if (this.applet.tooltipThread.ready)
            this.drawTooltip(gr);
    }
    
    // find the button under a point
    private final int hitTest(int x, int y) {
        for (int i = 0; i < this.itemX.length; ++i) {
            // The lowest matching index wins, so a slot shared by several indexes always reports
            // 2, 3, 5 or 12. Only the 19-pixel stretch and font buttons are split: rows itemY to
            // itemY+10 give 6 (stretch) or 7 (bigger font), and lower rows give 1 or 4.
            if (x >= this.itemX[i] && y >= this.itemY[i] && x < this.itemX[i] + this.itemWidth[i] && y < this.itemY[i] + this.itemHeight[i]) {
                if (i == 1) { // stretch button: upper or lower half?
                    if (y <= this.itemY[i] + 10)
                        return 6;
                    return i;
                }
                if (i == 4) { // font size button
                    if (y <= this.itemY[i] + 10)
                        return 7;
                    return i;
                }
                return i;
            }
        }
        
        // Help and logo boxes apply only to the margin pairs 0/45 and 45/15. Their bounds are
        // inclusive, unlike the buttons above.
        if ((STApplet.topOffset == 0 && STApplet.panelHeight == 45) || (STApplet.topOffset == 45 && STApplet.panelHeight == 15)) {
            if (x >= STApplet.helpX && x <= STApplet.helpX + STApplet.DEFAULT_COLUMN_SIZE && y >= STApplet.helpY && y <= STApplet.helpY + STApplet.DEFAULT_COLUMN_SIZE)
                return 99;
            if (x >= STApplet.logoX && x <= STApplet.logoX + STApplet.logoWidth && y >= STApplet.logoY && y <= STApplet.logoY + STApplet.logoHeight)
                return 999;
        } else if (this.applet.styleSheet.getWidth() - 5.0 - x <= STApplet.logoWidth && y >= STApplet.logoY + this.applet.styleSheet.getWidth() - 5.0 - x) {
            return 999;
        }

        // Credits are tested after the logo, so the logo wins where the two overlap.
        if (STApplet.licenseFlagTwo && x >= STApplet.companyX + STApplet.companyWidth / 2 && x <= STApplet.companyX + STApplet.companyWidth && y >= STApplet.companyY && y <= STApplet.companyY + STApplet.companyHeight)
            return 9999;
        
        return -1;
    }
}
