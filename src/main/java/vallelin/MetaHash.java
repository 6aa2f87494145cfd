package vallelin;

import java.util.Hashtable;

// We need to associate meta names with their appropriate meta values.
// This class does that.
class MetaHash extends Hashtable {
    // Add an association.

    void addmeta(String type, int metaval) {
	// A repeated name replaces the earlier number.
	put(type, new Integer(metaval));
    }

    // Get a number corresponding to a meta type.
    int getmeta(String type) {
	// Unknown types get the default value 1.
	Integer i = (Integer) get(type);
	if (i == null)
	    return 1;
	return i.intValue();
    }
}
