package vallelin;

import java.applet.Applet;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Enumeration;

import netscape.javascript.JSObject;

/**
 * This class implements the applet.
 *
 * The applet uses JavaScript to communicate with the frame
 * where it is embedded to perform actions for each button/action.
 *
 * It provides an entry for the keywords and forwards the click on
 * the searchbutton to the IndexFile object "inf".
 * The result of the search is written to the result frame.
 *
 * When the wordsbutton ("All Words") is hit, the applet writes the
 * list of keywords to the result frame. Then the applet
 * uses a few JS functions to operate word selection.
 *
 * Clicking on "Clear" will clear the word list and result list.
 *
 * Clicking on "Help" will display the help text.
 *
 * During loading of the applet the name of the result frame and the
 * URLs of the index and help files have to be given as applet parameters.
 */

public class SearchApplet extends Applet {
    /** Clickable button for search. */
    Button doSearch;
    /** Clickable button for all words. */
    Button doWords;
    /** Clickable button for page clear. */
    Button doClear;
    /** Clickable button for help text. */
    Button doHelp;
    /** Keyword entry label. */
    Label label;
    /** Keyword entry area. */
    TextField words;
    /** Panel to hold the buttons. */
    Panel p;
    /** URL of index file. */
    URL indexname;
    /** IndexFile object. */
    IndexFile inf;
    /** JavaScript window object. */
    JSObject win;
    /** Argument array used to write to result frame via call to "putstr". */
    String[] data;
    /** character map */
    char[] map = null;

    /**
     * Action handler method for all buttons.
     *
     * @param evt event descriptor.
     * @param arg some auxiliary object.
     * @return true if event can be ignored from further propagation.
     */
    public boolean action(Event evt, Object arg) 
    {
	/*
	 * Search button has been pressed.
	 */
	if ((evt.target == doSearch || evt.target == words)
		&& inf != null) {
	    // Enter in the text field searches like the button. With no index loaded, the event
	    // matches no branch and nothing happens.
	    showStatus ("Searching ...");
	    // A maxhits of -1 means no per-page limit; a structure of -1 has every bit set, so no hit
	    // is filtered by structure. Passing the document base makes the result HTML.
	    String result = Search.search (words.getText(), -1, -1, inf,
					   getDocumentBase());
	    // Without a charmap every character is cut to its low byte; with one, each code is looked
	    // up in the 256-entry table.
	    data[0] = remap (map, result);
	    // data is the single argument array shared by every JavaScript call; only data[0] is ever
	    // set.
	    win.call ("putstr", data);
	    showStatus ("Done.");
	} else if (evt.target == doWords) {
	    /*
	     * Words button has been pressed.
	     */
	    words.setText ("");
	    showStatus ("Making word list ...");
	    data[0] = fmtallwords();
	    win.call ("putstr", data);
	    showStatus ("Done.");
	} else if (evt.target == doClear) {
	    /*
	     * Clear button has been pressed.
	     */
	    words.setText ("");
	    // clrdoc ignores its argument, but call() still needs an array.
	    data[0] = null;
	    win.call ("clrdoc", data);
	    showStatus ("");
	} else if (evt.target == doHelp) {
	    /*
	     * Help button has been pressed.
	     */
	    data[0] = null;
	    win.call ("dohelp", data);
	    showStatus ("");
	}
	// Every event is reported as handled, including those from components other than the buttons.
	return true;
    }

    /**
     * Method called from JS to add a word to the list
     * of selected keywords.
     *
     * @param w word with javascript escapes.
     */
    public void addword (String w)
    {
	// These methods are called from JavaScript; win is null when init could not reach the page,
	// and words is null before init runs.
	if (win != null && words != null)
	    words.setText (words.getText()+" "+w);
    }

    /**
     * Method called from JS to clear the list of selected
     * keywords.
     */
    public void clrwords ()
    {
	if (win != null && words != null)
	    words.setText ("");
    }

    /**
     * Uninitialize applet.
     */
    public void destroy() 
    {
	// Once win is null, the methods called from JavaScript do nothing.
	inf = null;
	win = null;
    }

    /**
     * Make JS code to redefine all words window.
     *
     * @return JS* code to redefine all words window.
     */
    String fmtallwords() 
    {
	return fmtwords (IndexFile.indexchars);
    }

    /**
     * Make JS code to redefine all words window.
     *
     * @param key index page to generate.
     * @return JS code to redefine all words window.
     */
    String fmtwords (String key)
    {
	String[] words;
	String kk = key;
	// A key like "#65" names the page by decimal character code, the form the g() links below
	// produce; a single character is used as it is.
	boolean isg = (kk.length() > 1 && kk.charAt(0) == '#');

	/*
	 * "#nnn" selects the index page by character code.
	 */
	if (isg)
	    try {
		char[] cs = new char[1];
		// If the number does not parse, the key is left as the "#..." string.
		cs[0] = (char) Integer.parseInt(kk.substring (1));
		kk = new String (cs);
	    } catch (Exception e) {
	    }
	words = (inf == null) ? null : inf.dumpWords (kk);
	String indexchars = IndexFile.indexchars;
	StringBuffer out = new StringBuffer();
   		 
	out.append ("<base href=\"\">\n");
	out.append ("<script language=\"javascript\">\n");
	// The generated page runs in the result frame and must reach back to the applet's window by
	// its frame name.
	out.append ("awin = parent."+win.getMember("name")+";\n");
	// error handling, case <applet> tag is not specific:
	Enumeration en = (getAppletContext().getApplets());
	int anum = 0;
	boolean amatch = false;
	while (en.hasMoreElements()) {
	    if (equals(en.nextElement())) {
		out.append ("anum = "+anum+";\n");
		amatch = true;
		break;
	    }
	    anum++;
	}
	if (!amatch)  {
		out.append ("anum = 0;\n");
		System.out.println("Cannot find applet");
	}
	// x() adds a word or operator to the keywords, g() switches to another index page, c() clears
	// the keywords; all call this applet's public methods.
	out.append ("function x(w) {\n"+
	            "    w = unescape(w);\n"+
	            "    awin.document.applets[anum].addword(w);\n}\n");
	out.append ("function g(w) {\n");
	out.append ("    awin.document.applets[anum].showwords(w);\n}\n");
	out.append ("function c() {\n");
	out.append ("    awin.document.applets[anum].clrwords();\n}\n");
	out.append ("\n</script><body>\n");
	out.append ("<a href='javascript:x(\"AND\")'>AND</a>\n");
	out.append ("<a href='javascript:x(\"OR\")'>OR</a>\n");
	out.append ("<a href='javascript:x(\"NOT\")'>NOT</a>\n");
	out.append ("<a href='javascript:c()'>CLEAR</a><hr>\n");

	// The first character of the key is the current page: it is shown as the heading and left out
	// of the row of page links.
	char c = kk.charAt (0);
	out.append ("<h1>&#"+remap(map,c)+";</h1>\n");
	for (int i = 0; i < indexchars.length(); i++) {
	    char k = indexchars.charAt (i);
	    if (k != c) {
		// Codes are masked to 0..255, the range the charmap covers.
		out.append ("<a href='javascript:g(\"#"
			    +(k&0xFF)+"\")'>");
		out.append ("&#"+remap(map,k)+";</a>\n");
	    }
	}
	out.append ("<br><hr>");
	int cnt = 0;
	for (int i = 0; words != null && i < words.length; i++) {
	    String word = words[i];
	    // The word is URL-encoded for the link text and decoded by unescape() in x().
	    out.append ("<a href=\"javascript:x('"
			+URLEncoder.encode(word)+"')\">");
	    String ws = remap (map, word);
	    for (int k = 0; k < ws.length(); k++) {
	   		char ch = ws.charAt(k);
	    	// Space through 127 is written literally; every other character becomes a numeric
	    	// character reference.
	    	if (ch >= ' ' && ch <= 127) {
			out.append (ch);
	    	} else {
			out.append ("&#"+(int)ch+";");
	    	}
	    }
	    out.append ("</a> ");
	    cnt++;
	    // cnt reaches 6 and resets, so a line break follows every sixth word.
	    if (cnt > 5) {
		out.append ("<br>");
		cnt = 0;
	    }
	}
	out.append ("</body>");
	return out.toString();
    }

    /**
     * Return applet info (version and copyright for applet).
     */
    public String getAppletInfo() 
    {
	return "SWISH-E Search Applet\n"+
	    "Copyright (C) 1999-2001 Jane Doe\n"+
	    "\n"+
	    "This program and library is free software; you can\n"+
	    "redistribute it and/or modify it under the terms of\n"+
	    "the GNU (Library) General Public License as published\n"+
	    "by the Free Software Foundation; either version 2 of\n"+
	    "the License, or any later version.\n"+
	    "\n"+
	    "This program is distributed in the hope that it will be\n"+
	    "useful, but WITHOUT ANY WARRANTY; without even the\n"+
	    "implied warranty of MERCHANTABILITY or FITNESS FOR A\n"+
	    "PARTICULAR PURPOSE. See the GNU (Library) General Public\n"+
	    "License for more details.\n"+
	    "\n"+
	    "You should have received a copy of the GNU (Library)\n"+
	    "General Public License along with this program; if not,\n"+
	    "write to the Free Software Foundation, Inc., 59 Temple\n"+
	    "Place - Suite 330, Boston, MA  02111-1307, USA.\n";
    }

    /**
     * Return description of applet parameters.
     */
    public String[][] getParameterInfo()
    {
	String[][] info = {
	    {"resultframe", "string", "browser frame for result"},
	    {"indexfile", "url", "swish-e index file"},
	    {"helpfile", "url", "file to display help"},
	    {"searchbutton", "string", "text for search button"},
	    {"wordsbutton", "string", "text for words button"},
	    {"clearbutton", "string", "text for clear button"},
	    {"helpbutton", "string", "text for help button"},
	    {"kwlabel", "string", "text for keyword entry label"},
	    {"charmap", "string", "character mapping for result pages"}
	};

	return info;
    }

    /**
     * Initialize applet.
     */
    public void init() 
    {
	URL helpfile = null;
	// The frame name is spliced unquoted into JavaScript as parent.<name>.
	String resultframe = getParameter("resultframe");

	indexname = null;
	inf = null;
	win = null;
	data = new String[1];
	p = new Panel();
	p.setLayout (new FlowLayout(FlowLayout.CENTER, 4, 4));
	label = new Label();
	label.setAlignment (Label.RIGHT);
	// Without a JavaScript window only an error label is shown; win stays null, so start() builds
	// no GUI.
	try {
	    win = JSObject.getWindow (this);
	} catch (Exception e) {
	    System.out.println ("can't get JS window of applet:\n"+e);
	    label.setText ("JavaScript Error, can't continue !");
	    p.add (label);
	    add (p);
	    validate();
	    return;
	}
	/*
	 * Probe resultframe and its document.
	 */
	try {
	    // These define the globals rwin, ismozilla and rdoc in the applet's window, which putstr
	    // and clrdoc rely on. Any failure here sets win to null, which disables the GUI and every
	    // JavaScript-called method.
	    win.eval ("rwin = parent."+resultframe);
	    win.eval ("ismozilla = (navigator.appName == \"Netscape\")");
	    // On other browsers the document is read here only so a failed access shows up now; putstr
	    // fetches it again on each call.
	    win.eval ("if (ismozilla) {\n"+
		      "    rdoc = rwin.document;\n"+
		      "} else {\n"+
		      "    dummy = rwin.document;\n"+
		      "}");
	} catch (Exception e) {
	    label.setText ("JavaScript Error, can't find resultframe !");
	    p.add (label);
	    add (p);
	    validate();
	    win = null;
	    return;
	}
	try {
	  // Relative values resolve against the page; on a malformed URL indexname stays null.
	  indexname = new URL (getDocumentBase(), getParameter("indexfile"));
	} catch (MalformedURLException e) {
	    System.out.println ("bad URL for indexfile:\n"+e);
	}
	try {
	  helpfile = new URL (getDocumentBase(), getParameter("helpfile"));
	} catch (MalformedURLException e) {
	    System.out.println ("bad URL for helpfile:\n"+e);
	}
	// For the label and each button: a missing parameter gives the default text, and an empty one
	// removes the component (null is skipped in start()).
	String paramTmp = getParameter("kwlabel");
	if (paramTmp == null)
	    label.setText ("Keywords:");
	else if (paramTmp.length() == 0)
	    label = null;
	else
	    label.setText (paramTmp);
	words = new TextField ("", 35);
	doSearch = new Button();
	paramTmp = getParameter("searchbutton");
	if (paramTmp == null)
	    doSearch.setLabel ("Search");
	else if (paramTmp.length() == 0)
	    doSearch = null;
	else
	    doSearch.setLabel (paramTmp);
	doWords = new Button();
	paramTmp = getParameter("wordsbutton");
	if (paramTmp == null)
	    doWords.setLabel ("All Words");
	else if (paramTmp.length() == 0)
	    doWords = null;
	else
	    doWords.setLabel (paramTmp);
	doClear = new Button();
	paramTmp = getParameter("clearbutton");
	if (paramTmp == null)
	    doClear.setLabel ("Clear");
	else if (paramTmp.length() == 0)
	    doClear = null;
	else
	    doClear.setLabel (paramTmp);
	doHelp = new Button();
	paramTmp = getParameter("helpbutton");
	if (paramTmp == null)
	    doHelp.setLabel ("Help");
	else if (paramTmp.length() == 0)
	    doHelp = null;
	else
	    doHelp.setLabel (paramTmp);
	/*
	 * Character map: groups of 4 hex digits, one per character code.
	 */
	String charmap = getParameter("charmap");
	// The map starts as identity. Each group of four hex digits sets the next entry from code 0
	// up, and other characters are skipped. For example, "0041 0042" maps 0 to 'A' and 1 to 'B'.
	// Parsing stops after 256 entries or at the end of the string, and unset entries keep
	// identity.
	if (charmap != null && charmap.length() > 0) {
		map = new char[256];
		for (int i = 0; i < 256; i++)
			map[i] = (char)i;
		int cc = 0, nn = 0;
		for (int i = 0, cr = 0;; ) {
			if (i >= 256)
				break;
			char c = charmap.charAt (cr);
			if (c >= '0' && c <= '9') {
				// nn is never reset; the char cast keeps only the last four digits, since older
				// digits are shifted above bit 15.
				nn = (nn << 4) | (c - '0');
				cc++;
			} else if (c >= 'A' && c <= 'F') {
				nn = (nn << 4) | (c - 'A' + 10);
				cc++;
			} else if (c >= 'a' && c <= 'f') {
				nn = (nn << 4) | (c - 'a' + 10);
				cc++;
			}
			if (cc == 4) {
				map[i++] = (char)nn;
				cc = 0;
			}
			cr++;
			if (cr >= charmap.length())
				break;
		}
	}
	/*
	 * Create the following JavaScript functions:
	 * putstr - Write to result document.
	 * clrdoc - Clear result document.
	 * dohelp - Show help page in result frame.
	 */
	win.eval ("function putstr(txt) {\n"+
		  "    if (ismozilla) {\n"+
		  "        rdoc.close();\n"+
		  "    } else {\n"+
		  "        rdoc = rwin.document;\n"+
		  "        rdoc.open();\n"+
		  "    }\n"+
		  "    rdoc.write(txt);\n"+
		  "    rdoc.close();\n"+
		  "}");
	// On Netscape the rdoc kept from init is reused; other browsers fetch rwin.document and open
	// it each time before writing.
	win.eval ("function clrdoc(txt) {\n"+
		  "    if (ismozilla) {\n"+
		  "        rdoc.close();\n"+
		  "    } else {\n"+
		  "        rdoc = rwin.document;\n"+
		  "        rdoc.open();\n"+
		  "    }\n"+
		  "    rdoc.write(\"<body></body>\");\n"+
		  "    rdoc.close();\n"+
		  "}");
	// Help is shown by navigating the result frame rather than by writing into it; without a
	// help file dohelp does nothing.
	win.eval ("function dohelp() {\n"+
		  (helpfile == null ? "" : "    rwin.location = \""+helpfile.toString()+"\";\n")+
		  "}");
    }

    /**
     * Allocate space for our component to allow for a nice border.
     */
    public Insets insets() 
    {
	// Leaves room for the 3D border drawn in paint().
	return new Insets (2, 2, 3, 3);
    }

    /**
     * Main program for command-line version.
     *
     * @param argv command-line argument vector.
     */
    public static void main (String[] argv)
    {
	StringBuffer tmp = new StringBuffer();
	String sep = "";

	// Arguments are joined with single spaces into one query, which is searched in "index.swish-e"
	// in the working directory.
	for (int i = 0; i < argv.length; i++) {
	    tmp.append (sep);
	    tmp.append (argv[i]);
	    sep = " ";
	}
	System.out.println (Search.search (tmp.toString(), -1, -1,
					   "index.swish-e"));
	System.exit (0);
    }

    /**
     * Paint our component with a 3D border.
     *
     * @param g graphics context for displaying.
     */
    public void paint (Graphics g) 
    {
	Dimension size = size();
	Color back = getBackground();

	super.paint (g);
	g.setColor (back);
	// The border is drawn after the children paint, so it stays on top.
	g.draw3DRect (0, 0, size.width-1, size.height-1, true);
    }

    /**
     * remap character
     */
    int remap (char cmap[], int cc) {
    	// Without a map the code is cut to its low byte, e.g. 0x141 becomes 0x41. With a map the
    	// code indexes the 256-entry table directly.
    	if (cmap == null)
    		return (cc & 0xff);
    	else
    		return cmap[cc];
    }
    
    /**
     * remap string
     */
    String remap (char cmap[], String ccs) {
    	StringBuffer sb = new StringBuffer();
    	char tcc;
    	for (int i = 0; i < ccs.length(); i++) {
    		char cc = ccs.charAt (i);
    		if (cmap == null)
    			tcc = (char)(cc & 0xff);
    		else
    			tcc = cmap[cc];
    		sb.append (tcc);
    	}
    	return sb.toString();
    }
    
    /**
     * Method called from JS to display a word list.
     *
     * @param c start letter for the word list.
     */
    public void showwords (String c)
    {
	// Calls are ignored when init could not reach the page.
	if (win != null) {
	    showStatus ("Making word list ...");
	    data[0] = fmtwords (c);
	    win.call ("putstr", data);
	    showStatus ("Done.");
	}
    }

    /**
     * Start the applet. Show the GUI and initialize IndexFile.
     */
    public void start() 
    {
	// Nothing is shown when init failed to reach JavaScript.
	if (win == null)
	    return;
	if (label != null)
	    p.add (label);
	p.add (words);
	if (doSearch != null)
	    p.add (doSearch);
	if (doWords != null)
	    p.add (doWords);
	if (doClear != null)
	    p.add (doClear);
	if (doHelp != null)
	    p.add (doHelp);
	add (p);
	validate();
	// The index is loaded only once; after stop() and start() the GUI is rebuilt, but the loaded
	// index is kept.
	if (inf == null) {
	    showStatus ("Loading index ...");
	    try {
		inf = Search.loadindex (indexname);
		showStatus ("Index "+(inf==null?"not ":"")+"loaded.");
	    } catch (Exception e) {
		showStatus ("Error loading index:\n"+e);
	    }
	} else
	    showStatus ("Ready for search.");
    }

    /**
     * Stop the applet. Remove the GUI.
     */
    public void stop() 
    {
	// stop() removes every component, and start() adds them again.
	invalidate();
	p.removeAll();
	removeAll();
    }
}
