import java.net.URL;

/**
 * Loads the dataset away from the UI thread, then applies the loaded style and adds the view to
 * the applet.
 */
public class LoadThread extends Thread {	

	private STApplet applet;

	public LoadThread (STApplet applet) {
		this.applet = applet;
	}



	public final void run () {
		long time = 0;
		try {
			URL infoUrl = new URL(applet.dataPath + applet.dataFile);
			applet.showStatus2(STApplet.messages.getString("loading_tree"));
			applet.loader.load(infoUrl);
			applet.setBackground(applet.style.getCanvasColor());
			applet.style.setFlag(7, true);
			applet.style.setFlag(8, true);
			if (!applet.style.getFlag(0)) {
				applet.style.setLabelsVisible(false);
			}
			STApplet.fontSize = applet.graphPanel.canvas.getFont().getSize();
			applet.updateSpotIconIndex();
		} catch (Exception e) {
			applet.graphPanel.canvas.setVisible(false);
			applet.loadFailed = true;
			applet.errorMessage = applet.dataPath + applet.dataFile+STApplet.messages.getString("bad_dataset");
			applet.tree = null;
		}
		if (!applet.loadFailed) {
			applet.layoutChoices[2] = applet.springChoice;
			// layoutParam takes precedence over style flag 3. A value of "false", in any case,
			// turns off the spring layout and puts the tree choice in slot 2.
			if (applet.layoutParam != null) {
				if (applet.layoutParam.equalsIgnoreCase("false")) {
 					applet.style.setSpringEnabled(false);
					STApplet.layoutMode = 2;
					applet.layoutChoices[2] = applet.treeChoice;
				} else applet.style.setSpringEnabled(true);
			} else if (! applet.style.getFlag(3)) {
				applet.style.setSpringEnabled(false);
				STApplet.layoutMode = 2;
				applet.layoutChoices[2] = applet.treeChoice;
			} else applet.style.setSpringEnabled(true);
			if (applet.usePanel) {
				applet.add("Center", applet.graphPanel);
			} else {
				applet.add("Center", applet.graphPanel.canvas);
			}
			if (applet.style.getNodeStyle() == 1) STApplet.nodeSpacing = applet.style.getLevelSpacing();
			else STApplet.nodeSpacing = applet.style.getNodeSize();
			// The view is already added at this point, so a null tree returns leaving it empty.
			if (applet.tree==null) return;
			applet.navigator.setTree(applet.tree);
			applet.treeReady = true;
			applet.navigator.moveTo(0, 0);
  			applet.navigator.select(applet.tree.findNode(applet.startNode), applet.navigator.getDepth(), 0);
			applet.graphPanel.canvas.repaint();
			if (applet.contentBase.equals("")) applet.contentBase = applet.loader.getBaseUrl();
		}
	}
}
