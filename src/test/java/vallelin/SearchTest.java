/*
 * Builds real index files in a temporary folder with Indexer and searches them through every entry
 * point of Search. These are the command line in a separate JVM, a File, a path, a URL with and
 * without a base, and a loaded IndexFile. index writes the same three documents each time, plus
 * any extra documents and options, and hits reduces a plain answer to its sorted file names. Some
 * tests patch bytes of the written index to check how the reader copes with other field widths,
 * chunk boundaries and meta name suffixes.
 */
package vallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SearchTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static void write(File f, String text) throws IOException {
		FileOutputStream out = new FileOutputStream(f);
		// ISO-8859-1 is the charset Indexer reads documents in, so each character is one byte and
		// file lengths equal text lengths.
		out.write(text.getBytes("ISO-8859-1"));
		out.close();
	}

	/**
	 * Writes three documents into dir and indexes them, after the options
	 * and documents given, with the stand-in indexer.
	 */
	static File index(File dir, String... args) throws IOException {
		// apple.html's 'banana' stands inside an HTML comment, which Indexer skips as a tag, so
		// only banana.txt holds that word.
		write(new File(dir, "apple.html"), "<html><head><title>Apple Pie</title>\n"
				+ "<meta name=\"author\" content=\"Smith\"><!-- banana --></head>\n"
				+ "<body>Apples and cinnamon make a pie.</body></html>\n");
		write(new File(dir, "banana.txt"), "Banana bread with flour.\n");
		write(new File(dir, "cherry.htm"), "<title>Cherry Tart</title><meta name=\"author\" content=\"Jones\">\n"
				+ "<body>Cherry tarts with cinnamon and apple.</body>\n");
		File idx = new File(dir, "index.swish-e");
		// Options must come before documents, because Indexer stops reading options at the first
		// argument without '-'. Extra args may also name further documents, as big.txt does.
		String[] all = new String[args.length + 5];
		all[0] = "-f";
		all[1] = idx.getPath();
		System.arraycopy(args, 0, all, 2, args.length);
		all[args.length + 2] = new File(dir, "apple.html").getPath();
		all[args.length + 3] = new File(dir, "banana.txt").getPath();
		all[args.length + 4] = new File(dir, "cherry.htm").getPath();
		Indexer.main(all);
		return idx;
	}

	/** The file names of the hit lines of a plain answer, sorted. */
	static String hits(String out) {
		TreeSet<String> names = new TreeSet<String>();
		// A hit line starts with its rank. The lazy \S*? lets the group take the last path part
		// before the space and quote, which is the file name. The TreeSet sorts the names and
		// drops duplicates.
		Matcher m = Pattern.compile("(?m)^\\d+ \\S*?([^/ ]+) \"").matcher(out);
		while (m.find())
			names.add(m.group(1));
		return String.join(" ", names);
	}

	@Test
	public void commandLinePrintsPlainText() throws Exception {
		File dir = tmp.getRoot();
		index(dir);
		// A fresh JVM starts in the temporary folder, with target/classes made absolute first; the
		// index there carries the name index.swish-e that index() gives it.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/classes").getAbsolutePath(), "vallelin.SearchApplet", "cinnamon")
				.directory(dir).redirectErrorStream(true).start();
		InputStream in = p.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The output is read to its end before waitFor, so the child never blocks on a full pipe.
		for (int c; (c = in.read()) != -1; )
			out.write(c);
		assertEquals(0, p.waitFor());
		String text = out.toString("ISO-8859-1");
		assertTrue(text, text.startsWith("# SWISH format 1.3\n# Stemming Applied: 0\n# Number of hits: 2\n"));
		File apple = new File(dir, "apple.html");
		assertTrue(text, text.contains("1000 " + apple.getPath() + " \"Apple Pie\" " + apple.length() + "\n"));
		assertEquals("apple.html cherry.htm", hits(text));
	}

	@Test
	public void libraryOnFileAndNameLimitsHitsAndStructure() throws Exception {
		File idx = index(tmp.getRoot());
		// A limit of 1 cuts the printed hit lines to one, while the header still counts both hits.
		String out = Search.search("cinnamon", 1, -1, idx);
		assertTrue(out, out.contains("# Number of hits: 2\n"));
		assertEquals(1, hits(out).split(" ").length);
		// apple stands in apple.html's title, but only in cherry.htm's body.
		assertEquals("apple.html", hits(Search.search("apple", -1, Consts.IN_TITLE, idx.getPath())));
		assertEquals("cherry.htm", hits(Search.search("apple", -1, Consts.IN_BODY, idx.getPath())));

		// Offsets fields of 15 digits, each ended by a space, read as the full ones.
		RandomAccessFile f = new RandomAccessFile(idx, "rw");
		f.readLine();
		f.readLine();
		long at = f.getFilePointer();
		byte[] offs = new byte[135 * 16];
		f.readFully(offs);
		for (int i = 0; i < offs.length; i += 16) {
			System.arraycopy(offs, i + 1, offs, i, 15);
			offs[i + 15] = ' ';
		}
		f.seek(at);
		f.write(offs);
		f.close();
		assertEquals("apple.html cherry.htm", hits(Search.search("cinnamon", -1, -1, idx)));
	}

	@Test
	public void urlIndexGivesHtmlWithPreviews() throws Exception {
		File dir = tmp.getRoot();
		// A fourth document makes the index span two 64 KiB chunks of UReader.
		StringBuilder big = new StringBuilder();
		for (int i = 0; i < 6000; i++)
			big.append("word" + i + " ");
		File bigfile = new File(dir, "big.txt");
		write(bigfile, big.toString());
		File idx = index(dir, bigfile.getPath());
		assertTrue(idx.length() > UReader.CHUNKSIZE && idx.length() < 2 * UReader.CHUNKSIZE);
		// Spaces before the meta names line's newline make the index exactly two chunks long.
		RandomAccessFile f = new RandomAccessFile(idx, "rw");
		// The last byte, the final newline, is overwritten first; a newline is written again as
		// byte 2*CHUNKSIZE-1.
		f.seek(f.length() - 1);
		while (f.getFilePointer() < 2 * UReader.CHUNKSIZE - 1)
			f.write(' ');
		f.write('\n');
		f.close();
		URL base = dir.toURI().toURL();
		// word5999 is only in big.txt and cinnamon is in two other documents, so 'or' gives three
		// hits.
		String html = Search.search("word5999 or cinnamon", -1, -1, idx.toURI().toURL(), base);
		assertTrue(html, html.startsWith("<body><h2>3 hits for \"word5999 or cinnamon\".</h2>"));
		assertTrue(html, html.contains("<a href=\"" + new File(dir, "apple.html").getPath()
				+ "\"><strong>Apple Pie</strong></a> <small>(" + new File(dir, "apple.html").length()
				+ " Bytes)</small> <img src=star5.gif"));
		assertTrue(html, html.contains("<small>Apple Pie  Apples and cinnamon make a pie."));
		// By integer division the larger file's size is shown in whole kBytes, while apple.html's
		// is shown in Bytes.
		assertTrue(html, html.contains("<small>(" + bigfile.length() / 1024 + " kByte)</small>"));

		IndexFile inf = Search.loadindex(idx.toURI().toURL());
		// With a null base the answer is plain text, which hits can parse.
		assertEquals("big.txt", hits(Search.search("word12", -1, -1, inf, null)));
		html = Search.search("cherry", -1, -1, inf, base);
		assertTrue(html, html.contains("1 hits") && html.contains("Cherry tarts with cinnamon"));

		// A server that declares no length.
		URL nolength = new URL(null, "nolength:index", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new URLConnection(u) {
					public void connect() {
					}

					public InputStream getInputStream() throws IOException {
						return new FileInputStream(idx);
					}
				};
			}
		});
		assertEquals("big.txt", hits(Search.search("word12", -1, -1, Search.loadindex(nolength), null)));
	}

	@Test
	public void queryRules() throws Exception {
		File idx = index(tmp.getRoot(), "-i", "with,the");
		assertEquals("apple.html cherry.htm", hits(Search.search("cinnamon apple", -1, -1, idx)));
		assertEquals("apple.html banana.txt cherry.htm", hits(Search.search("Apple OR banana", -1, -1, idx)));
		assertEquals("banana.txt", hits(Search.search("not cinnamon", -1, -1, idx)));
		// No index word starts with z.
		assertEquals("apple.html banana.txt cherry.htm", hits(Search.search("not zzz", -1, -1, idx)));
		assertEquals("apple.html cherry.htm", hits(Search.search("apple not zzz", -1, -1, idx)));
		// pie is only in apple.html and tart only in cherry.htm's title, so no document holds
		// both; without stemming, tarts is a different word.
		assertEquals("", hits(Search.search("pie and tart", -1, -1, idx)));
		assertEquals("apple.html", hits(Search.search("(pie or tarts) and apples", -1, -1, idx)));
		assertEquals("apple.html cherry.htm", hits(Search.search("ap* and cinnamon", -1, -1, idx)));
		assertEquals("apple.html", hits(Search.search("author=smith", -1, -1, idx)));
		assertEquals("apple.html", hits(Search.search("author=smith and cinnamon", -1, -1, idx)));
		assertEquals("apple.html cherry.htm", hits(Search.search("author=(smith or jones)", -1, -1, idx)));
		// "with" is a stop word: dropped from a query, an error alone.
		assertEquals("banana.txt", hits(Search.search("bread with", -1, -1, idx)));
		assertTrue(Search.search("with the", -1, -1, idx).endsWith("err: search words too common or empty\n"));

		// A meta name that is also a property carries a suffix: author"2.
		RandomAccessFile f = new RandomAccessFile(idx, "rw");
		// The index ends 'author \n'; writing from the space replaces it and adds two bytes.
		f.seek(f.length() - 2);
		f.write("\"2 \n".getBytes("ISO-8859-1"));
		f.close();
		assertEquals("cherry.htm", hits(Search.search("author=jones", -1, -1, idx)));

		idx = index(tmp.getRoot(), "-s");
		// With -s both 'cherries' and 'cherry' stem to 'cherri' (ies->i in 1a, y->i in 1c), so the
		// query finds cherry.htm.
		String out = Search.search("cherries", -1, -1, idx);
		assertTrue(out, out.startsWith("# SWISH format 1.3\n# Stemming Applied: 1\n"));
		assertEquals("cherry.htm", hits(out));
	}

	@Test
	public void notPast127Files() throws Exception {
		File dir = tmp.getRoot();
		// File numbers skip 128: the 128th file is number 129, the 130th 131.
		String[] args = new String[132];
		args[0] = "-f";
		args[1] = new File(dir, "index.swish-e").getPath();
		for (int i = 1; i <= 130; i++) {
			args[i + 1] = new File(dir, "f" + i).getPath();
			// Files 1 and 129 hold rare; f129 is args[130] and gets file number 130.
			write(new File(args[i + 1]), i == 1 || i == 129 ? "common rare" : "common");
		}
		Indexer.main(args);
		assertTrue(Search.search("not common", -1, -1, args[1]).endsWith("err: no hits\n"));
		String out = Search.search("common and not rare", -1, -1, args[1]);
		assertTrue(out, out.contains("# Number of hits: 128\n") && out.contains(" " + args[129] + " "));
		// args[129] is f128 and args[131] is f130; neither holds rare, while f129 does.
		assertTrue(out, out.contains(" " + args[131] + " ") && !out.contains(" " + args[130] + " "));
	}

	@Test
	public void errorAnswers() throws Exception {
		File dir = tmp.getRoot();
		File idx = index(dir);
		assertEquals("err: index file unreadable\n", Search.search("apple", -1, -1, new File(dir, "none")));
		File text = new File(dir, "banana.txt");
		assertEquals("err: index file corrupt\n", Search.search("apple", -1, -1, text));
		assertEquals("<body><h2>Error: index file corrupt.</h2></body>",
				Search.search("apple", -1, -1, text.toURI().toURL(), dir.toURI().toURL()));
		assertEquals("err: no index file\n", Search.search("apple", -1, -1, (IndexFile) null, null));
		assertTrue(Search.search("xyz", -1, -1, idx).endsWith("err: no hits\n"));
		assertEquals("<body><h2>Error: no hits.</h2></body>",
				Search.search("xyz", -1, -1, idx.toURI().toURL(), dir.toURI().toURL()));
	}
}
