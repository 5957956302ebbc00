/*
 * Loads the applet's dataset on its own thread, then finishes setting up the applet from the
 * loaded style sheet. An exception in any loading step hides the canvas, records an error message
 * and clears layoutEngine. The setup after the try runs only while painting is not suspended, and
 * it attaches the layout engine only if one is still set.
 */
import java.net.URL;

public class LoadThread extends Thread {	

	private STApplet applet;

	public LoadThread (STApplet applet) {
		this.applet = applet;
	}



	public final void run () {
		try {
			// The dataset name is appended to baseUrl as plain text, so baseUrl must end where the
			// name begins, for example with a slash.
			URL datasetUrl = new URL(applet.baseUrl + applet.dataset);
			applet.setStatusText(STApplet.resourceBundle.getString("loading_tree"));
			applet.loader.load(datasetUrl);
			applet.setBackground(applet.styleSheet.getCanvasColor());
			applet.styleSheet.setFlag(7, true);
			applet.styleSheet.setFlag(8, true);
			if (!applet.styleSheet.getFlag(0)) {
				applet.styleSheet.setLabelsVisible(false);
			}
			STApplet.fontSize = applet.viewPanel.canvas.getFont().getSize();
			applet.updateDirectionIconIndex();
		} catch (Exception e) {
			applet.viewPanel.canvas.setVisible(false);
			applet.paintingSuspended = true;
			applet.errorMessage = applet.baseUrl + applet.dataset+STApplet.resourceBundle.getString("bad_dataset");
			applet.layoutEngine = null;
		}
		if (!applet.paintingSuspended) {
			applet.iconLabels[2] = applet.thumbnailOnLabel;
			// showThumbnailParam takes precedence over style flag 3. A value of "false", in any case,
			// turns off the thumbnails and puts the thumbnail-off label in slot 2.
			if (applet.showThumbnailParam != null) {
				if (applet.showThumbnailParam.equalsIgnoreCase("false")) {
 					applet.styleSheet.setThumbnailsVisible(false);
					STApplet.thumbnailIconIndex = 2;
					applet.iconLabels[2] = applet.thumbnailOffLabel;
				} else applet.styleSheet.setThumbnailsVisible(true);
			} else if (! applet.styleSheet.getFlag(3)) {
				applet.styleSheet.setThumbnailsVisible(false);
				STApplet.thumbnailIconIndex = 2;
				applet.iconLabels[2] = applet.thumbnailOffLabel;
			} else applet.styleSheet.setThumbnailsVisible(true);
			if (applet.standalone) {
				applet.add("Center", applet.viewPanel);
			} else {
				applet.add("Center", applet.viewPanel.canvas);
			}
			// Node spacing follows the node style: level spacing for style 1, node size otherwise.
			if (applet.styleSheet.getNodeStyle() == 1) STApplet.nodeSpacing = applet.styleSheet.getLevelSpacing();
			else STApplet.nodeSpacing = applet.styleSheet.getNodeSize();
			if (applet.layoutEngine==null) return;
			applet.treeCore.attach(applet.layoutEngine);
			applet.overlayVisible = true;
			applet.treeCore.moveTo(0, 0);
  			applet.treeCore.select(applet.layoutEngine.findNode(applet.rootNode), applet.treeCore.getDepth(), 0);
			applet.viewPanel.canvas.repaint();
			// The loader's base content URL is used only when the applet has none yet.
			if (applet.contentBaseUrl.equals("")) applet.contentBaseUrl = applet.loader.getBaseUrl();
		}
	}
}
