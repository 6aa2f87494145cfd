/*
 * Reduces a lower-case word to its stem by running it through the step tables in a fixed order.
 * stem calls step once per table, step asks match for the single rule that applies, and replace
 * swaps that rule's ending. match decides by the measure from wordSize and, for rules with a
 * condition, by the stem's letter kinds from kinds. Step 1b is run by hand in stem, because its
 * clean-up table may follow only some of its rules.
 */
package vallelin;

/**
 * Porter's suffix-stripping stemmer (1980), the one the index words were
 * stemmed with. Each step is a table of rules: old ending, new ending,
 * minimum measure and condition.
 */
class Stemmer {
    // A word ending in "from" gets "to" instead, when the measure of its stem
    // is above min and cond, if any, holds for that stem.
    static class Rule {
	String from, to;
	/**
	 * match applies a rule only when the stem's measure is greater than min, so -1 lets any stem
	 * pass, 0 needs m of at least 1 and 1 needs at least 2.
	 */
	int min;
	StemCond cond;

	Rule (String from, String to, int min, StemCond cond)
	{
	    this.from = from;
	    this.to = to;
	    this.min = min;
	    this.cond = cond;
	}
    }

    static final StemCond V = new ContainsVowel();

    /**
     * The ss rule changes nothing but is needed: it is longer than s, so it wins for 'caress' and
     * the plain s rule never strips it.
     */
    static final Rule[] step1a = {
	new Rule ("sses", "ss", -1, null), new Rule ("ies", "i", -1, null),
	new Rule ("ss", "ss", -1, null), new Rule ("s", "", -1, null)
    };
    // The clean-up below follows only the second and third rule.
    static final Rule[] step1b = {
	new Rule ("eed", "ee", 0, null), new Rule ("ed", "", -1, V),
	new Rule ("ing", "", -1, V)
    };
    /**
     * The empty ending is present in every word of one letter or more, but match reaches it only
     * when none of the two-letter endings above is present, since the longest ending decides.
     * AddAnE then decides whether an e is added. ll, ss and zz have no rule, so 'falling' keeps
     * 'fall'.
     */
    static final Rule[] step1bclean = {
	new Rule ("at", "ate", -1, null), new Rule ("bl", "ble", -1, null),
	new Rule ("iz", "ize", -1, null), new Rule ("bb", "b", -1, null),
	new Rule ("dd", "d", -1, null), new Rule ("ff", "f", -1, null),
	new Rule ("gg", "g", -1, null), new Rule ("hh", "h", -1, null),
	new Rule ("jj", "j", -1, null), new Rule ("kk", "k", -1, null),
	new Rule ("mm", "m", -1, null), new Rule ("nn", "n", -1, null),
	new Rule ("pp", "p", -1, null), new Rule ("qq", "q", -1, null),
	new Rule ("rr", "r", -1, null), new Rule ("tt", "t", -1, null),
	new Rule ("vv", "v", -1, null), new Rule ("ww", "w", -1, null),
	new Rule ("xx", "x", -1, null), new Rule ("yy", "y", -1, null),
	new Rule ("", "e", -1, new AddAnE())
    };
    static final Rule[] step1c = {
	new Rule ("y", "i", -1, V)
    };
    /**
     * Rules here need m of at least 1 in the stem; only the longest present ending is tried, so
     * 'relational' uses ational->ate on stem 'rel' (m=1) and never tional->tion.
     */
    static final Rule[] step2 = {
	new Rule ("ational", "ate", 0, null), new Rule ("tional", "tion", 0, null),
	new Rule ("enci", "ence", 0, null), new Rule ("anci", "ance", 0, null),
	new Rule ("izer", "ize", 0, null), new Rule ("abli", "able", 0, null),
	new Rule ("alli", "al", 0, null), new Rule ("entli", "ent", 0, null),
	new Rule ("eli", "e", 0, null), new Rule ("ousli", "ous", 0, null),
	new Rule ("ization", "ize", 0, null), new Rule ("ation", "ate", 0, null),
	new Rule ("ator", "ate", 0, null), new Rule ("alism", "al", 0, null),
	new Rule ("iveness", "ive", 0, null), new Rule ("fulness", "ful", 0, null),
	new Rule ("ousness", "ous", 0, null), new Rule ("aliti", "al", 0, null),
	new Rule ("iviti", "ive", 0, null), new Rule ("biliti", "ble", 0, null)
    };
    static final Rule[] step3 = {
	new Rule ("icate", "ic", 0, null), new Rule ("ative", "", 0, null),
	new Rule ("alize", "al", 0, null), new Rule ("iciti", "ic", 0, null),
	new Rule ("ical", "ic", 0, null), new Rule ("ful", "", 0, null),
	new Rule ("ness", "", 0, null)
    };
    /**
     * Rules here need m of at least 2: for 'ration' the tion->t rule tests 'rat' (m=1) and fails,
     * and no shorter ending is tried, so the word stays; 'adoption' tests 'adopt' (m=2) and
     * becomes 'adopt'.
     */
    static final Rule[] step4 = {
	new Rule ("al", "", 1, null), new Rule ("ance", "", 1, null),
	new Rule ("ence", "", 1, null), new Rule ("er", "", 1, null),
	new Rule ("ic", "", 1, null), new Rule ("able", "", 1, null),
	new Rule ("ible", "", 1, null), new Rule ("ant", "", 1, null),
	new Rule ("ement", "", 1, null), new Rule ("ment", "", 1, null),
	new Rule ("ent", "", 1, null), new Rule ("sion", "s", 1, null),
	new Rule ("tion", "t", 1, null), new Rule ("ou", "", 1, null),
	new Rule ("ism", "", 1, null), new Rule ("ate", "", 1, null),
	new Rule ("iti", "", 1, null), new Rule ("ous", "", 1, null),
	new Rule ("ive", "", 1, null), new Rule ("ize", "", 1, null)
    };
    /**
     * Both rules end in e, so match tries them in order: the plain one for m of at least 2, and
     * for 'cease', whose stem 'ceas' has m=1, the second, where RemoveAnE decides.
     */
    static final Rule[] step5a = {
	new Rule ("e", "", 1, null), new Rule ("e", "", -1, new RemoveAnE())
    };
    /**
     * ll->l keeps one l in the tested stem: 'controll' is tested as 'control' (m=2) and loses an
     * l, while 'roll' is tested as 'rol' (m=1) and stays.
     */
    static final Rule[] step5b = {
	new Rule ("ll", "l", 1, null)
    };

    /**
     * Stem a lower case word. A word with a character other than a..z
     * comes back unchanged.
     */
    static String stem (String w)
    {
	for (int i = 0; i < w.length(); i++)
	    if (w.charAt(i) < 'a' || w.charAt(i) > 'z')
		return w;
	w = step (w, step1a);
	Rule r = match (w, step1b);
	if (r != null) {
	    w = replace (w, r);
	    if (r != step1b[0])
		w = step (w, step1bclean);
	}
	// Each step changes at most one ending of the previous result; 'generalizations' goes through
	// 1a, 2, 3 and 4 to 'gener'.
	w = step (w, step1c);
	w = step (w, step2);
	w = step (w, step3);
	w = step (w, step4);
	w = step (w, step5a);
	return step (w, step5b);
    }

    static String step (String w, Rule[] rules)
    {
	Rule r = match (w, rules);
	return (r == null) ? w : replace (w, r);
    }

    static String replace (String w, Rule r)
    {
	return w.substring (0, w.length() - r.from.length()) + r.to;
    }

    /**
     * Find the rule of a step that applies to w, or null. Only the rules
     * with the longest ending that w has (and a stem before it) decide; of
     * those the first whose measure and condition hold applies.
     */
    static Rule match (String w, Rule[] rules)
    {
	int longest = -1;

	for (int i = 0; i < rules.length; i++)
	    if (w.length() > rules[i].from.length() && w.endsWith (rules[i].from)
		&& rules[i].from.length() > longest)
		longest = rules[i].from.length();
	for (int i = 0; i < rules.length; i++) {
	    Rule r = rules[i];
	    if (r.from.length() != longest || !w.endsWith (r.from))
		continue;
	    // A new ending that is the first letter of the old one (tion->t,
	    // ll->l) writes one of Porter's letter conditions: that letter
	    // belongs to the stem that is tested.
	    int keep = (r.to.length() == 1 && r.from.startsWith (r.to)) ? 1 : 0;
	    String s = w.substring (0, w.length() - longest + keep);
	    if (wordSize (s) > r.min && (r.cond == null || r.cond.cond (s, kinds (s))))
		return r;
	}
	return null;
    }

    static boolean isVowel (char c)
    {
	return c == 'a' || c == 'e' || c == 'i' || c == 'o' || c == 'u';
    }

    /**
     * The letters of w as 1 for a vowel and 0 for a consonant: a y is a
     * vowel after a consonant. Conditions get this as their Integer[].
     */
    static Integer[] kinds (String w)
    {
	Integer[] k = new Integer[w.length()];

	for (int i = 0; i < w.length(); i++) {
	    char c = w.charAt(i);
	    // A y at the start or after a vowel counts as a consonant: 'sky' gives 0,0,1 and 'toy'
	    // gives 0,1,0.
	    boolean v = isVowel (c) || (c == 'y' && i > 0 && k[i-1].intValue() == 0);
	    k[i] = new Integer (v ? 1 : 0);
	}
	return k;
    }

    /**
     * The measure m of w: the number of vowel-consonant sequences.
     */
    static int wordSize (String w)
    {
	Integer[] k = kinds (w);
	int m = 0;

	// Counting each vowel followed by a consonant gives m: 'adopt' (1,0,1,0,0) has two such pairs,
	// so m=2; leading consonants and a final vowel add nothing.
	for (int i = 1; i < k.length; i++)
	    if (k[i-1].intValue() == 1 && k[i].intValue() == 0)
		m++;
	return m;
    }

    /**
     * True if w ends consonant-vowel-consonant, the last not w, x or y;
     * k holds the kinds of w's letters.
     */
    static boolean endsWithCVC (String w, Integer[] k)
    {
	// k must be the kinds of this same w; 'hop' gives true, and 'show' gives false because of its
	// final w.
	int n = w.length();
	if (n < 3)
	    return false;
	char c = w.charAt(n-1);
	return k[n-3].intValue() == 0 && k[n-2].intValue() == 1 &&
	    k[n-1].intValue() == 0 && c != 'w' && c != 'x' && c != 'y';
    }
}
