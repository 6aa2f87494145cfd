package vallelin;

import java.util.Hashtable;

// This class is used when performing the NOT operation.  It just
// represents which integers are in a set and which aren't.
// This class uses the Java Hashtable class to accomplish those goals.
class Mark extends Hashtable {
    // Return true if the filenumber has been marked.

    boolean ismarked(int f) {
	// A number counts as marked once marknum has been called for it.
	return containsKey(new Integer(f));
    }

    // Record that the number has been marked.

    void marknum(int f) {
	Integer i=new Integer(f);
	// The value is never read. Only the presence of the key matters.
	put(i, i);
    }
}
