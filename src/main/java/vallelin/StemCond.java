/*
 * Predicate over a word and its Integer kinds array.
 */
package vallelin;

interface StemCond {
  boolean cond(String word, Integer[] kinds);
}
