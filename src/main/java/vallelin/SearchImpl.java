package vallelin;

import java.net.URL;

/**
 * Class with only static methods. These methods provide a search
 * function implementation. This class is used from the command-line
 * application and the Applet.
 */
class SearchImpl {
    /**
     * Expand index words with stars to a list of all matches.
     *
     * @param inf IndexFile for search.
     * @param words StrList object, possibly with star words.
     * @return StrList with no more star words.
     */
    static StrList expandstars (IndexFile inf, StrList words)
    {
	// Everything from the first '*' on is dropped, so "comp*ter" acts as the prefix "comp". Each
	// star word becomes "( m1 or m2 ... )"; with no match a placeholder word stands in, so the
	// query keeps its shape.
	StrList res = new StrList();
	int star;
	String w, m;

	// A null list gives null.
	if (words == null)
	    return null;
	for (w = words.first(); w != null; w = words.next()) {
	    star = w.indexOf ("*");
	    if (star >= 0) {
		w = w.substring (0, star);
		boolean first = true;
		m = null;
		do {
		    m = inf.getmatchword (w, first);
		    if (m == null)
			break;
		    if (first)
			res.add ("(");
		    else
			res.add ("or");
		    res.add (m);
		    first = false;
		} while (m != null);
		if (first)
		    res.add ("thisisnotaword");
		else
		    res.add (")");
	    } else
		res.add (w);
	}
	return res;
    }

    /**
     * Fix query according to swish-e rules.
     *
     * @param words StrList with query.
     * @return StrList with "fixed" query.
     */
    static StrList fixnot (StrList words)
    {
	// "not" opens a parenthesis that closes after the next term; par counts nested parentheses so
	// "not ( a b )" becomes "( not ( a b ) )". A word followed by "=" is written as "( word =",
	// and the "=" token is consumed here.
	StrList res = new StrList();
	boolean stepover = false, meta = false;
	String cur;
	int par = 0, metapar = 0;

	cur = words.first();
	while (cur != null) {
	    // mkwlist never makes empty tokens, so charAt(0) is always valid.
	    char c = cur.charAt(0);
	    if (c == '(' && meta)
		par++;
	    else if (c == '(' && stepover)
		metapar++;
	    else if (c == ')' && meta)
		par--;
	    else if (c == ')' && stepover)
		metapar--;
	    String peek = words.succ();

	    if (ismeta(peek)) {
		stepover = true;
		res.add ("(");
		res.add (cur);
		res.add ("=");
		cur = words.next();
		cur = words.next();
		continue;
	    }
	    if (cur.compareTo ("not") == 0) {
		res.add ("(");
		meta = true;
	    } else if (meta && par == 0) { 
		meta = false;
		res.add (cur);
		res.add (")");
		cur = words.next();
		continue;
	    } else if (stepover && metapar == 0) { 
		stepover = false;
		res.add (cur);
		res.add (")");
		cur = words.next();
		continue;
	    }
	    res.add (cur);
	    if (cur.compareTo ("=") == 0) {
		stepover = true;
		res.add ("(");
	    }
	    cur = words.next();
	}
	return res;
    }

    /**
     * Map operator to numeric code. One of:
     * <dl><dd>
     * <code>AND</code> - 1,
     * <code>OR</code> - 2,
     * <code>NOT</code> - 3,
     * 0 - not an operator
     * </dl></dd>
     *
     * @param op operator to map.
     * @return number for operator as listed above.
     */
    static int getrulenum (String op)
    {
	// Only lowercase forms match; query tokens reach here through IndexFile.toLowerCase in
	// mkwlist.
	if (op.compareTo ("and") == 0)
	    return Consts.AND_RULE;
	if (op.compareTo ("or") == 0)
	    return Consts.OR_RULE;
	if (op.compareTo ("not") == 0)
	    return Consts.NOT_RULE;
	return Consts.NO_RULE;
    }

    /**
     * Check whether an operator is binary.
     *
     * @param op operator to check.
     * @return true for binary operators.
     */
    static boolean isbooleanrule (String op)
    {
	int rule = getrulenum (op);

	return rule == Consts.AND_RULE || rule == Consts.OR_RULE;
    }

    /**
     * Check whether string is the "=" operator.
     *
     * @param op operator to check.
     * @return true for "=" operator.
     */
    static boolean ismeta (String op)
    {
	if (op == null)
	    return false;
	return op.compareTo ("=") == 0;
    }

    /**
     * Check whether string is an operator.
     *
     * @param op operator to check.
     * @return true if operator.
     */
    static boolean isrule (String op)
    {
	int rule = getrulenum (op);

	return rule == Consts.AND_RULE || rule == Consts.OR_RULE || rule == Consts.NOT_RULE;
    }

    /**
     * Check whether an operator is unary.
     *
     * @param op operator to check.
     * @return true for unary operators.
     */
    static boolean isunaryrule (String op)
    {
	int rule = getrulenum (op);

	return rule == Consts.NOT_RULE;
    }

    /**
     * Make a logic-word list from a query string.
     *
     * @param words query string.
     * @return StrList with parsed query.
     */
    static StrList mkwlist (String words)
    {
	char c;
	StrList res = new StrList();
	StringBuffer tmp = new StringBuffer();

	for (int i = 0; i < words.length(); i++) {
	    c = words.charAt (i);
	    // Whitespace, parentheses and '=' end a word, and the parentheses become tokens of their
	    // own. For example, "title=foo bar" gives title, =, foo, bar. An '=' with no word text
	    // before it is dropped.
	    if (Character.isSpace (c) || c == '(' || c == ')' || c == '=') {
		if (c == '=') {
		    if (tmp.length() > 0) {
			// "\=" keeps a literal '=' in the word and removes the backslash: "a\=b" gives "a=b".
			if (i > 0 && words.charAt(i-1) == '\\') {
			    tmp.setLength (tmp.length()-1);
			    tmp.append (IndexFile.toLowerCase (c));
			} else {
			    res.add (tmp.toString());
			    tmp.setLength (0);
			    res.add ("=");
			}
		    }
		} else {
		    if (tmp.length() > 0) {
			res.add (tmp.toString());
			tmp.setLength (0);
		    }
		    if (c == '(')
			res.add ("(");
		    else if (c == ')')
			res.add (")");
		}
	    } else
		tmp.append (IndexFile.toLowerCase (c));
	}
	if (tmp.length() > 0)
	    res.add (tmp.toString());
	return res;
    }

    /**
     * Operate with one term on current result list:
     * Depending on rule the new term is added to the
     * current list or is AND-combined or is NOT-added.
     *
     * @param cur current result list.
     * @param rule current rule to apply.
     * @param st search term to apply.
     * @param struct structure mask to apply.
     * @param and multi-word AND depth.
     * @param inf current IndexFile to read search info.
     * @return result list implied by rule.
     */
    static ResultList operate (ResultList cur, int rule, String st,
			       int struct, int and, IndexFile inf)
    {
	// Stemming is applied before the stopword check and the lookup, so both see the stemmed form.
	if (inf.stemming)
	    st = Stemmer.stem (st);
	// A stopword is skipped only under OR.
	if (inf.sh.isstopword (st) && !isrule (st) && rule == Consts.OR_RULE)
	    return cur;
	// An unknown word empties an AND result and leaves an OR result unchanged; under NOT it still
	// goes to the lookup.
	if (!inf.findWord (st)) {
	    if (rule == Consts.AND_RULE)
		return null;
	    else if (rule == Consts.OR_RULE)
		return cur;
	}
	ResultList rl = inf.getfileinfo (st, struct);
	if (rule == Consts.AND_RULE)
	    return ResultList.andresultlists (cur, rl, and);
	else if (rule == Consts.OR_RULE)
	    return ResultList.orresultlists (cur, rl);
	else if (rule == Consts.NOT_RULE)
	    return ResultList.notresultlist (rl, inf.maxfilenum);
	return cur;
    }

    /**
     * Parse one term. For each sub-term call <code>operate</code>
     * to operate on the current result list.
     *
     * @param words StrList with query.
     * @param nested recursion flag.
     * @param struct structure mask to apply.
     * @param inf IndexFile to read search info.
     * @return ResultList from parsing.
     */
    static ResultList parseterm (StrList words, boolean nested, int struct,
				 IndexFile inf)
    {
	// OR_RULE lets the first term seed the empty list. After each term rule is set to NO_RULE,
	// which turns into DEFAULT_RULE (AND) at the top of the loop, so adjacent words are ANDed.
	// and counts consecutive AND terms.
	ResultList cur = null, tmp;
	int rule = Consts.OR_RULE, and = 0, rulestruct = struct;
	String curt;

	while (!words.empty()) {
	    curt = words.first();
	    if (rule == Consts.NO_RULE)
		rule = Consts.DEFAULT_RULE;
	    if (isunaryrule (curt)) {
		words.rest();
		// fixnot puts each "not" at the start of its own group, where cur is still null, so
		// replacing cur here loses nothing.
		cur = ResultList.notresultlist (parseterm (words, true, rulestruct, inf),
					   inf.maxfilenum);
		rule = Consts.NO_RULE;
		continue;
	    } else if (isbooleanrule (curt)) {
		rule = getrulenum (curt);
		words.rest();
		continue;
	    }
	    // Any rule other than AND resets the run of consecutive AND terms.
	    if (rule == Consts.AND_RULE)
		and++;
	    else
		and = 0;
	    if (curt.charAt(0) == '(') {
		words.rest();
		tmp = parseterm (words, false, rulestruct, inf);
		if (rule == Consts.AND_RULE)
		    cur = ResultList.andresultlists (cur, tmp, and);
		else if (rule == Consts.OR_RULE)
		    cur = ResultList.orresultlists (cur, tmp);
		if (!words.empty()) {
		    rule = Consts.NO_RULE;
		    continue;
		}
	    } else if (curt.charAt(0) == ')') {
		words.rest();
		break;
	    } else {
		curt = words.first();
		String peek = words.next();
		if (ismeta (peek)) {
		    // A structure of 1, the value search starts with, means the term after "=" is searched
		    // like a plain word.
		    rulestruct = inf.mh.getmeta (curt);
		    words.rest();
		    words.rest();
		    if (rulestruct != 1) {
			tmp = parseterm (words, true, rulestruct, inf);
			if (rule == Consts.AND_RULE)
			    cur = ResultList.andresultlists (cur, tmp, and);
			else if (rule == Consts.OR_RULE)
			    cur = ResultList.orresultlists (cur, tmp);
			if (!words.empty()) {
			    // After a metaname term, the next term is ANDed and uses the default structure
			    // again.
			    rule = Consts.NO_RULE; rulestruct = 1;
			    continue;
			}
			return cur;
		    }
		}
		cur = operate (cur, rule, words.first(), rulestruct, and, inf);
		words.rest();
		// A nested call handles exactly one term, the operand of a "not" or of a metaname.
		if (nested)
		    break;
		rule = Consts.NO_RULE;
	    }
	}
	return cur;
    }

    /**
     * Text only search routine.
     *
     * @param inf IndexFile to search in.
     * @param words query as typed by user.
     * @param maxhits if not -1: limit hits per page.
     * @param structure as searched for in swish-e.
     * @param baseurl base URL for hyperlinks or null to only get plain text.
     * @return String with the search results.
     */
    static String search (IndexFile inf, String words, int maxhits,
			  int structure, URL baseurl)
    {
	/*
	 * Fix stopwords.
	 */
	StrList res = mkwlist (words);
	// Stopwords are removed up front, but operators are kept even if they are stopwords.
	StrList tmp = new StrList();
	for (String r = res.first(); r != null; r = res.next())
	    if (!inf.sh.isstopword(r) || isrule(r))
		tmp.add (r);
	res = tmp;
	/*
	 * If only stopwords/empty search string: return error.
	 */
	if (res.first() == null) {
	    if (baseurl != null)
		return ("<body><h2>Error: words too common or empty.</h2>"+
			"</body>");
	    else
		return "err: search words too common or empty\n";
	}
	/*
	 * "fixnot" ands "not"-words and expands all stars.
	 */
	res = fixnot (res);
	res = expandstars (inf, res);
	/*
	 * Setup result variables and parse query.
	 */
	SortInfo si = (baseurl == null) ? new SortInfo() : new SortInfo (words, baseurl);
	SortResult sorted = null;
	// Structure 1 is the starting default, before any metaname applies.
	ResultList rlist = parseterm (res, false, 1, inf);
	for (Result one = (rlist == null) ? null : rlist.first; one != null;
	     one = one.next) {
	    // structure is a bitmask; hits sharing no bit with it are skipped.
	    if ((one.structure & structure) == 0)
		continue;
	    // Hits whose file number has no path are dropped.
	    String path = inf.lookupfile (one.filenum);

	    if (path != null)
		sorted = SortResult.addSortResult (sorted, one.rank, si, path);
	}
	/*
	 * Print results to string.
	 */
	StringBuffer out = new StringBuffer();
	// The index header appears only in plain-text output.
	if (baseurl == null)
	    out.append (inf.header);
	if (sorted != null) {
	    SortResult.printResults (sorted, maxhits, si, out);
	} else {
	    // With no hits, HTML output is the error page alone; plain text keeps the header before
	    // the "err:" line.
	    if (baseurl != null)
		return "<body><h2>Error: no hits.</h2></body>";
	    else
		out.append ("err: no hits\n");
	}
	return out.toString();
    }
}
