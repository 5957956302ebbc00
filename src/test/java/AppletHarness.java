import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Starts the applet behind the licence check, in a window, as its host would: the stub and the
 * context are this class, the dataset is a file the test writes. It builds what init builds and
 * leaves readLicense out; the licence file is the customer's and none is used here.
 */
public class AppletHarness implements AppletStub, AppletContext {
    final Hashtable params = new Hashtable();
    /** Each showDocument as "url target", each showStatus text. */
    final Vector shown = new Vector();
    final Vector status = new Vector();
    final File dir;
    /** Sets the scripting licence flag for the start. */
    boolean scripting = false;
    STApplet applet;
    Frame frame;
    Robot robot;

    AppletHarness(String dataset) throws Exception {
        dir = File.createTempFile("startree", "");
        dir.delete();
        dir.mkdirs();
        dir.deleteOnExit();
        write("tree.txt", dataset.getBytes("UTF-8"));
        params.put("dataset", "tree.txt");
    }

    final File write(String name, byte[] data) throws Exception {
        File f = new File(dir, name);
        OutputStream out = new FileOutputStream(f);
        out.write(data);
        out.close();
        f.deleteOnExit();
        return f;
    }

    AppletHarness param(String name, String value) {
        params.put(name, value);
        return this;
    }

    /** Builds and starts the applet at the given size and waits for the dataset to load. */
    STApplet start(int width, int height) throws Exception {
        STApplet.panelHeight = 45;
        STApplet.topOffset = 0;
        STApplet.fontSize = 12;
        STApplet.directionIconIndex = 3;
        STApplet.thumbnailIconIndex = 10;
        STApplet.labelLengthIconIndex = 5;
        STApplet.licenseFlagOne = scripting;
        STApplet.licenseFlagTwo = true;
        robot = new Robot();
        STApplet a = applet = new STApplet();
        a.setStub(this);
        // the host shows the applet only when it starts it
        a.setVisible(false);
        frame = new Frame("startree");
        frame.setLayout(null);
        frame.add(a);
        frame.setVisible(true);
        frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
                      height + frame.getInsets().top + frame.getInsets().bottom);
        a.setBounds(frame.getInsets().left, frame.getInsets().top, width, height);
        // the window is laid out when its resize arrives: let that happen before init, as in a
        // host, or the layout may size the search field that init adds to the whole applet
        settle();

        // init, up to readLicense
        a.appletContext = a.getAppletContext();
        a.setLayout(null);
        a.styleSheet = new StyleSheet(a);
        a.styleSheet.setImageDelay(false);
        a.readParameters();
        a.styleSheet.setPanelHeight(STApplet.panelHeight);
        a.styleSheet.setTopOffset(STApplet.topOffset);
        call("loadImages");
        // init, after readLicense
        a.searchField = new java.awt.TextField(10);
        a.searchField.setBackground(java.awt.Color.white);
        a.styleSheet.setAnimationEnabled(a.animationEnabled);
        a.rootNode = new TreeNode("Loading...", null, null, null, true);
        a.layoutEngine = new LayoutEngine(a.rootNode);
        a.treeCore = new GraphModel(a, a.layoutEngine, a.styleSheet, a, new String[5]);
        a.treeCore.attach(a.layoutEngine);
        a.standalone = (Boolean) call("isWindowsNonMicrosoft");
        if (a.standalone) {
            a.appletHeight = 1;
            a.appletWidth = 1;
        } else {
            a.setLayout(new java.awt.BorderLayout());
        }
        a.viewPanel = new GraphPanel(a, a.treeCore, new java.awt.Dimension(a.appletWidth, a.appletHeight));
        a.viewPanel.canvas.setSize(a.appletWidth, a.appletHeight);
        if (!a.moveToCenter && STApplet.licenseFlagOne) {
            a.viewPanel.canvas.setInteractive(true);
        }
        a.add("Center", a.standalone ? (java.awt.Component) a.viewPanel : a.viewPanel.canvas);
        a.osName = System.getProperty("os.name");
        a.searchField.setFont(new java.awt.Font("Serif", java.awt.Font.PLAIN, 9));
        a.searchField.reshape(STApplet.DEFAULT_ROW_SIZE, (int) a.styleSheet.getHeight(), 100, 27);
        STApplet.searchFieldWidth = a.searchField.getSize().width;
        STApplet.searchFieldHeight = a.searchField.getSize().height;
        a.add(a.searchField);
        a.searchField.setVisible(false);
        a.searchField.addTextListener(new SearchFieldListener(a));
        a.loader = new GraphLoader(a.rootNode);
        a.loader.setView(a.viewPanel.canvas);
        LoadThread load = new LoadThread(a);
        Field f = STApplet.class.getDeclaredField("loadThread");
        f.setAccessible(true);
        f.set(a, load);
        load.start();
        a.start();
        load.join();
        // the canvas is added again after loading: let its new window map and paint
        Thread.sleep(700);
        settle();
        // as an expose of the window would: paint once more, so the panel's positions are set
        java.awt.EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                applet.viewPanel.canvas.redraw();
            }
        });
        settle();
        return a;
    }

    private Object call(String method) throws Exception {
        Method m = STApplet.class.getDeclaredMethod(method);
        m.setAccessible(true);
        return m.invoke(applet);
    }

    /** Waits until the window has painted what is queued. */
    void settle() throws Exception {
        Runnable nothing = new Runnable() {
            public void run() {
            }
        };
        Toolkit.getDefaultToolkit().sync();
        java.awt.EventQueue.invokeAndWait(nothing);
        Thread.sleep(300);
        java.awt.EventQueue.invokeAndWait(nothing);
    }

    /** Where a node is drawn on the canvas. */
    Point at(Object node) {
        Point p = new Point();
        applet.treeCore.getLocation(node, p);
        return p;
    }

    Color pixel(int x, int y) {
        Point p = applet.viewPanel.canvas.getLocationOnScreen();
        return robot.getPixelColor(p.x + x, p.y + y);
    }

    /** Moves the pointer to a canvas point. */
    void move(int x, int y) throws Exception {
        Point p = applet.viewPanel.canvas.getLocationOnScreen();
        robot.mouseMove(p.x + x, p.y + y);
        settle();
    }

    void click(int x, int y, int count) throws Exception {
        move(x, y);
        for (int i = 0; i < count; i++) {
            robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
            robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        }
        settle();
    }

    void drag(int x, int y, int toX, int toY) throws Exception {
        move(x, y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 5; i++) {
            move(x + (toX - x) * i / 5, y + (toY - y) * i / 5);
        }
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        settle();
    }

    /** Clicks button i of the panel, in its upper or its lower half. */
    void button(int i, boolean upper) throws Exception {
        TreeView view = applet.viewPanel.canvas;
        click(view.itemX[i] + 9, view.itemY[i] + (upper ? 4 : 15), 1);
    }

    void close() {
        if (frame != null) {
            frame.dispose();
            try {
                settle();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    // AppletStub

    public boolean isActive() {
        return true;
    }

    public URL getDocumentBase() {
        return getCodeBase();
    }

    public URL getCodeBase() {
        try {
            return dir.toURI().toURL();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public String getParameter(String name) {
        return (String) params.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    // AppletContext

    public AudioClip getAudioClip(URL url) {
        return null;
    }

    public Image getImage(URL url) {
        return Toolkit.getDefaultToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return applet;
    }

    public Enumeration getApplets() {
        return new Vector().elements();
    }

    public void showDocument(URL url) {
        showDocument(url, "_self");
    }

    public void showDocument(URL url, String target) {
        shown.addElement(url + " " + target);
    }

    public void showStatus(String text) {
        status.addElement(text);
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator getStreamKeys() {
        return null;
    }
}
