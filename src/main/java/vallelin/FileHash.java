package vallelin;

import java.util.Hashtable;

// We need to associate numbers of file names with the offsets where they appear
// in the index file.  This class does that.
class FileHash extends Hashtable {
    // Add an association.

    void addfile(int filenum, int fileoff) {
	// A repeated file number replaces the earlier offset.
	put(new Integer(filenum), new Integer(fileoff));
    }

    // Get the offset recorded for a file number, or 0 if there is none.

    int getfileoffset(int filenum) {
	// The key is a file number, as stored by addfile. An unknown number gives 0.
	Integer i = (Integer) get(new Integer(filenum));
	if (i == null)
	    return 0;
	return i.intValue();
    }
}
