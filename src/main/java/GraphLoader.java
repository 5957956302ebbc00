/*
 * Reads a text graph description from a URL, gzip-compressed or plain, builds a tree of TreeNode
 * objects from it and applies its view settings. loadInto opens the stream and passes it to
 * parseGraph, which reads four sections in this order: key=value settings up to [nodes], indented
 * node lines up to [links], link lines up to [externalnodes], and external-node lines to the end.
 * Nodes are numbered in reading order in the shared static nodes list. Link and external lines
 * refer to a node by that number plus indexOffset. Settings are written to the static graph and
 * canvas, so setView must run before any load.
 */
import java.awt.Color;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.zip.GZIPInputStream;

public class GraphLoader {
	private transient TreeNode rootNode = null;
	/**
	 * Colors from the last colormap setting. While this is null, color indices in node and link
	 * lines pick from defaultColorArray instead. Nothing here resets it between loads.
	 */
	private Vector colors = null;
	public Color defaultColor = null;

	// for the node parser
	private static String curLine = "";
	/**
	 * Every node read since the constructor, in reading order across loads. Index N in the current
	 * file means element N + indexOffset.
	 */
	private static Vector nodes = null;
	/**
	 * Number of nodes from earlier loads, so index 0 of the current file is the node that load
	 * started from.
	 */
	private static int indexOffset = 0;
	/**
	 * Nodes appended by the running parseGraph call; the count is folded into indexOffset when
	 * that call ends.
	 */
	private static int nodesAdded = 0;
	private static int count = 0;
	private static Vector stack = null;
	private static Vector cache = null;
	private static Vector color = null;
	/**
	 * Static and shared by all loaders; setView sets both before the parsers read them.
	 */
	protected static GraphModel graph = null;
	protected static BasePanel canvas = null;
	
	protected String title = "";
	protected String subTitle = "";
	protected String infoTab = "";

	protected String baseUrl = "";

	protected String caption = "";
	protected String helpText = "";
	protected String linkNames = "";

        /**
         * Palette used by index when no colormap was read. It has nine entries, so for example
         * index 3 is red and index 5 is blue.
         */
        public static final Color defaultColorArray [] = { Color.black, Color.white, Color.darkGray,
							   Color.red, Color.green, Color.blue,
							   Color.cyan, Color.magenta, Color.yellow
							   };


	/**
	 * Resets the static numbering, so every loader is affected, not just this one.
	 */
	public GraphLoader(TreeNode root) {
		indexOffset = 0;
		nodes = new Vector();
		rootNode = root;
	}



/**
 * Copies the 14 fields of a node line onto node: 0 label, 1 subtitle, 2 tooltip, 3 highlight
 * color, 4 value, 5 URL, 6 target, 7 outline color, 8 fill color, 9 note, 10 key, 11 color, 12
 * image name, 13 tag. An empty field leaves that property untouched. Text fields 0, 1, 2 and 9
 * have each &comma turned into a comma.
 */
private final void fillNode(TreeNode node, String[] fields) {
	//color fields index into the color map, or into the default colors if there is none
	node.setLabel(unquoteCommas (fields[0]));
	if (!fields[1].equals(""))
		node.setSubtitle(unquoteCommas (fields[1]));
	//tooltip: defaults to the description
	if (!fields[2].equals(""))
		node.setTooltip(unquoteCommas (fields[2]), 0);
	else if (!fields[9].equals(""))
		node.setTooltip(unquoteCommas (fields[9]), 0);
	// A non-number in fields 3, 4 or 11 is ignored. In the outline and fill fields a non-number
	// propagates as a NumberFormatException.
	if (!fields[3].equals(""))
		try {
			if (colors != null)
				node.setHighlightColor((Color)colors.elementAt(Integer.parseInt(fields[3])));
			else
				node.setHighlightColor(defaultColorArray[Integer.parseInt(fields[3])]);
		} catch (NumberFormatException e) {}
	if (!fields[4].equals(""))
		try {
			node.setValue(new Float(fields[4]).floatValue());
		} catch (NumberFormatException e) {}
	if (!fields[5].equals(""))
		node.setUrl(fields[5]);
	if (!fields[6].equals(""))
		node.setTarget(fields[6]);
	if (!fields[7].equals("")) {
		if (colors != null)
			node.setOutlineColor((Color)colors.elementAt(Integer.parseInt(fields[7])));
		else
			node.setOutlineColor(defaultColorArray[Integer.parseInt(fields[7])]);
	}
	if (!fields[8].equals("")) {
		if (colors != null)
			node.setFillColor((Color)colors.elementAt(Integer.parseInt(fields[8])));
		else
			node.setFillColor(defaultColorArray[Integer.parseInt(fields[8])]);
	}
	if (!fields[9].equals(""))
		node.setNote(unquoteCommas (fields[9]));
	if (!fields[10].equals(""))
		node.setKey(fields[10]);
	if (!fields[11].equals(""))
		try {
			if (colors != null)
				node.setColor((Color)colors.elementAt(Integer.parseInt(fields[11])));
			else
				node.setColor(defaultColorArray[Integer.parseInt(fields[11])]);
		} catch (NumberFormatException e) {}
	if (!fields[12].equals("")) node.setImageName(fields[12]);
	if (!fields[13].equals(""))
		node.setTag(fields[13]);
}



/**
 * Cuts the string at each "&comma", appends a comma and skips the six matched characters. For
 * example, "a&commab&comma" gives "a,b,". A string with no match is returned as it is.
 */
private final String unquoteCommas(String str) {
    String output = "";
    int index = str.indexOf("&comma");
    if (index != -1) {
         while (index != -1) {
                output += str.substring(0, index);
                output += ",";
                str = str.substring(index + 6);
                index = str.indexOf("&comma");
         }
        output += str;
        return output;
    }
    return str;
 }

	/**
	 * Counts spaces and tabs before the first other character, one for each. For example, "\t  x"
	 * gives 3, and a blank line gives its full length.
	 */
	private static final int leadingSpaces(String line) {
	    int numSpaces = 0;
	    int len = line.length();
	    char ch;
		for (int loop=0; loop < len; loop++){
		    ch = line.charAt(loop);
		    if ((ch==' ') || (ch == '\t')){numSpaces++;}
		    else {break;}
		}
		return numSpaces;
	}





/**
 * Performs the same replacement as unquoteCommas, but always builds a new string.
 */
private final String decodeCommas(String line) {
	String output = "";
	int index;
	while (true) {
		index = line.indexOf("&comma");
		if (index == -1) break;
		output += line.substring(0, index);
		output += ",";
		line = line.substring(index + 6);
	}
	output += line;
	return output;
}

	public final String getBaseUrl() {
		return baseUrl;
	}

/************************** Node parsing routines ***********************************/


private final synchronized void parseGraph(BufferedReader inStream,
				 TreeNode node, int options) throws IOException {
	// The start node takes index 0 of this load, so node lines and link indices count from it.
	nodes.addElement(node);
	nodesAdded++;
	try {
		// Consumes everything up to and including the [nodes] line.
		parseSettings(inStream, options);
		//first, decode the header
		String line;
		// The first non-empty line after [nodes] describes the start node itself. A stream that
		// ends here throws a NullPointerException from equals.
		while (true) {
			line = inStream.readLine();
			if (!line.equals("")) break;
		}
		// Each reader stops after reading the next section's marker line, which is why these three
		// calls must run in this order.
		parseNodes(inStream, node, line);
		parseLinks(inStream);
		parseExternalNodes(inStream);
	} finally {
	// Runs even when parsing throws, so nodes already appended stay outside the next load's index
	// range.
	indexOffset += nodesAdded;
	nodesAdded = 0;
	}
}



/**
 * Decodes each comma-separated entry as hex RGB by prefixing 0x. An entry that fails to decode is
 * dropped, so later entries move down one index. For example, "ff0000,zz,0000ff" gives red and
 * blue, with blue at index 1.
 */
private final Vector parseColorMap(String line) {
    Vector list = new Vector();
    int index = 0;
    java.awt.Color val = null;
    while (true) {
        index = line.indexOf(',');
        if (index == -1) {
               try {
               val = java.awt.Color.decode("0x"+line);
               list.addElement(val);
            } catch (NumberFormatException e) {}
            break;
         }
        else {
            try {
               val = java.awt.Color.decode("0x"+line.substring(0, index));
               list.addElement(val);
            } catch (NumberFormatException e) {
            }
            line = line.substring(index+1);
        }
    }
    return list;


}


/**
 * Commas are returned as tokens so that empty entries can be counted. count is the slot: a value
 * fills it and advances, while a comma at the start or right after another comma advances past an
 * empty slot. For example, "a,,b" fills slots 0 and 2, and ",b" fills slot 1. More than 14 entries
 * overflow the array.
 */
private final String[] parseFields(String line) {
	// everything delimited by commas; an empty entry stays ""
	String delim = ",";
	StringTokenizer t = new StringTokenizer (line, delim, true);
	String [] fields = new String [14];
	for (int j=0; j < 14; j++) {
	    //sets up default
	    fields[j] = "";
	}
	String next = "";
	String last = "";
	int count = 0;
	int numTokens = t.countTokens();
	for (int j=0; j < numTokens; j++) {
	    next = t.nextToken();
	    if (!next.equals(delim)) {
		fields[count] = next;
		count++;
	    } else if ((last.equals(delim) && (j > 0)) || ((j==0) && next.equals(delim) )) {
		//two commas in a row, or a leading comma: skip the empty entry
		count++;
	    }
	    last = next;
	}


	return fields;
    }

/**
 * Splits at every comma and keeps empty entries by position; slots past the last value stay "".
 * For example, "1,,3" with 5 slots gives 1, "", 3, "", "". More than numFields-1 commas overflow
 * the array.
 */
private final String[] splitFields(String line, int numFields) {
	 String [] fields = new String [numFields];
	 for (int j=0; j < numFields; j++) {
	     //sets up default
	     fields[j] = "";
	 }
	 int count = 0;
	 //allow for commas in the caption
	 String next = decodeCommas(line);
	 int comma;
	 while (true) {
	     comma = next.indexOf(',');
	     if (comma == -1) break;
	     fields[count] = next.substring(0, comma);
	     next = next.substring(comma + 1);
	     count++;
	 }
	 fields[count] = next;
	return fields;
}



private final void parseNodes(BufferedReader inStream, TreeNode node, String line) throws IOException {
	// This node's indentation; later lines indented deeper than this become its children.
	int tabs = leadingSpaces(line);	//count tabs at the beginning
	line = line.trim();

	String [] fields = parseFields(line);
	fillNode(node, fields);

	//now, look for the next node. If it has more spaces than tabs, recurse
	//otherwise, return
	while (true) {
		// A stream that ends before [links] throws a NullPointerException here or at the reads
		// below.
		curLine = inStream.readLine();
		if (!curLine.equals("")) break;
	} //toss out empty lines
	// curLine is static, so the line that ends a nested call is still there for the caller's loop
	// to test. For example, with lines "R", "\tA", "\t\tB", "\tC": R is index 0, and A (1) and B
	// (2) nest below it. "\tC" then ends the calls for B and A, because 1 is not above 2 or 1, and
	// becomes a child of R with index 3.
	while (true) {
		if (curLine.equalsIgnoreCase("[links]")) break;
		int numSpaces = leadingSpaces(curLine);
		// A line with no indentation, at any depth, makes a node that gets an index but no parent
		// in this method.
		if (numSpaces == 0) {
		    //same level
		    TreeNode t = new TreeNode(null, null, null, null);
			fields = parseFields(curLine);
		    fillNode(t, fields);
			nodes.addElement(t);
			nodesAdded++;
			while (true) {
				curLine = inStream.readLine();
				if (!curLine.equals("")) break;
			}
		} else if (numSpaces > tabs || numSpaces == 0) {
		    TreeNode t = new TreeNode(null, null, null, null);
		    // Appended before recursing, so a parent's index always comes before those of its
		    // descendants.
		    nodes.addElement(t);
		    nodesAdded++;
		    //sub of previous
		    parseNodes(inStream, t, curLine);	
		    //t is now populated
		    node.addChildAt(t, node.numChildren());
		} else break; //if equal or less
	}
} // end of parseNodes



	/******************************************************************
	Each line joins two nodes, given by index, and may set the color of
	the edge between them and a tag on the second node.
	******************************************************************/


private final void parseLinks(BufferedReader inStream) throws IOException {
	// These persist across lines, so a line with empty index fields applies its edge color and tag
	// to the previous line's pair.
	TreeNode from = null;
	TreeNode to = null;
	String line;
	//toss out empty lines; the end of the stream ends the section
	while (true) {
		line = inStream.readLine();
		if (line == null || !line.equals("")) break;
	}
	while (line != null && !line.equalsIgnoreCase("[externalnodes]")) {
	    String [] fields = splitFields(line, 5);
		// Makes the second node a child of the first. For example, "0,3" puts node indexOffset+3
		// under this load's start node.
		if ((!fields[0].equals("")) && (!fields[1].equals(""))) {
		    from = (TreeNode)nodes.elementAt(Integer.parseInt(fields[0]) + indexOffset);
		    to = (TreeNode)nodes.elementAt(Integer.parseInt(fields[1])+ indexOffset);
		    from.insertChild(to, from.numChildren());
 	    }
		// Colors the edge only once both ends are set. The edge is found with the child first, and
		// its color comes from the colormap or from defaultColorArray, where "5" gives blue.
		if ((!fields[2].equals("")) && (((to==null)?0:1) & ((from==null)?0:1))==1) 
			try {
				TreeEdge edge = graph.getLayout().findEdge(to, from).getEdge();
				if (colors != null) { 
					edge.setColor((Color)colors.elementAt(Integer.parseInt(fields[2])));
				} else {
					edge.setColor(defaultColorArray[Integer.parseInt(fields[2])]);
				}
			} catch (NumberFormatException e) {
			}
		if (!fields[3].equals("")) {
		    to.setTag(fields[3]);
		}
		//toss out empty lines
		while (true) {
			line = inStream.readLine();
			if (line == null || !line.equals("")) break;
		}
	}
}



	/******************************************************************
	Each line marks a node, given by index, as external and passes its
	URL and the target/window flags on to the layout. Reads to the end
	of the stream.
	******************************************************************/


private final void parseExternalNodes(BufferedReader inStream) throws IOException {
	// Declared outside the loop, so an empty field keeps the value from an earlier line.
	String line = null;
	String url = null;
	boolean newWindow = false;
	int target = 0;
	//a null line ends the section
	try {
		// At the end of the stream readLine returns null and equals throws; the catch leaves line
		// null, which ends the loop below.
		while (true) {
			line = inStream.readLine();
			if (!line.equals("")) break;
		}
	} catch (NullPointerException e) {}
	TreeNode node = null;
	while (line != null) {
		String [] fields = splitFields(line, 3);
		if (!fields[0].equals(""))
			node = (TreeNode)nodes.elementAt(Integer.parseInt(fields[0]) + indexOffset);
		if (!fields[1].equals(""))
			url = fields[1];
		// Every line marks its node external. The call below requires the layout to be an
		// ExternalLinker.
		node.setNodeType(1);
		if (!fields[2].equals("")) {
			// Hex flags for the target: 0x2 gives 0, else 0x4 gives 2, else 0x8 gives 1. For the
			// window: 0x10 clears newWindow, else 0x20 sets it. For example, "24" gives target 2
			// and a new window. A non-hex value throws a NumberFormatException.
			int bitMap = Integer.decode("0x"+fields[2]).intValue();
			if ((bitMap & 0x2) == 0x2) target = 0;
			else if ((bitMap & 0x4) == 0x4) target = 2;
			else if ((bitMap & 0x8) == 0x8) target = 1;
			if ((bitMap & 0x10) == 0x10) newWindow = false;
			else if ((bitMap & 0x20) == 0x20) newWindow = true;
		}
		((ExternalLinker)graph.getLayout()).addExternalLink(node, target, newWindow, url);
		try {
			while (true) {
				line = inStream.readLine();
				if (!line.equals("")) break;
			}
		} catch (NullPointerException e) {}
	}
}


/************************** General purpose parsing routines ***************************/
	/*************************************************************
	Reads the key=value settings up to the [nodes] section.
	Option bit 1 skips everything but caption and colormap.
	*************************************************************/

private final void parseSettings(BufferedReader inStream, int options) throws IOException {
    // Kept across lines of this call, so an unknown layout code re-applies the last code mapped,
    // or 0 at first.
    int layoutType = 0;
        String [] layoutProps = new String [5];
        String [] paintProps = new String [13];
        String[] defaultProps = new String[5];

        StyleSheet style = graph.getStyle();

        //skip empty lines and the section header
        while (inStream.readLine().equals("")) {}

        // The loop above drops the first non-empty line whatever it says. A stream that ends
        // before [nodes] throws a NullPointerException here.
        while (true) {
		String line = inStream.readLine();
		if (line.equals("")) continue;
		if (line.equalsIgnoreCase("[nodes]")) return;
		// The key is the text before the first '=' and the value is the rest, so "caption=a=b"
		// gives the caption "a=b". A line without '=' throws a StringIndexOutOfBoundsException.
		String field = line.substring(0, line.indexOf('='));
		String val = line.substring(line.indexOf('=')+1);
		// The fields are scale, auto layout (only "1" acts), layout code, minimum scale and
		// maximum scale.
		if ((field.equals("layoutprops")) && ( (options&1) != 1 ) ) {
			layoutProps = splitFields(val, 5);
			if (!layoutProps[0].equals("")) 
				try {
					graph.setScale(Double.valueOf(layoutProps[0]).doubleValue());
                                 } catch (NumberFormatException e){}
			if ( (!layoutProps[1].equals("")) )
				if (layoutProps[1].equals("1")) graph.setAutoLayout(true);
			if ( (!layoutProps[2].equals("")) ){
			    // File codes map to internal ones: 3 to 1, 2 to 3, 1 to 4, 4 to 2, and 0 and 5
			    // unchanged.
			    if (layoutProps[2].toLowerCase().equals("3")) layoutType = 1;
			    else if (layoutProps[2].toLowerCase().equals("2")) layoutType = 3;
			    else if (layoutProps[2].toLowerCase().equals("1")) layoutType = 4;
			    else if (layoutProps[2].toLowerCase().equals("4")) layoutType = 2;			    
			    else if (layoutProps[2].toLowerCase().equals("0")) layoutType = 0;
			    else if (layoutProps[2].toLowerCase().equals("5")) layoutType = 5;
			    graph.setLayoutType(layoutType);
			}
			if (!layoutProps[3].equals(""))
				graph.setMinScale(Double.valueOf(layoutProps[3]).doubleValue());
			if (!layoutProps[4].equals(""))
				graph.setMaxScale(Double.valueOf(layoutProps[4]).doubleValue());



		} else if ((field.equals("paintprops")) && ((options&1) != 1)) {
		    paintProps = splitFields(val, 13);
		    if (!paintProps[0].equals("")) {
			// Hex bits 0x1 to 0x40 go to flags 0 to 6, 0x80 to flag 8, 0x100 to 9, 0x200 to 10,
			// 0x400 to 7 and 0x800 to 11. For example, "481" sets flags 0, 7 and 8.
			int bitMap = Integer.decode("0x"+paintProps[0]).intValue();
			boolean [] bitArray = new boolean[12];
			if ( (bitMap & 0x1 ) == 1) bitArray[0] = true;
			if ( (bitMap & 0x2 ) == 2) bitArray[1] = true;
			if ( (bitMap & 0x4 ) == 4) bitArray[2] = true;
			if ( (bitMap & 0x8 ) == 8) bitArray[3] = true;
			if ( (bitMap & 0x10 ) == 0x10) bitArray[4] = true;
			if ( (bitMap & 0x20 ) == 0x20) bitArray[5] = true;
			if ( (bitMap & 0x40 ) == 0x40) bitArray[6] = true;
			if ( (bitMap & 0x80 ) == 0x80) bitArray[8] = true;
			if ( (bitMap & 0x100 ) == 0x100) bitArray[9] = true;
			if ( (bitMap & 0x200 ) == 0x200) bitArray[10] = true;
			if ( (bitMap & 0x400 ) == 0x400) bitArray[7] = true;
			if ( (bitMap & 0x800 ) == 0x800) bitArray[11] = true;
			style.setFlags(bitArray);
		    }
		    if ( (!paintProps[1].equals("")) ) 
			try {
				style.setEdgeColor(Color.decode("0x"+paintProps[1]));
			} catch (NumberFormatException e) {
			}
		    if ( (!paintProps[2].equals("")) ) 
			if (paintProps[2].equals("1")) style.setEdgeType(1);
			else style.setEdgeType( 0);
		    if ( (!paintProps[3].equals("")) ) {
			String labelMode = paintProps[3].toLowerCase();
			if (labelMode.equals("0"))
			    style.setLabelMode(0);
			else if (labelMode.equals("1"))
			    style.setLabelMode(1);
			else if (labelMode.equals("2"))
			    style.setLabelMode(2);	
		    }
		    if ( (!paintProps[4].equals("")) ) {
			   if (paintProps[4].equals("0"))
			    style.setLabelPosition(0);
			   else if (paintProps[4].equals("1"))
			    style.setLabelPosition(1);
		    }
		    if ( (!paintProps[5].equals("")) ) {
			if (paintProps[5].equals("1"))
			    style.setExpandable(true);
			else if (paintProps[5].equals("0"))
			    style.setExpandable(false);
		    }
		    if ( (!paintProps[6].equals("")) ) {
			if (paintProps[6].equals("0"))
			    style.setLinkMode(0);
			else if (paintProps[6].equals("1"))
			    style.setLinkMode(1);
		    }
		    // Codes map 0 to 1, 1 to 2, 2 to 0 and 3 to 3; other numbers change nothing.
		    if ( (!paintProps[7].equals("")) ) 
			switch (Integer.parseInt(paintProps[7])) {
			case 0: style.setNodeStyle(1); break;
			case 1: style.setNodeStyle(2); break;
			case 2: style.setNodeStyle(0); break;
			case 3: style.setNodeStyle(3); break;
			}
		    // Read against the style sheet's current node style, which field 7 of the same line
		    // may just have set. Style 2 treats it as a node size, style 1 as a level spacing, and
		    // other styles ignore it.
		    if ( (!paintProps[8].equals("")) ) {
			if (style.getNodeStyle() == 2) {
			    style.setNodeSize(Integer.parseInt(paintProps[8]));
			} else if (style.getNodeStyle() == 1)
			    style.setLevelSpacing(Integer.parseInt(paintProps[8]));
		    }
		    if ( (!paintProps[9].equals("")) ) 
			try {
				style.setSelectionColor(Color.decode("0x"+paintProps[9]));
			} catch (NumberFormatException e) {
			}
		    if ( (!paintProps[10].equals("")) ) 
			try {
				style.setHoverColor(Color.decode("0x"+paintProps[10]));
			} catch (NumberFormatException e) {
			}
		    if ( (!paintProps[11].equals("")) ) 
			try {
				style.setTextColor(Color.decode("0x"+paintProps[11]));
			} catch (NumberFormatException e) {
			}
		    if ( (!paintProps[12].equals("")) ) 
			try {
				style.setCanvasColor(Color.decode("0x"+paintProps[12]));
			} catch (NumberFormatException e) {
			}
		} else if ((field.equals("defaultprops")) && ((options&1) != 1)) {
		    defaultProps = splitFields(val, 5);
		    if ( (!defaultProps[0].equals("")) ) 
			try {
				style.setNodeColor(Color.decode("0x"+defaultProps[0]));
			} catch (NumberFormatException e) {
			}
		    if ( (!defaultProps[1].equals("")) ) {
			try {
				defaultColor = Color.decode("0x"+defaultProps[1]);
				style.setDefaultColor(defaultColor);
			} catch (NumberFormatException e) {
			}
		    }
		    if ( (!defaultProps[2].equals("")) ) 
			try {
				style.setLabelColor(Color.decode("0x"+defaultProps[2]));
			} catch (NumberFormatException e) {
			}
		    if ( (!defaultProps[3].equals("")) ) 
		        Integer.parseInt(defaultProps [3]);
		    if ( (!defaultProps[4].equals("")) ) 
			try {
				style.setBorderColor(Color.decode("0x"+defaultProps[4]));
			} catch (NumberFormatException e) {
			}
		} else if (field.equals("caption"))
		    style.setCaption(val);
		else if ((field.equals("captionfont")) && ((options&1) != 1)) {
		    String fontType = "Helvetica";
		    int fontStyle = 0;
		    int fontSize = 12;
		    String [] fonts = splitFields(val, 8);
		    if (!fonts[0].equals("")) fontType = fonts[0];
		    if (!fonts[1].equals("")) 
				try {
							double size = Double.valueOf(fonts[1]).doubleValue();
							// For example, 9 gives 13 and 10 gives 15; an unreadable size keeps
							// 12.
							fontSize = (int) (size + size / 2.0);   //increase font size
				} catch (NumberFormatException e) {
				}
			// These add up like Font.BOLD and Font.ITALIC, so "1" in both fields gives bold
			// italic.
			if (fonts[2].equals("1")) fontStyle++ ;
			if (fonts[3].equals("1")) fontStyle+=2;
			style.setCaptionFont(new Font(fontType, fontStyle, fontSize));
		} else if ((field.equals("textfont")) && ((options&1) != 1)) {
			String fontType = "Helvetica";
			int fontStyle = 0;
			int fontSize = 12;
			String [] fonts = splitFields(val, 8);
			if (!fonts[0].equals("")) fontType = fonts[0];
			if (!fonts[1].equals("")) 
			    try {
				double size = Double.valueOf(fonts[1]).doubleValue();
				fontSize = (int) (size + size / 2.0);
                            } catch (NumberFormatException e) {
			    }
			if (fonts[2].equals("1")) fontStyle++ ;
			if (fonts[3].equals("1")) fontStyle+=2;
			 // The text font goes to the static canvas, not to the style sheet.
			 canvas.setFont(new Font(fontType, fontStyle, fontSize));
		}
		// This check sits outside the else chain, so it runs under any options and replaces the
		// earlier map.
		if (field.equals("colormap")) //doesn't go in the above block
			colors = parseColorMap(val);
		if (field.equals("basecontenturl") && ((options&1) != 1) && (val != null) ) 
			baseUrl = val;
	}

}

/************************************************************************************/
	public final void load(URL loadURL) throws IOException {
		// With options 0, the file's start node is rootNode itself.
		loadInto(loadURL, rootNode, 0);
	} // end load



	/**
	 * Two connections are opened because a failed gzip attempt may have consumed part of the first
	 * stream, which is then closed. The plain-text read starts again on the second.
	 */
	public final void loadInto(URL loadURL, TreeNode root, int options) throws IOException {
	    BufferedReader inStream;
	    URLConnection c = loadURL.openConnection();
	    URLConnection c1 = loadURL.openConnection();
	    GZIPInputStream ginStream = null;
	    BufferedInputStream binStream = null;
	    java.io.InputStream rawStream = null;

	    //try gzip first, plain text otherwise
        try {
					// GZIPInputStream reads the gzip header in its constructor, so a plain file
					// throws an IOException here and falls to the catch.
					rawStream = c.getInputStream();
					ginStream = new GZIPInputStream(rawStream);
					System.out.println("Compressed");
					inStream = new BufferedReader(new InputStreamReader(ginStream));
                                }
        catch (IOException e) {
					if (rawStream != null) rawStream.close();
					System.out.println("not compressed");
					binStream = new BufferedInputStream (c1.getInputStream());
					inStream = new BufferedReader (new InputStreamReader(binStream));
				}
        try {
        // Option bit 2 puts the file under a new last child of root, which becomes index 0 of this
        // load.
        if ((options&2) == 2) {
			TreeNode t = new TreeNode(null, null, null, null);
            root.addChildAt(t, root.numChildren());
            parseGraph(inStream,t,options);
        } else
            parseGraph(inStream,root,options);
        } finally {
        inStream.close();
        }

} // end loadInto



	/**
	 * This must be called before loading, since settings go to graph and canvas. Both are static
	 * and shared.
	 */
	public final void setView(BasePanel view) {
		canvas = view;
		graph = view.getGraph();
	}
}
