/*
 * Stop-word set kept as a hashtable mapping each word to itself.
 */
package vallelin;

import java.util.Hashtable;

class StopHash extends Hashtable {
  void addstopword(String word) {
    put(word, word);
  }

  boolean isstopword(String word) {
    return containsKey(word);
  }
}
