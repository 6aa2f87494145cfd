/*
 * Holds when Stemmer.wordSize(w) is 1 and Stemmer.endsWithCVC(w, kinds) is true.
 */
package vallelin;

class AddAnE implements StemCond {
    public boolean cond(String w, Integer kinds[])
    { return Stemmer.wordSize(w) == 1 && Stemmer.endsWithCVC(w, kinds); }
}
