/*
 * FIFO list of strings with one shared cursor: add appends at the tail, rest drops the head, and
 * first, next and succ walk or peek without removing.
 */
package vallelin;

class StrList {
  StrNode firstN = null;
  StrNode lastN = null;

  void add(String s) {
    StrNode n = new StrNode(s);
    if (lastN == null)
      firstN = n;
    else
      lastN.next = n;
    lastN = n;
  }

  boolean empty() {
    return(firstN == null);
  }
  
  String first() {
    searchN = firstN;
    if (searchN != null)
      return searchN.string;
    else
      return null;
  }

  String next() {
    if (searchN != null) searchN = searchN.next;
    if (searchN != null)
      return searchN.string;
    else
      return null;
  }

  /**
   * Clearing the cursor keeps it off the removed node; lastN is reset on emptying so the next add
   * sets firstN.
   */
  void rest() {
    if (firstN != null)
      firstN = firstN.next;
    else
      lastN = null;
    if (firstN == null)
      lastN = null;
    searchN = null;
  }
  
  StrNode searchN = null;
  
  String succ() {
    if ((searchN == null) || (searchN.next == null))
      return null;
    else
      return searchN.next.string;
  }

}
