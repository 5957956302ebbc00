/*
 * Stand-in for the browser's netscape.javascript.JSObject, which the page's scripting bridge
 * hands to an applet. There is no page here: getWindow gives an object that records each call
 * it is asked to make, and prints it.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Vector;

public class JSObject {
    /** Each call made, as "function(arg1, arg2, ...)". */
    public static final Vector calls = new Vector();

    public static JSObject getWindow(Applet applet) {
        return new JSObject();
    }

    public Object call(String function, Object[] args) {
        StringBuffer sb = new StringBuffer(function).append('(');
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? "" : ", ").append(args[i]);
        }
        String call = sb.append(')').toString();
        calls.addElement(call);
        System.out.println("JSObject call: " + call);
        return null;
    }
}
