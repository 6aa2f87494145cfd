/*
 * Stand-in for the SWISH-E 1.3 indexer, which cannot be had here: a small
 * working replacement that writes an index file in the format IndexFile
 * reads, from the documents given.
 *
 * java vallelin.Indexer [-s] [-i stopword,stopword...] [-f indexfile] document...
 */
package vallelin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

class Indexer {
    boolean stem = false;
    StopHash stop = new StopHash();
    // Each word with its encoded entries.
    Hashtable words = new Hashtable();
    // Meta names with their numbers, in order.
    Vector metanames = new Vector();
    Hashtable metas = new Hashtable();
    int nextmeta = 2;
    // The file list lines.
    Vector files = new Vector();
    // "word meta" of the current document with its count and structure.
    Hashtable occ;

    public static void main (String[] argv) throws IOException
    {
	Indexer ix = new Indexer();
	String out = "index.swish-e";
	int i = 0;

	for (; i < argv.length && argv[i].startsWith ("-"); i++) {
	    if (argv[i].equals ("-s"))
		ix.stem = true;
	    else if (argv[i].equals ("-f"))
		out = argv[++i];
	    else if (argv[i].equals ("-i")) {
		StringTokenizer sw = new StringTokenizer (argv[++i], ",");
		while (sw.hasMoreTokens())
		    ix.stop.addstopword (IndexFile.toLowerCase (sw.nextToken()));
	    }
	}
	// Each argument is read as one file, so a directory makes FileInputStream fail, whereas
	// SWISH-E walks the directories it is given.
	for (; i < argv.length; i++)
	    ix.index (argv[i]);
	ix.write (out);
    }

    void index (String path) throws IOException
    {
	File f = new File (path);
	byte[] b = new byte[(int)f.length()];
	FileInputStream in = new FileInputStream (f);
	for (int n = 0; n < b.length; )
	    n += in.read (b, n, b.length - n);
	in.close();
	String doc = new String (b, "ISO-8859-1");
	String lower = IndexFile.toLowerCase (path);
	String title = null;
	occ = new Hashtable();

	if (!lower.endsWith (".html") && !lower.endsWith (".htm"))
	    words (doc, 1, Consts.IN_FILE);
	else {
	    StringBuffer text = new StringBuffer();
	    boolean intitle = false;
	    for (int i = 0; i < doc.length(); ) {
		if (doc.charAt(i) != '<') {
		    text.append (doc.charAt(i++));
		    continue;
		}
		String end = doc.startsWith ("<!--", i) ? "-->" : ">";
		int e = doc.indexOf (end, i);
		e = (e < 0) ? doc.length() : e + end.length();
		String tag = doc.substring (i, e);
		String ltag = IndexFile.toLowerCase (tag);
		if (intitle && title == null)
		    title = text.toString().trim();
		words (text.toString(), 1, Consts.IN_FILE |
		       (intitle ? Consts.IN_TITLE | Consts.IN_HEAD : Consts.IN_BODY));
		text.setLength (0);
		if (ltag.startsWith ("<title"))
		    intitle = true;
		else if (ltag.startsWith ("</title"))
		    intitle = false;
		else if (ltag.startsWith ("<meta")) {
		    String name = attr (ltag, tag, "name"), content = attr (ltag, tag, "content");
		    if (name != null && content != null)
			words (content, metanum (IndexFile.toLowerCase (name)),
			       Consts.IN_FILE | Consts.IN_HEAD);
		}
		i = e;
	    }
	    words (text.toString(), 1, Consts.IN_FILE | Consts.IN_BODY);
	}
	if (title == null)
	    title = f.getName();
	// File numbers skip multiples of 128.
	int filenum = files.size() + 1 + files.size() / 127;
	files.addElement (path+" \""+title+"\" "+b.length+"\n");
	for (Enumeration en = occ.keys(); en.hasMoreElements(); ) {
	    String key = (String)en.nextElement();
	    int[] o = (int[])occ.get (key);
	    int sp = key.indexOf (' ');
	    String w = key.substring (0, sp);
	    ByteArrayOutputStream e = (ByteArrayOutputStream)words.get (w);
	    if (e == null)
		words.put (w, e = new ByteArrayOutputStream());
	    putnum (e, filenum);
	    putnum (e, (o[0] % 128 == 0) ? o[0] + 1 : o[0]);
	    putnum (e, o[1]);
	    putnum (e, Integer.parseInt (key.substring (sp + 1)));
	}
    }

    // The value of attribute name="..." in a tag, found in its lower case form.
    static String attr (String ltag, String tag, String name)
    {
	int i = ltag.indexOf (name+"=\"");
	if (i < 0)
	    return null;
	i += name.length() + 2;
	int e = tag.indexOf ('"', i);
	return tag.substring (i, (e < 0) ? tag.length() : e);
    }

    int metanum (String name)
    {
	Integer n = (Integer)metas.get (name);
	if (n == null) {
	    metas.put (name, n = new Integer (nextmeta++));
	    metanames.addElement (name);
	    if (nextmeta % 128 == 0)
		nextmeta++;
	}
	return n.intValue();
    }

    // Counts each word of text, a run of letters and digits, under meta with the bits.
    void words (String text, int meta, int bits)
    {
	StringBuffer w = new StringBuffer();

	for (int i = 0; i <= text.length(); i++) {
	    char c = (i < text.length()) ? text.charAt(i) : ' ';
	    if (Character.isLetterOrDigit (c)) {
		w.append (IndexFile.toLowerCase (c));
		continue;
	    }
	    String s = w.toString();
	    w.setLength (0);
	    if (s.length() == 0 || stop.isstopword (s))
		continue;
	    if (stem)
		s = Stemmer.stem (s);
	    int[] o = (int[])occ.get (s+" "+meta);
	    if (o == null)
		occ.put (s+" "+meta, o = new int[2]);
	    o[0]++;
	    o[1] |= bits;
	}
    }

    // Seven bits a byte, most significant first, the high bit set on all
    // but the last, then a filler byte that the reader skips.
    static void putnum (ByteArrayOutputStream out, int n)
    {
	int shift = 0;
	while ((n >> (shift + 7)) != 0)
	    shift += 7;
	for (; shift > 0; shift -= 7)
	    out.write (0x80 | ((n >> shift) & 0x7f));
	out.write (n & 0x7f);
	out.write (0x80);
    }

    static void put (ByteArrayOutputStream out, String s) throws IOException
    {
	out.write (s.getBytes ("ISO-8859-1"));
    }

    static String pad (int n)
    {
	String s = "0000000000000000" + n;
	return s.substring (s.length() - Consts.MAXLONGLEN);
    }

    void write (String name) throws IOException
    {
	ByteArrayOutputStream body = new ByteArrayOutputStream();
	String head = IndexFile.ifheader+"\n"+IndexFile.stheader+(stem ? 1 : 0)+"\n";
	int base = head.length() + Consts.MAXCHARS * Consts.MAXLONGLEN + 1;
	int[] offsets = new int[Consts.MAXCHARS];
	String[] sorted = new String[words.size()];
	int i = 0;

	for (Enumeration en = words.keys(); en.hasMoreElements(); )
	    sorted[i++] = (String)en.nextElement();
	Arrays.sort (sorted);
	for (i = 0; i < sorted.length; i++) {
	    int k = IndexFile.indexchars.indexOf (sorted[i].charAt(0));
	    if (k >= 0 && offsets[k] == 0)
		offsets[k] = base + body.size();
	    put (body, sorted[i]+":");
	    ((ByteArrayOutputStream)words.get (sorted[i])).writeTo (body);
	    body.write (0);
	}
	offsets[Consts.STOPWORDPOS] = base + body.size();
	for (Enumeration en = stop.keys(); en.hasMoreElements(); )
	    put (body, en.nextElement()+" ");
	put (body, "\n");
	offsets[Consts.FILELISTPOS] = base + body.size();
	StringBuffer fileoffsets = new StringBuffer();
	for (i = 0; i < files.size(); i++) {
	    fileoffsets.append (pad (base + body.size()));
	    put (body, (String)files.elementAt(i));
	}
	offsets[Consts.FILEOFFSETPOS] = base + body.size();
	put (body, fileoffsets+"\n");
	offsets[Consts.METANAMEPOS] = base + body.size();
	for (i = 0; i < metanames.size(); i++)
	    put (body, metanames.elementAt(i)+" ");
	put (body, "\n");

	FileOutputStream out = new FileOutputStream (name);
	StringBuffer s = new StringBuffer (head);
	for (i = 0; i < Consts.MAXCHARS; i++)
	    s.append (pad (offsets[i]));
	out.write ((s+"\n").getBytes ("ISO-8859-1"));
	body.writeTo (out);
	out.close();
    }
}
