/*
 * StrList node holding a copy of one string and the next link.
 */
package vallelin;

class StrNode {
  StrNode next;
  String string;

  StrNode(String s) {
    string = new String(s);
    next = null;
  }

}
