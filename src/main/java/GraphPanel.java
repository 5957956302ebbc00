/*
 * A panel that holds a TreeView and passes its preferred size, background and animation switch
 * through to it.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Panel;

public class GraphPanel extends Panel {
	public Dimension dimension;
	public TreeView canvas;

	public GraphPanel (STApplet applet, GraphModel graph, Dimension dimension) {
		this.dimension = dimension;
		canvas = new TreeView (applet, graph);
		// Without standalone the canvas is not added here; the caller adds it directly.
		if (applet.standalone) {
			setLayout (new BorderLayout());
			add("Center", canvas);
		}
	}



	/**
	 * Empty, so the panel itself draws nothing and the canvas does all drawing.
	 */
	public final void paint (Graphics g) {}



	public final Dimension preferredSize() {
		return dimension;
	}



	public final void setBackground(Color color) {
		super.setBackground(color);
		canvas.setBackground(color);
	}



	public final void setDimension(Dimension dimension) {
		this.dimension = dimension;
	}



	public final void setAnimated (boolean running) {
		canvas.enabled = running;
	}



	public final void fitToSize() {
		// Writes into the Dimension object given to the constructor, so any other holder of that
		// object sees the new size.
		dimension.width = size().width;
		dimension.height = size().height;
		validate();
		canvas.repaint();
	}



}
