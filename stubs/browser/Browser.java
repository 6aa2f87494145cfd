/*
 * Stand-in for a web browser with the Java plug-in: a window that holds the
 * SearchApplet and gives it its parameters, document base, applet context and
 * status line (printed on standard output). The page's JavaScript window is
 * the JSObject stand-in, which prints what the applet writes to the result
 * frame.
 *
 * java --limit-modules java.se -cp target/classes browser.Browser resultframe=result
 *	indexfile=index.swish-e helpfile=help.html [name=value...]
 */
package browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import vallelin.SearchApplet;

public class Browser extends Frame implements AppletStub, AppletContext {
    Applet applet;
    Hashtable params = new Hashtable();
    URL base;

    /** Shows the applet with the parameters name=value, as a page would. */
    public Browser(final Applet applet, String[] args) throws MalformedURLException {
	super("Search");
	setName("search");
	this.applet = applet;
	for (int i = 0; i < args.length; i++) {
	    int eq = args[i].indexOf('=');
	    params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
	}
	base = new File(System.getProperty("user.dir")).toURI().toURL();
	add(applet, BorderLayout.CENTER);
	applet.setStub(this);
	applet.init();
	applet.start();
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		applet.stop();
		applet.destroy();
		dispose();
	    }
	});
	pack();
	setVisible(true);
    }

    public static void main(String[] argv) throws MalformedURLException {
	new Browser(new SearchApplet(), argv);
    }

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return base; }
    public URL getCodeBase() { return base; }
    public String getParameter(String name) { return (String)params.get(name); }
    public AppletContext getAppletContext() { return this; }
    public void appletResize(int width, int height) { }

    public AudioClip getAudioClip(URL url) { return null; }
    /**
     * Always null here, whereas a browser's context returns an Image for the URL.
     */
    public Image getImage(URL url) { return null; }
    /**
     * Null for any name, where a browser looks up applets on the page by name.
     */
    public Applet getApplet(String name) { return null; }
    public Enumeration getApplets() {
	Vector v = new Vector();
	v.addElement(applet);
	return v.elements();
    }
    /**
     * Both showDocument methods do nothing here, while a browser shows the page at the URL.
     */
    public void showDocument(URL url) { }
    public void showDocument(URL url, String target) { }
    public void showStatus(String status) { System.out.println("status: " + status); }
    public void setStream(String key, InputStream stream) { }
    public InputStream getStream(String key) { return null; }
    public Iterator getStreamKeys() { return null; }
}
