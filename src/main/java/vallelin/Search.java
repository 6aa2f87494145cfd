package vallelin;

import java.io.File;
import java.io.IOException;
import java.net.URL;

/**
 * Class with only static methods. These methods provide a search
 * function implementation. This class is used from the command-line
 * application and the Applet.
 */
public class Search {
	/**
	 * Open and load an index.
	 *
	 * @param indexname URL to read the index from.
	 * @return IndexFile object or null on error.
	 */
	public static IndexFile loadindex (URL indexname)
	{
		// Both failure paths print the exception and return null; the applet keeps that null and
		// the IndexFile search overload reports it as "no index file".
		UReader ur = null;

		try {
			ur = new UReader (indexname);
		} catch (IOException e) {
			System.out.println ("loadindex:"+e);
			return null;
		}
		try {
			return new IndexFile (ur);
		} catch (IOException e) {
			System.out.println ("loadindex:"+e);
			return null;
		}
	}

	/**
	 * Text only search routine.
	 *
	 * @param words query as typed by user.
	 * @param maxhits if not -1: limit hits per page.
	 * @param structure as searched for in swish-e.
	 * @param indexname file to read the index from.
	 * @return String with the search results.
	 */
	public static String search (String words, int maxhits, int structure,
				     File indexname)
	{
		FReader fr = null;
		IndexFile inf = null;

		// An unreadable file and an unparsable index give different "err:" lines, and the query is
		// never run if either step fails.
		try {
			fr = new FReader (indexname);
		} catch (IOException ie) {
			return "err: index file unreadable\n";
		}
		try {
			inf = new IndexFile (fr);
		} catch (IOException e) {
			return "err: index file corrupt\n";
		}
		// A null base URL makes SearchImpl produce plain text rather than HTML, and prefix it with
		// the index header.
		return SearchImpl.search (inf, words, maxhits, structure,
					  null);
	}

	/**
	 * Text only search routine.
	 *
	 * @param words query as typed by user.
	 * @param maxhits if not -1: limit hits per page.
	 * @param structure as searched for in swish-e.
	 * @param indexname file to read the index from.
	 * @return String with the search results.
	 */
	public static String search (String words, int maxhits, int structure,
				     String indexname)
	{
		FReader fr = null;
		IndexFile inf = null;

		try {
			fr = new FReader (indexname);
		} catch (IOException ie) {
			return "err: index file unreadable\n";
		}
		try {
			inf = new IndexFile (fr);
		} catch (IOException e) {
			return "err: index file corrupt\n";
		}
		return SearchImpl.search (inf, words, maxhits, structure,
					  null);
	}

	/**
	 * Search routine that takes a URL to an index file.
	 *
	 * @param words query as typed by user.
	 * @param maxhits if not -1: limit hits per page.
	 * @param structure as searched for in swish-e.
	 * @param indexname URL to read the index from.
	 * @param baseurl base URL for hyperlinks or null to only get plain text.
	 * @return String with the search results.
	 */
	public static String search (String words, int maxhits, int structure,
				     URL indexname, URL baseurl)
	{
		UReader ur;
		IndexFile inf = null;

		try {
			ur = new UReader (indexname);
		} catch (IOException ie) {
			// With a base URL the caller writes the answer into a page, so errors come back as an
			// HTML body too; without one, as a plain "err:" line.
			if (baseurl != null)
				return ("<body><h2>Error: index file "+
					"unreadable.</h2></body>");
			else
				return "err: index file unreadable\n";
		}
		try {
			inf = new IndexFile (ur);
		} catch (IOException e) {
			if (baseurl != null)
				return ("<body><h2>Error: index file "+
					"corrupt.</h2></body>");
			else
				return "err: index file corrupt\n";
		}
		return SearchImpl.search (inf, words, maxhits, structure,
					  baseurl);
	}

	/**
	 * Search routine that takes an IndexFile object.
	 *
	 * @param words query as typed by user.
	 * @param maxhits if not -1: limit hits per page.
	 * @param structure as searched for in swish-e.
	 * @param inf IndexFile object to search in.
	 * @param baseurl base URL for hyperlinks or null to only get plain text.
	 * @return String with the search results.
	 */
	public static String search (String words, int maxhits, int structure,
				     IndexFile inf, URL baseurl)
	{
		/*
		 * Null IndexFile object happens if Applet cold not read
		 * the index file or the index file was corrupt/incompate.
		 */
		if (inf == null) {
			// Same split as the URL overload: an HTML body when a base URL is given, a plain
			// "err:" line otherwise.
			if (baseurl != null)
				return ("<body><h2>Error: no index file."+
					"</h2></body>");
			else
				return "err: no index file\n";
		}
		return SearchImpl.search (inf, words, maxhits, structure,
					  baseurl);
	}
}
