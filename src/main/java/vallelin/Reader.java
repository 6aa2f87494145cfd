/*
 * Random-access byte source that index reading seeks in and reads.
 */
package vallelin;

import java.io.IOException;

interface Reader {
    long tell();
    void seek(long pos) throws IOException;
    int read(byte b[]) throws IOException;
}
