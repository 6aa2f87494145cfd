/*
 * Runs SearchApplet inside a Browser window and checks what it prints. capture sends System.out
 * into out, where Browser writes status lines and JSObject writes each page-function call as
 * "name: args". open builds a fresh index and starts the applet with its parameters, and act posts
 * an action event and returns only the text printed meanwhile. release restores the real output
 * and closes the window, however the test ended.
 */
package vallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Event;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import browser.Browser;

public class SearchAppletTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	ByteArrayOutputStream out = new ByteArrayOutputStream();
	PrintStream stdout = System.out;
	SearchApplet a = new SearchApplet();
	Browser b;
	String help;

	/** Shows the applet in the browser stand-in on a new index, with more parameters. */
	void open(String... more) throws Exception {
		File idx = SearchTest.index(tmp.getRoot());
		// Only the URL of help.html is passed; the file is never written, since the tests look
		// only for that URL in the script.
		help = new File(tmp.getRoot(), "help.html").toURI().toURL().toString();
		String[] args = new String[more.length + 3];
		args[0] = "resultframe=result";
		args[1] = "indexfile=" + idx.toURI().toURL();
		args[2] = "helpfile=" + help;
		System.arraycopy(more, 0, args, 3, more.length);
		b = new Browser(a, args);
	}

	/** Delivers a component's action event as AWT does, and answers what was printed. */
	String act(Component target) {
		out.reset();
		// Component.postEvent hands this old-style event to the target's handleEvent and, if that
		// does not handle it, on to its parents, so the applet sees the button's or field's
		// action.
		target.postEvent(new Event(target, Event.ACTION_EVENT, null));
		return out.toString();
	}

	@Before
	public void capture() {
		System.setOut(new PrintStream(out, true));
	}

	@After
	public void release() {
		System.setOut(stdout);
		if (b != null)
			b.dispose();
	}

	@Test
	public void searchButtonAndEnterWriteTheHits() throws Exception {
		open();
		a.words.setText("cinnamon");
		String page = act(a.doSearch);
		assertTrue(page, page.contains("putstr: <body><h2>2 hits for \"cinnamon\".</h2>"));
		assertTrue(page, page.contains("<strong>Apple Pie</strong>") && page.contains("Cherry tarts with cinnamon"));
		a.words.setText("bread");
		// Posting the action on the word field itself stands for Enter and runs the same search.
		page = act(a.words);
		assertTrue(page, page.contains("putstr: <body><h2>1 hits for \"bread\".</h2>"));
	}

	@Test
	public void wordListsAndTheirCallbacks() throws Exception {
		open();
		a.words.setText("pie");
		String page = act(a.doWords);
		assertEquals("", a.words.getText());
		assertTrue(page, page.contains("awin = parent.search;\nanum = 0;\n"));
		assertTrue(page, page.contains("<h1>&#97;</h1>\n<a href='javascript:g(\"#98\")'>&#98;</a>"));
		assertTrue(page, page.contains("<a href=\"javascript:x('apple')\">apple</a> "
				+ "<a href=\"javascript:x('apples')\">apples</a> </body>"));
		out.reset();
		a.showwords("#98");
		assertTrue(out.toString(), out.toString().contains("<h1>&#98;</h1>\n<a href='javascript:g(\"#97\")'>&#97;</a>"));
		assertTrue(out.toString(), out.toString().contains("x('banana')\">banana</a> <a href=\"javascript:x('bread')\">"));
		a.addword("bread");
		a.addword("OR");
		assertEquals(" bread OR", a.words.getText());
		a.clrwords();
		assertEquals("", a.words.getText());
	}

	@Test
	public void clearAndHelp() throws Exception {
		open();
		a.words.setText("apple");
		// 'clrdoc: null' means the page function clrdoc was called with a single null argument.
		assertTrue(act(a.doClear).contains("clrdoc: null\n"));
		assertEquals("", a.words.getText());
		assertTrue(act(a.doHelp).contains("dohelp: null\n"));
		// script holds every string the applet passed to eval, so the page's dohelp function can
		// be checked as text.
		assertTrue(a.win.script.toString(), a.win.script.toString().contains(
				"function dohelp() {\n    rwin.location = \"" + help + "\";\n}"));

		// Without a help file the applet still starts, and Help does nothing.
		b.dispose();
		a = new SearchApplet();
		// No helpfile parameter is given, so getParameter answers null for it.
		b = new Browser(a, new String[] { "resultframe=result", "indexfile=none" });
		assertTrue(act(a.doHelp).contains("dohelp: null\n"));
		assertTrue(a.win.script.toString(), a.win.script.toString().contains("function dohelp() {\n}"));
	}

	@Test
	public void stopStartPaintAndDestroy() throws Exception {
		open();
		IndexFile inf = a.inf;
		a.stop();
		// The test expects stop to take every component off the applet, and start to put the same
		// panel back without loading the index again.
		assertEquals(0, a.getComponentCount());
		out.reset();
		a.start();
		assertEquals("status: Ready for search.\n", out.toString());
		assertSame(inf, a.inf);
		assertEquals(6, a.p.getComponentCount());
		assertSame(a.p, a.getComponent(0));

		BufferedImage img = new BufferedImage(a.getWidth(), a.getHeight(), BufferedImage.TYPE_INT_RGB);
		a.paint(img.getGraphics());
		// The corner pixels show a raised edge: brighter at top left, darker at bottom right.
		assertEquals(a.getBackground().brighter().getRGB(), img.getRGB(0, 0));
		assertEquals(a.getBackground().darker().getRGB(), img.getRGB(a.getWidth() - 1, a.getHeight() - 1));

		// Closing the window stops and destroys the applet: JavaScript calls do nothing then.
		b.dispatchEvent(new WindowEvent(b, WindowEvent.WINDOW_CLOSING));
		assertNull(a.win);
		a.addword("apple");
		assertEquals("", a.words.getText());
	}

	@Test
	public void unreadableIndexIsNotLoaded() throws Exception {
		b = new Browser(a, new String[] { "resultframe=result",
				"indexfile=" + new File(tmp.getRoot(), "none").toURI().toURL(), "helpfile=help.html" });
		assertTrue(out.toString(), out.toString().endsWith("status: Index not loaded.\n"));
	}

	@Test
	public void parametersAndCharmap() throws Exception {
		// The charmap value is 'zz ' followed by 256 four-digit hex codes, one per character code;
		// all map to themselves except 'c', which maps to 'C'.
		StringBuilder map = new StringBuilder("zz ");
		for (int i = 0; i < 256; i++)
			map.append(String.format("%04x ", i == 'c' ? 'C' : i));
		open("kwlabel=", "searchbutton=Find", "helpbutton=", "charmap=" + map);
		assertNull(a.label);
		assertNull(a.doHelp);
		assertEquals("Find", a.doSearch.getLabel());
		assertEquals("All Words", a.doWords.getLabel());
		// Empty kwlabel and helpbutton values leave label and doHelp null, so the panel has two
		// components fewer than the six of the default layout.
		assertEquals(4, a.p.getComponentCount());

		a.words.setText("cinnamon");
		// The typed word is shown through the charmap, so 'cinnamon' appears as 'Cinnamon'.
		assertTrue(act(a.doSearch).contains("2 hits for \"Cinnamon\""));
		out.reset();
		a.showwords("#99");
		// '#99' names the c list; its heading shows the mapped code 67 ('C'), while other letters
		// keep their own codes.
		assertTrue(out.toString(), out.toString().contains("<h1>&#67;</h1>"));
		assertTrue(out.toString(), out.toString().contains("<a href='javascript:g(\"#97\")'>&#97;</a>"));
		assertTrue(out.toString(), out.toString().contains("x('cherry')\">Cherry</a> <a href=\"javascript:x('cinnamon')\">Cinnamon</a>"));
	}
}
