/*
 * Tests whether a word has a vowel, using Stemmer.isVowel for the first letter and a fixed set
 * after it.
 */
package vallelin;

class ContainsVowel implements StemCond {
    public boolean cond(String w, Integer kinds[]) {
	    if (w.length() == 0)
	        return false;
	    if (Stemmer.isVowel(w.charAt(0)))
	        return true;

	    // After the first letter, y always counts as a vowel.
	    w = w.substring(1);
	    return (w.indexOf('a') >= 0 || w.indexOf('e') >= 0 ||
		    w.indexOf('i') >= 0 || w.indexOf('o') >= 0 ||
		    w.indexOf('u') >= 0 || w.indexOf('y') >= 0);
    }
}
