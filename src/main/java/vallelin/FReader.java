package vallelin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Read-only random-access file that serves as an index Reader.
 */
class FReader extends RandomAccessFile implements Reader {

    FReader(File f) throws IOException { super(f, "r"); }
    FReader(String name) throws IOException
    { super(name, "r"); }

    // Returns current read position of this file.  Returns zero if an
    // exception occurs, since we can't throw an exception from this method.
    public long tell() {
	// tell cannot throw, so a failed position query reads as offset 0.
	try { return getFilePointer(); }
	catch (Exception e) { return 0; }
    }
}
