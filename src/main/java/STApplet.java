import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;


public class STApplet extends java.applet.Applet implements TreeSelectionHandler, TreeStateListener {

  public static int DEFAULT_ROW_SIZE = 70;
  public static int DEFAULT_COLUMN_SIZE = 21;

  public static int searchFieldWidth = 0;
  public static int searchFieldHeight = 0;

 // Options set from applet parameters
 public boolean homeButtonEnabled = true;
 public boolean stretchButtonEnabled = false;
 public boolean thumbnailButtonEnabled = false;
 public boolean layoutButtonEnabled = false;
 public boolean textsizeButtonEnabled = false;
 public boolean textmodeButtonEnabled = false;
 public boolean searchButtonEnabled = true;
 public boolean panelVisible = true;
 public static int panelHeight = 45;
 public static int topOffset = 0;
 public boolean invokeDoubleClick = true;
 public boolean singleClickEnabled = false;
 public boolean mouseOverEnabled = false;
 public static String helpUrl = "http://www.vendor.example/help/st150-applet.html";
 public boolean moveToCenter=true;


 //
 // Internal variables
 //

 // Core components
 public GraphModel treeCore;
 public GraphPanel viewPanel;
 public StyleSheet styleSheet;
 public LayoutEngine layoutEngine;
 public TreeNode rootNode;
 public GraphLoader loader;

 // Others
 public int appletWidth;
 public int appletHeight;

 public String baseUrl;
 public String dataset;
 public String imageBaseUrl;
 public String backgroundImageParam;
 public java.net.URL codeBase;
 public java.awt.Image backgroundImage;
 public java.awt.Image logoImage;
 public java.awt.Image transparentLogoImage;
 public java.awt.Image companyImage;
 public java.awt.Image helpImage;
 public java.awt.MediaTracker mediaTracker;
 public java.applet.AppletContext appletContext;

 public boolean standalone;
 public java.awt.TextField searchField;
 public String showThumbnailParam = null;
 public String backImgLayout = null;
 public java.awt.Color colorOne = null;
 public java.awt.Color colorTwo = null;
 public java.awt.Color colorThree = null;

 public boolean animationEnabled = true;
 public boolean headless = false;

 public static int nodeSpacing = 0;
 public float backgroundX = 0;
 public float backgroundY = 0;

 public String targetWindow = "HT";

 // Icon related
 public static int fontSize=12;
 public java.awt.Image icons[] = new java.awt.Image[17];
 public String[] iconLabels = new String[icons.length];

 public boolean loaded = true;
 public String[] parameterNames=null;

 public static int directionIconIndex = 3;
 public static int thumbnailIconIndex = 10;
 public static int labelLengthIconIndex = 5;

 public String contentBaseUrl = "";

 public String searchText="";

 public boolean searchEnabled = false;

 public int spotMode = 0;

 public boolean overlayVisible = false;


 public String thumbnailOnLabel = "";
 public String thumbnailOffLabel = "";
 public String toggleLongLabel = "";
 public String toggleShortLabel = "";

 public static int searchFieldX = 0;
 public static int searchFieldY = 0;

 // Error info
 public boolean errorState = false;
 public boolean paintingSuspended = false;
 public String errorMessage = "";

 public static int logoWidth=0;
 public static int logoHeight=0;
 public static int logoX=0;
 public static int logoY=0;
 public static int companyWidth=0;
 public static int companyHeight=0;
 public static int companyX=0;
 public static int companyY=0;
 public static int helpX=0;
 public static int helpY=0;

 // Threads
 private LoadThread loadThread;
 public DelayedRepaintThread tooltipThread;

 // I18n
 public static java.util.ResourceBundle resourceBundle = java.util.ResourceBundle.getBundle("STAppBundle");

 public String localExecuteUrl = "";

 public String spotName = "";

  public String osName = "";

  public static boolean licenseFlagOne=false;
  public static boolean licenseFlagTwo=true;



 /**
  * Spot state changes follow one order: clear the highlighted nodes, let filterTree add the nodes that
  * now match, then redraw the canvas.
  */
 public final void STclearSpot() {
   spotName="";
   styleSheet.clearFiltered();
   filterTree(layoutEngine);
   viewPanel.canvas.refresh();
 }

 /**
  * The spot name is lowercased because matchesSearch compares its tokens against lowercased node
  * text. The type letters "t", "a" and "u" map to spotMode 0, 1 and 2. Any other letter keeps the
  * previous spotMode.
  */
 public final void STsetSpot(String spot, String type) {
   spotName = spot.toLowerCase();
   if (type.equalsIgnoreCase("t")) {
     spotMode = 0;
   } else if (type.equalsIgnoreCase("a")) {
     spotMode = 1;
   } else if (type.equalsIgnoreCase("u")) {
     spotMode = 2;
   }
   styleSheet.clearFiltered();
   filterTree(layoutEngine);
   viewPanel.canvas.refresh();
 }


 public final void paintOverlay(java.awt.Graphics g) {
   if (!paintingSuspended && overlayVisible) {

     int xShift = 0;
     int yShift = 0;

     if (backgroundImage != null) {
       double areaWidth = styleSheet.getWidth();
       double areaHeight = styleSheet.getHeight();

       int imageWidth = backgroundImage.getWidth(this);
       int imageHeight = backgroundImage.getHeight(this);

       if (backImgLayout!=null && !backImgLayout.equals("")) {
         if (backImgLayout.equalsIgnoreCase("c")) {
           xShift = ((int)(areaWidth-imageWidth))/2;
           yShift = ((int)(areaHeight-imageHeight))/2;
         } else if (backImgLayout.equalsIgnoreCase("n")) {
           xShift = ((int)(areaWidth-imageWidth))/2;
           // With the panel on top (topOffset 45), the image starts at y = 30, which is 15 above
           // the offset.
           yShift=topOffset==0?0:topOffset-15;
         } else if (backImgLayout.equalsIgnoreCase("w")) {
           xShift = 0;
           yShift = ((int)(areaHeight-imageHeight))/2;
         } else if (backImgLayout.equalsIgnoreCase("e")) {
           xShift = (int)(areaWidth-imageWidth);
           yShift = ((int)(areaHeight-imageHeight))/2;
         } else if (backImgLayout.equalsIgnoreCase("s")) {
           xShift = ((int)(areaWidth-imageWidth))/2;
           // panelHeight is 15 only when display_panel is "none" or "top". Otherwise the image is
           // placed 15 pixels below the drawing area.
           if (panelHeight==15) {
             yShift = (int)(areaHeight+topOffset+panelHeight-imageHeight);
           } else {
             yShift = (int)(areaHeight+15-imageHeight);
           }
         } else if (backImgLayout.equalsIgnoreCase("ne")) {
           xShift = (int)(areaWidth-imageWidth);
           yShift=topOffset==0?0:topOffset-15;
         } else if (backImgLayout.equalsIgnoreCase("nw")) {
           xShift = 0;
           yShift=topOffset==0?0:topOffset-15;
         } else if (backImgLayout.equalsIgnoreCase("se")) {
           xShift = (int)(areaWidth-imageWidth);
           if (panelHeight==15) {
             yShift = (int)(areaHeight+topOffset+panelHeight-imageHeight);
           } else {
             yShift = (int)(areaHeight+15-imageHeight);
           }
         } else if (backImgLayout.equalsIgnoreCase("sw")) {
           xShift = 0;
           if (panelHeight==15) {
             yShift = (int)(areaHeight+topOffset+panelHeight-imageHeight);
           } else {
             yShift = (int)(areaHeight+15-imageHeight);
           }
         }
       } else {
         // backgroundX of 1 or more is an absolute pixel offset. A value between 0 and 1 is a
         // fraction of the area: 0.5 on a 400-wide area gives x = 200. Zero or negative leaves
         // both shifts at 0.
         if (backgroundX>=1) {
           xShift = (int)backgroundX;
           yShift = (int)backgroundY;
         } else if (backgroundX>0) {
           xShift = (int)(backgroundX*areaWidth);
           yShift = (int)(backgroundY*areaHeight);
         }
       }

       // This runs only when there is no layout keyword and backgroundX is exactly 0, so
       // backgroundY is then ignored. With topOffset 45 the image starts at y = 30, otherwise at
       // 0.
       if ((backImgLayout==null || backImgLayout.equals("")) && backgroundX==0) {
         // no layout and no position given
         yShift=topOffset==0?0:topOffset-15;
       }

       g.drawImage(backgroundImage,xShift,yShift,this);
     }


     if (panelVisible) {

        viewPanel.canvas.layoutItems();

       g.setColor(new java.awt.Color(204,204,204));


        // Draw logo
        if (logoImage != null) {
          logoWidth = logoImage.getWidth(this);
          logoHeight = logoImage.getHeight(this);
          if (topOffset==0) {

            logoX = (int)styleSheet.getWidth()-logoWidth-3;

            // The logo gets its own box only when licenseFlagTwo is set and logoX is at least
            // canvas.nextX. Otherwise one box spans the full width and the help icon sits at the
            // right edge.
            if (licenseFlagTwo && (logoX>=viewPanel.canvas.nextX)) {
              logoY = ((int)styleSheet.getHeight())+panelHeight-logoHeight-3;
              // The panel boxes start 14 below the drawing area and are 31 high: 14 + 31 = 45, the
              // default panelHeight.
              g.fill3DRect(0,(int)styleSheet.getHeight()+14,(int)styleSheet.getWidth()-logoWidth-6, 31, true);
              g.fill3DRect((int)styleSheet.getWidth()-logoWidth-6,(int)styleSheet.getHeight()+14,logoWidth+6,31,true);
              g.drawImage(logoImage,logoX,logoY,this);

              // The help icon sits left of the logo box, one column plus 5 pixels from it.
              helpX = ((int)styleSheet.getWidth()-logoWidth-6) - DEFAULT_COLUMN_SIZE - 5;
              helpY = ((int)styleSheet.getHeight()+panelHeight) - 5-DEFAULT_COLUMN_SIZE;
            } else {
              g.fill3DRect(0,(int)styleSheet.getHeight()+14,(int)styleSheet.getWidth(), 31, true);

              helpX = ((int)styleSheet.getWidth()) - 5-DEFAULT_COLUMN_SIZE;
              helpY = ((int)styleSheet.getHeight()+panelHeight) - 5-DEFAULT_COLUMN_SIZE;
            }
            g.drawImage(helpImage,helpX,helpY,this);
          } else {
            logoX = (int)styleSheet.getWidth()-logoWidth-3;

            // With the panel on top, the boxes are drawn from y = 0 and the logo and help icons
            // sit near the top.
            if(licenseFlagTwo && (logoX>=viewPanel.canvas.nextX)) {
              // enough space for the logo: draw the panel in two parts
              logoY=3;
              g.fill3DRect(0,0,(int)styleSheet.getWidth()-logoWidth-6, 31, true);
              g.fill3DRect((int)styleSheet.getWidth()-logoWidth-6,0,logoWidth+6,31,true);

              helpX = ((int)styleSheet.getWidth()-logoWidth-6) - DEFAULT_COLUMN_SIZE - 5;
              helpY = 5;
              g.drawImage(logoImage,logoX,logoY,this);
            } else {
              g.fill3DRect(0,0,(int)styleSheet.getWidth(), 31, true);

              helpX = ((int)styleSheet.getWidth()) - 5-DEFAULT_COLUMN_SIZE;
              helpY = 5;
            }
            g.drawImage(helpImage,helpX,helpY,this);
          }
        }

        // Draw other icons
        for (int j=viewPanel.canvas.itemX.length-6;j>=0;j--) {
          g.drawImage(icons[j],viewPanel.canvas.itemX[j],viewPanel.canvas.itemY[j],this);
        }

        // Overlapping icons
        g.drawImage(icons[directionIconIndex],viewPanel.canvas.itemX[directionIconIndex],viewPanel.canvas.itemY[directionIconIndex],this);
        g.drawImage(icons[thumbnailIconIndex],viewPanel.canvas.itemX[thumbnailIconIndex],viewPanel.canvas.itemY[thumbnailIconIndex],this);
        g.drawImage(icons[labelLengthIconIndex],viewPanel.canvas.itemX[labelLengthIconIndex],viewPanel.canvas.itemY[labelLengthIconIndex],this);
        // spotMode is 0 to 2, so this draws icon 12, 13 or 14, the t, a or u image loaded in
        // loadImages. It needs a matching itemX/itemY entry at that index.
        g.drawImage(icons[12+spotMode],viewPanel.canvas.itemX[12+spotMode],viewPanel.canvas.itemY[12+spotMode],this);

     } else {

       if (licenseFlagTwo && (transparentLogoImage!=null)) {
         logoWidth = transparentLogoImage.getWidth(this);
         logoHeight = transparentLogoImage.getHeight(this);
         logoX = (int)styleSheet.getWidth()-logoWidth-3;
         logoY = ((int)styleSheet.getHeight())+panelHeight-logoHeight-3;
         g.drawImage(transparentLogoImage,logoX,logoY,this);
       }

     }

     // Draw company name
     if (licenseFlagTwo && companyImage!=null) {
       companyWidth=companyImage.getWidth(this);
       companyHeight=companyImage.getHeight(this);

       companyX = (int)((styleSheet.getWidth()-companyWidth)/2);

       if (topOffset==0) {
         // Without a top panel and with panelHeight 15, the image is bottom-aligned 3 pixels above
         // the strip. Otherwise it starts at the bottom of the drawing area.
         companyY=panelHeight==15?(int)styleSheet.getHeight()+panelHeight-3-companyHeight:(int)styleSheet.getHeight();
       } else {
         companyY=(int)styleSheet.getHeight()+topOffset+panelHeight-3-companyHeight;
       }

       // XOR against white makes the company image contrast with whatever lies beneath it.
       // setPaintMode must follow, or every later draw on this Graphics stays in XOR mode.
       g.setXORMode(java.awt.Color.white);
       g.drawImage(companyImage,companyX,companyY,this);
       g.setPaintMode();
     }

   }
 }


  /**
   * Both system properties are checked by prefix, "Win" and "Microsoft".
   */
  private final boolean isWindowsNonMicrosoft() {
    // True on Windows with a VM from a vendor other than Microsoft
    String os = System.getProperty("os.name");
    String vendor = System.getProperty("java.vendor");
    boolean isWindows = false;
    boolean isNonMicrosoft = false;
    if (os.startsWith("Win")) {
      isWindows = true;
    }
    if (!vendor.startsWith("Microsoft")) {
      isNonMicrosoft = true;
    }
    return (isWindows && isNonMicrosoft);
  }

 /**
  * The layout type from the model selects the direction icon: 0→3, 1→7, 2→9, 3→6, 4→8. Any other
  * type falls back to 3.
  */
 public final void updateDirectionIconIndex() {
   switch(treeCore.getLayoutType()) {
     case 0:
       directionIconIndex=3;
       break;
     case 1:
       directionIconIndex=7;
       break;
     case 2:
       directionIconIndex=9;
       break;
     case 3:
       directionIconIndex=6;
       break;
     case 4:
       directionIconIndex=8;
       break;
     default:
       directionIconIndex=3;
       break;
   }
 }


 public final void destroy() {
   // Cleanup
   System.out.println("Quitting...");
   if (loadThread != null) loadThread.stop();
   if (tooltipThread != null) tooltipThread.stop();
 }


 /**
  * The fields tested depend on spotMode. Mode 0 tests the title, or the subtitle when the text
  * mode is not 0. Mode 1 tests title, subtitle and note. Mode 2 tests the first link prefixed with
  * contentBaseUrl. In each case the text matches if it contains searchText or any spot-name token.
  */
 public final boolean matchesFilter(NodeAccessor node) {
   String title = null;
   String subtitle = null;
   String address = null;
   String note = null;
   // Matches the node's text against the search text and the spot names

   switch (spotMode) {
     case 0:
       if (styleSheet.getLabelMode()==0) {
         title = ((TreeNode)node).getTitle();
       } else {
         title = ((TreeNode)node).getSubtitle();
       }
       if (title!=null) {
         // searchText is compared as it stands against lowercased text, so it only matches if it
         // is already lowercase.
         if (!searchText.equals("") && title.toLowerCase().indexOf(searchText)!=-1) {
           return true;
         } else if (matchesSearch(title.toLowerCase())) {
           return true;
         }
       }
       break;
     case 1:

       title = ((TreeNode)node).getTitle();
       subtitle = ((TreeNode)node).getSubtitle();
       note = ((TreeNode)node).getNote();

       // In mode 1 nothing matches while searchText is empty, not even the spot names.
       if (!searchText.equals("")) {
         if (title!=null) {
           if(title.toLowerCase().indexOf(searchText)!=-1) {
            return true;
           } else if (matchesSearch(title.toLowerCase())) {
             return true;
           }

         }
         if (subtitle!=null) {
           if(subtitle.toLowerCase().indexOf(searchText)!=-1) {
            return true;
           } else if (matchesSearch(subtitle.toLowerCase())) {
             return true;
           }
         }
         if (note!=null) {
          if(note.toLowerCase().indexOf(searchText)!=-1) {
           return true;
          } else if (matchesSearch(note.toLowerCase())) {
            return true;
          }
         }
       }
       break;
     case 2:
       address = contentBaseUrl+((TreeNode)node).getLink(0);
       if (address!=null) {
         if (!searchText.equals("") && address.toLowerCase().indexOf(searchText) != -1) {
           return true;
         } else if (matchesSearch(address.toLowerCase())) {
           return true;
         }
       }
       break;
   }

   return false;
 }


 /**
  * In standalone mode the whole panel repaints; otherwise only its canvas does.
  */
 public final void repaintView() {
   if (viewPanel!=null) {
     if (standalone) {
      viewPanel.repaint();
     } else {
      viewPanel.canvas.repaint();
     }
   }
 }

 public final void selectNode(Object node) {
   viewPanel.canvas.handleDoubleClick((TreeNode)node);
 }


 /**
  * Nodes are never reported as selectable.
  */
 public final boolean isSelectable(Object node) {
   return false;
 }


 public final void filterTree(TreeAdapter tree) {
   GraphElement node;
   Enumeration nodes = tree.enumerateNodes();
   while (nodes.hasMoreElements()) {
     node = (GraphElement)nodes.nextElement();
     if (matchesFilter((NodeAccessor)node)) {
       styleSheet.addFilteredNode(node);
     }
   }
 }

 /**
  * Images come from the class path, relative to this class. The stream is read to its end and
  * closed. Any exception, including a missing resource, returns null.
  */
 private final Image loadImage(String name) {
   if (name==null) {
     return null;
   }
   Toolkit toolkit = Toolkit.getDefaultToolkit();

   try (InputStream inputStream = getClass().getResourceAsStream(name)) {
		java.io.ByteArrayOutputStream data = new java.io.ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int count; (count = inputStream.read(buffer)) != -1; ) {
			data.write(buffer, 0, count);
		}
		return toolkit.createImage(data.toByteArray());
   } catch (Exception ex) {
	}
   return null;
 }


 public final NodeDrawing drawNode(TreeItem element,java.awt.Graphics g) {
   return element.getSize();
 }

 /**
  * When layout 0 is off, an empty note takes the title and the status is cleared. Node images and
  * thumbnails are loaded lazily, once. A width of -1 means the image size is not known yet, which
  * is reported as a load error.
  */
 public final NodeImages prepareNode(Object element,java.awt.Graphics g) {
   NodeImages nodeImages;
   GraphElement node = (GraphElement)element;

   if (!styleSheet.isPartVisible(0)) {
     if (node.getNote()==null || node.getNote().equals("")) {
       node.setNote(node.getTitle());
     }
     node.setStatus("");
   }

   if (styleSheet.needsNodeImages()) {
     nodeImages = node.getNodeImages();
     if (nodeImages.getNodeImage()==null) {
       loadNodeImage(node);
     } else if (nodeImages.getNodeImage().getWidth(this)==-1) {
       showStatus("Error loading images! Make sure they are accessible and at the right location");
     }
   }
   if (styleSheet.isPartVisible(1)) {
     nodeImages = node.getNodeImages();
     if (nodeImages.getThumbnailImage()==null) {
       loadThumbnail(node);
     } else if (nodeImages.getThumbnailImage().getWidth(this)==-1) {
       showStatus("Error loading images! Make sure they are accessible and at the right location");
     }
   }
   return node;
 }


 /**
  * A zero applet size becomes 50×50. Without base_url, the code base is cut after its last '/'.
  */
 public final void readParameters() {
   int indexOfSlash;
   String parameterValue;
   String datasetStripped;

   appletWidth = size().width;
   appletHeight = size().height;
   if (appletWidth==0) {
     appletWidth=50;
   }
   if (appletHeight==0) {
     appletHeight=50;
   }

   // Register parameters if available
   dataset = getParameter("dataset");
   codeBase = getCodeBase();
   baseUrl = getParameter("base_url");
   if ((baseUrl == null || baseUrl.length() == 0)) {
     baseUrl = codeBase.toString();
     baseUrl = baseUrl.substring(0,baseUrl.lastIndexOf('/')+1);
   }
   imageBaseUrl = getParameter("image_base_url");
   // Without image_base_url the node images lie in the code base itself.
   if (imageBaseUrl == null) {
     imageBaseUrl = ".";
   }
   backgroundImageParam = getParameter("background_image");

   if (backgroundImageParam != null) {
     // The background offsets are read only when background_image is given. An unparsable value
     // becomes 0.
     parameterValue = getParameter("background_image_X");
     if (parameterValue != null) {
       try {
         backgroundX = new Float(parameterValue).floatValue();
       } catch (NumberFormatException ex) {
         backgroundX = 0;
       }
     }

     parameterValue = getParameter("background_image_Y");
     if (parameterValue != null) {
       try {
         backgroundY = new Float(parameterValue).floatValue();
       } catch (NumberFormatException ex) {
         backgroundY = 0;
       }
     }

   }



   parameterValue = getParameter("target_window");
   if (parameterValue!=null && !parameterValue.equals("")) {
     targetWindow = parameterValue;
   } else {
     // find the first part and use that for targetWindow
     indexOfSlash = dataset.indexOf(".");
     datasetStripped = (indexOfSlash == -1) ? dataset : dataset.substring(0,indexOfSlash);
     if (datasetStripped.indexOf("/")!=-1) {
       targetWindow = datasetStripped.substring( datasetStripped.lastIndexOf("/")+1 );
     } else {
       targetWindow = datasetStripped;
     }
   }

   String contentBaseParam = getParameter("content_base_url");
   if (contentBaseParam!=null) {
     contentBaseUrl = contentBaseParam;
   }

   // Background image layout
   String backImgParam = getParameter("back_img_layout");
   if (backImgParam!=null) {
     backImgLayout = backImgParam;
   }

   showThumbnailParam = getParameter("show_thumbnail");

   String imageDelayParam = getParameter("image_delay");
   if (imageDelayParam!=null && imageDelayParam.equalsIgnoreCase("true")) {
     styleSheet.setImageDelay(true);
   }

   String homeButtonParam = getParameter("home_button");
   if (homeButtonParam!=null && (homeButtonParam.equalsIgnoreCase("false"))) {
     homeButtonEnabled=false;
   }

   String stretchButtonParam = getParameter("stretch_button");
   if (stretchButtonParam!=null) {
     if (stretchButtonParam.equalsIgnoreCase("true")){
       stretchButtonEnabled=true;
     } else {
       stretchButtonEnabled=false;
     }
   }

   String thumbnailButtonParam = getParameter("thumbnail_button");
   if (thumbnailButtonParam!=null) {
     if (thumbnailButtonParam.equalsIgnoreCase("true")){
       thumbnailButtonEnabled=true;
     } else {
       thumbnailButtonEnabled=false;
     }
   }

   String layoutButtonParam = getParameter("layout_button");
   if (layoutButtonParam!=null) {
     if (layoutButtonParam.equalsIgnoreCase("true")){
       layoutButtonEnabled=true;
     } else {
       layoutButtonEnabled=false;
     }
   }

   String textsizeButtonParam = getParameter("textsize_button");
   if (textsizeButtonParam!=null) {
     if (textsizeButtonParam.equalsIgnoreCase("true")){
       textsizeButtonEnabled=true;
     } else {
       textsizeButtonEnabled=false;
     }
   }

   String textmodeButtonParam = getParameter("textmode_button");
   if (textmodeButtonParam!=null) {
     if (textmodeButtonParam.equalsIgnoreCase("true")){
       textmodeButtonEnabled=true;
     } else {
       textmodeButtonEnabled=false;
     }
   }

   String searchButtonParam = getParameter("search_button");
   if (searchButtonParam!=null && (searchButtonParam.equalsIgnoreCase("false"))) {
     searchButtonEnabled=false;
   }

   String helpUrlParam = getParameter("help_url");
   if (helpUrlParam != null && !helpUrlParam.equals("")) {
      helpUrl = helpUrlParam;
   }

   String displayPanelParam = getParameter("display_panel");
   if (displayPanelParam != null) {
      // "none" hides the panel and leaves a 15-pixel strip. "top" moves a 15-pixel strip plus a
      // 45-pixel offset to the top. init passes both values to the style sheet after this method
      // returns.
      if (displayPanelParam.equalsIgnoreCase("none")) {
         panelVisible = false;
         panelHeight = 15;
      } else if (displayPanelParam.equalsIgnoreCase("top")) {
         panelHeight = 15;
         topOffset=45;
      }
   }

   String invokeDoubleClickParam = getParameter("invoke_double_click");
   if (invokeDoubleClickParam != null && invokeDoubleClickParam.equalsIgnoreCase("false")) {
      invokeDoubleClick = false;
   }

   String executeParam = getParameter("execute");
   // This runs after content_base_url is read, so local execution overrides it with the code base.
   if (executeParam != null && executeParam.equalsIgnoreCase("local")) {
      localExecuteUrl = getCodeBase().toString();
      contentBaseUrl = localExecuteUrl;
   }

   String singleClickParam = getParameter("enable_single_click");
   if (singleClickParam != null && singleClickParam.equalsIgnoreCase("true")) {
      singleClickEnabled = true;
   }

   String mouseOverParam = getParameter("enable_mouse_over");
   if (mouseOverParam != null && mouseOverParam.equalsIgnoreCase("true")) {
      mouseOverEnabled = true;
   }

   String moveToCenterParam = getParameter("move_to_center");
   if (moveToCenterParam != null && moveToCenterParam.equalsIgnoreCase("false")) {
     moveToCenter = false;
   }

   return;
 }

 public final void init() {
   System.out.println("Example Software, Inc.");
   System.out.println("Star Tree 2.5 1.5.0.23 8/15/00");
   System.out.println("Initializing....");

   logoY=0;
   logoX=0;
   logoHeight=0;
   logoWidth=0;
   companyY=0;
   companyX=0;
   companyHeight=0;
   companyWidth=0;

   appletContext = getAppletContext();

   // Start at a blank layout
   setLayout(null);

   // Setup the style sheet for layout and rendering
   styleSheet = new StyleSheet(this);

   // Image delay is reset before readParameters so the image_delay parameter can turn it back on.
   // The style sheet must exist first because readParameters writes to it.
   styleSheet.setImageDelay(false);

   // Obtain parameters from the HTML fil
   readParameters();

   styleSheet.setPanelHeight(panelHeight);
   styleSheet.setTopOffset(topOffset);

   // Loading images
   loadImages();

   // This must follow readParameters, which sets the codeBase the license URL is built from. A
   // null result puts the applet into the error state.
   String[] licenseData = readLicense("tslicense.dat");

   if (licenseData == null) {
     setErrorMessage(resourceBundle.getString("corrupt_license"));
   }

   // Hidden text field whose text changes go to a listener
   searchField = new java.awt.TextField(10);
   searchField.setBackground(java.awt.Color.white);

   styleSheet.setAnimationEnabled(animationEnabled);

   // Setup the tree
   rootNode = new TreeNode("Loading...",null,null,null,true);
   layoutEngine = new LayoutEngine(rootNode);

   try {
     treeCore = new GraphModel(this,layoutEngine,styleSheet,this,licenseData);
   } catch (LicenseException e) {
     setErrorMessage(e.getMessage() + " Please contact Example Software, Inc.");
   }


   // After any license or setup error nothing else is created; paint then shows only the error
   // message.
   if (!errorState) {

   treeCore.attach(layoutEngine);
   // In standalone mode the view starts at 1×1. paint later resizes it to the clip rectangle it is
   // given.
   standalone=isWindowsNonMicrosoft();

   if (standalone) {
     setLayout(null);
     appletHeight = 1;
     appletWidth = 1;
   } else {
     setLayout(new java.awt.BorderLayout());
   }

   // Create the panel that will display the tree
   viewPanel = new GraphPanel(this,treeCore,new java.awt.Dimension(appletWidth,appletHeight));

   viewPanel.canvas.setSize(appletWidth,appletHeight);

   // The canvas is made interactive only when move_to_center is "false" and licenseFlagOne is set.
   if (!moveToCenter && licenseFlagOne) {
     viewPanel.canvas.setInteractive(true);
   }

   if (standalone) {
     add("Center",viewPanel);
   } else {
     add("Center",viewPanel.canvas);
   }

   osName = System.getProperty("os.name");

   // Field heights differ per OS: 26 on Sun, 27 on Linux, 19 elsewhere. The field starts
   // DEFAULT_ROW_SIZE pixels in, just below the drawing area.
   if (osName.startsWith("Sun")) {
     searchField.setFont(new java.awt.Font("Serif",java.awt.Font.PLAIN,9));
     searchField.reshape(DEFAULT_ROW_SIZE,(int)styleSheet.getHeight(),100,26);
   } else if (osName.startsWith("Linux")) {
     searchField.setFont(new java.awt.Font("Serif",java.awt.Font.PLAIN,9));
     searchField.reshape(DEFAULT_ROW_SIZE,(int)styleSheet.getHeight(),100,27);
   } else {
     searchField.reshape(DEFAULT_ROW_SIZE,(int)styleSheet.getHeight(),100,19);
   }

   // The field size is recorded before it is hidden.
   searchFieldWidth = searchField.getSize().width;
   searchFieldHeight = searchField.getSize().height;

   add(searchField);
   searchField.setVisible(false);
   searchField.addTextListener(new SearchFieldListener(this));

   loader = new GraphLoader(rootNode);
   loader.setView(viewPanel.canvas);

   loadThread = new LoadThread(this);

   // Start the load thread to get the requested data set
   loadThread.start();
   }
   }

 /**
  * Parent and applet are enlarged to the 1200 maximum, while the view drops to 1×1. The next full
  * paint then sizes the view from its clip rectangle.
  */
 private final void resizeForStandalone() {
     // assume the largest size
     super.getParent().resize(1200, 1200);
     resize(1200, 1200);
     appletHeight = 1;
     appletWidth = 1;
     viewPanel.resize(1, 1);
 }


 /**
  * spotName is split on commas with no trimming, so "a, b" yields the token " b" with its leading
  * space. An empty spotName yields no tokens and never matches.
  */
 private final boolean matchesSearch(String name) {
   StringTokenizer st = new StringTokenizer(spotName,",");
   String token;
   while (st.hasMoreTokens()) {
     token = st.nextToken();
     if (name.indexOf(token.toLowerCase())!=-1) {
       return true;
     }
   }
   return false;
 }



 private final void loadImages() {

    logoImage = loadImage("startree25Images/logo.gif");
    transparentLogoImage = loadImage("startree25Images/trans_logo.gif");
    companyImage = loadImage("startree25Images/company.gif");
    helpImage = loadImage("startree25Images/help.gif");
    icons[0] = loadImage("startree25Images/nHome.gif");
    icons[1] = loadImage("startree25Images/spacing.gif");
    icons[2] = loadImage("startree25Images/nThumbOff.gif");
    icons[3] = loadImage("startree25Images/nRadial.gif");
    icons[4] = loadImage("startree25Images/nFSize.gif");
    icons[5] = loadImage("startree25Images/nShort.gif");
    icons[6] = loadImage("startree25Images/nLeft.gif");
    icons[7] = loadImage("startree25Images/nRight.gif");
    icons[8] = loadImage("startree25Images/nTop.gif");
    icons[9] = loadImage("startree25Images/nBottom.gif");
    icons[10] = loadImage("startree25Images/nThumbOn.gif");
    icons[11] = loadImage("startree25Images/nLong.gif");
    icons[12] = loadImage("startree25Images/t.gif");
    icons[13] = loadImage("startree25Images/a.gif");
    icons[14] = loadImage("startree25Images/u.gif");

    // Wait for all the images to load
    mediaTracker = new MediaTracker(this);

    // Icons 0 to 14 are tracked; slots 15 and 16 of the array are not loaded here. All images
    // share tracker id 0.
    for (int j=0;j<=14;j++) {
      mediaTracker.addImage(icons[j],0);
    }

    mediaTracker.addImage(companyImage,0);
    mediaTracker.addImage(transparentLogoImage,0);
    mediaTracker.addImage(logoImage,0);
    mediaTracker.addImage(helpImage,0);

    backgroundImage = getImage(getDocumentBase(),backgroundImageParam);
    mediaTracker.addImage(backgroundImage,0);

    // An interruption or null error is ignored, so loading continues with whatever images
    // finished.
    try {
      mediaTracker.waitForAll();
    }
    catch (InterruptedException ie) {
    } catch (NullPointerException ne) {
    }

    // Controls labeling
    thumbnailOnLabel = resourceBundle.getString("thumbnail_on");
    thumbnailOffLabel = resourceBundle.getString("thumbnail_off");
    toggleShortLabel = resourceBundle.getString("toggle_short_label");
    toggleLongLabel = resourceBundle.getString("toggle_long_label");

    // Label slots 2 and 8 to 11 are not set here.
    iconLabels[0] = resourceBundle.getString("reset_tree");
    iconLabels[1] = resourceBundle.getString("shrink_stretch");
    iconLabels[3] = resourceBundle.getString("layout_direction");
    iconLabels[4] = resourceBundle.getString("decrease_font_size");
    iconLabels[5] = toggleShortLabel;
    iconLabels[7] = resourceBundle.getString("increase_font_size");
    iconLabels[6] = resourceBundle.getString("expand_stretch");


 }


 public final void selectItem(Object node) {
    selectNode(node);
 }


 public final void setStatusText(String statusReport) {
    appletContext.showStatus(statusReport);
 }


 public final void paint(java.awt.Graphics g) {
    Rectangle rec;

    // In the error state only the message is drawn, centred on the applet or, in standalone mode,
    // on the clip rectangle.
    if (errorState || paintingSuspended) {
       int fontWidth;
       int x = 0;
       int y = 0;
       setBackground(Color.white);
       FontMetrics fm = g.getFontMetrics();

       if (!standalone) {
          fontWidth = fm.stringWidth(errorMessage);
          x = (size().width-fontWidth)/2;
          y = size().height/2;
       } else {
          Rectangle clip = g.getClipRect();
          fontWidth = fm.stringWidth(errorMessage);
          x = (clip.width-fontWidth)/2;
          y = clip.height/2;
       }
       g.drawString(errorMessage,x,y);
       return;
    }

    if (standalone) {
      rec = g.getClipRect();

      // Only repaints whose clip starts at the origin can resize the view.
      if ((rec.x!=0) || (rec.y!=0)) {
        return;
      }


      if ((rec.width!=appletWidth)||(rec.height!=appletHeight)) {

       // The new size is clamped to 60–1200 in each direction.
       if (rec.width<60) rec.width=60;
       if (rec.height<60) rec.height=60;
       if (rec.width>1200) rec.width=1200;
       if (rec.height>1200) rec.height=1200;

        appletWidth = rec.width;
        appletHeight = rec.height;
        // Animation is off while the panel is reshaped and turned back on before fitting to the
        // new size.
        viewPanel.setAnimated(false);
        viewPanel.reshape(0,0,rec.width,rec.height);
        viewPanel.setAnimated(true);
        viewPanel.setDimension(new Dimension(rec.width,rec.height));


	  viewPanel.fitToSize();

      }

    } else {
     super.paint(g);
    }
 }


 /**
  * Reads five lines from the file next to the code base, with caching off so a fresh copy is
  * fetched. The third line, when longer than 17 characters, sets the flags by its last character:
  * "!" sets licenseFlagOne, "#" sets licenseFlagOne and clears licenseFlagTwo, '"' clears
  * licenseFlagTwo. A bad URL or an I/O error returns null.
  */
 private final String[] readLicense(String licenseFile) {

 java.io.DataInputStream stream;
 java.net.URL licenseUrl=null;
 java.net.URLConnection urlConnection = null;
 String[] licenseData = new String[5];

 try {
   licenseUrl = new java.net.URL(codeBase+licenseFile);
 } catch (java.net.MalformedURLException newEx) {
   return null;
 }



 try {
   urlConnection = licenseUrl.openConnection();
   urlConnection.setUseCaches(false);
   urlConnection.setIfModifiedSince(0);
   urlConnection.connect();
   stream = new DataInputStream(urlConnection.getInputStream());

   int i=0;
   for (i=0;i<5;i++){
    licenseData[i]=stream.readLine();
   }

   String line1 = licenseData[2];
   if (line1.length()>17){
     if (line1.endsWith("!")) {
       licenseFlagOne=true;
       return licenseData;
     }
     if (line1.endsWith("#")) {
       licenseFlagOne=true;
       licenseFlagTwo=false;
       return licenseData;
     }
     if (line1.endsWith("\"")) {
       licenseFlagTwo=false;
       return licenseData;
     }
   }


   return licenseData;
 } catch (java.io.IOException e) {
   return null;
 }
} // end readLicense

 private final void setErrorMessage(String message) {
    errorState = true;
    errorMessage = message;
 }


 private final void loadThumbnail(GraphElement node) {
   NodeImages nodeImages;
   nodeImages = node.getNodeImages();
   String name = node.getThumbnailName();

   if (name==null) return;

   URL imageURL = null;

   try {
   // The path is codeBase + imageBaseUrl + "/" + name. Any failure only shows a status message.
   imageURL = new URL(codeBase+imageBaseUrl+"/"+name);
   Image newImage = getImage(imageURL);
     if (newImage!=null) {
       nodeImages.setThumbnail(newImage);
     }
   } catch (Exception ex) {
     showStatus("Error loading images! Make sure they are accessible and at the right location");
   }

 }


 private final void loadNodeImage(GraphElement node) {
   NodeImages nodeImages;
   nodeImages = node.getNodeImages();
   String name = node.getImageName();

   if (name==null) return;

   URL imageURL = null;

   try {
   imageURL = new URL(codeBase+imageBaseUrl+"/"+name);
   Image newImage = getImage(imageURL);
     if (newImage!=null) {
       nodeImages.setNodeImage(newImage);
     }
   } catch (Exception ex) {
     showStatus("Error loading images! Make sure they are accessible and at the right location");
   }

 }

 /**
  * The tooltip thread is created on the first start that has a view. Later starts resume it only
  * in standalone mode, matching stop, which suspends it only then.
  */
 public final void start() {
    System.out.println("Starting...");
    // Start and resume animation here

    if ((tooltipThread==null)&&(viewPanel != null)) {
      tooltipThread = new DelayedRepaintThread(viewPanel.canvas);
      tooltipThread.start();
    } else if (standalone&&(tooltipThread!=null)&&(viewPanel != null)) {
      tooltipThread.resume();
    }

    if (viewPanel != null) {
      viewPanel.canvas.resume();
    }

    if (standalone) {
      resizeForStandalone();
    } else {
      validate();
    }

    if (!isVisible()){
      show();
    }

    requestFocus();

 }


 public final void stop() {
    // Only applies to standalone mode
    if (standalone && (tooltipThread!=null) && (viewPanel != null)) {
      tooltipThread.suspend();
    }
 }


 /**
  * The background is not cleared before painting. In standalone mode update draws nothing.
  */
 public final void update(Graphics g) {
    if (!standalone) {
      super.paint(g);
    }
 }


}
