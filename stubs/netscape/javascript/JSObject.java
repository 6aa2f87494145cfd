/*
 * Stand-in for the browser's JavaScript window object (the Java plug-in's
 * LiveConnect), so that the applet runs outside a browser. It runs no
 * JavaScript: eval keeps the scripts it is given (the page's globals and
 * functions), call prints each call on standard output.
 */
package netscape.javascript;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Frame;

public class JSObject {
    Applet applet;
    /** The scripts given to eval, in order. */
    public StringBuffer script = new StringBuffer();

    JSObject(Applet applet) {
	this.applet = applet;
    }

    /** The window of the page that holds the applet. */
    public static JSObject getWindow(Applet applet) {
	return new JSObject(applet);
    }

    /**
     * Runs nothing and gives null here, where LiveConnect evaluates the script in the page and
     * returns its result.
     */
    public Object eval(String s) {
	script.append(s).append('\n');
	return null;
    }

    /** Prints "name: arg ..." for a call of the page's function name. */
    public Object call(String name, Object[] args) {
	StringBuffer s = new StringBuffer(name + ":");
	for (int i = 0; args != null && i < args.length; i++)
	    s.append(" " + args[i]);
	System.out.println(s);
	return null;
    }

    /** Answers "name", the name of the window that holds the applet. */
    public Object getMember(String name) {
	Component c = applet;
	while (c != null && !(c instanceof Frame))
	    c = c.getParent();
	if (c == null || !name.equals("name"))
	    return null;
	return c.getName();
    }
}
