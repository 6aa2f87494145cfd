/*
 * Holds sorting and output settings for SortResult; SearchImpl.search builds a plain-text instance
 * when baseurl is null, otherwise an HTML one.
 */
package vallelin;

import java.net.URL;

/**
 * auxiliary class to hold data for sortResult
 */	
class SortInfo
{
	int bigrank;
	int maxhits;
	String words;
	URL base;
	/**
	 * Only the two-argument constructor sets this true.
	 */
	boolean htm;

	SortInfo ()
	{
	    bigrank = 0;
	    maxhits = 0;
		words = null;
		base = null;
		htm = false;
	}
	
	SortInfo (String w, URL b)
	{
	    bigrank = 0;
	    maxhits = 0;
		words = w;
		base = b;
		htm = true;
	}
}
