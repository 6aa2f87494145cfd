/*
 * Loads an entire URL resource into memory as 64 KiB GZBuf chunks and serves random-access reads
 * from them through the Reader methods. The constructor fills the chunks in order and calls
 * collapse on each full chunk after the first. read and seek keep the chunk at pos expanded.
 * Whenever pos moves into another chunk, they collapse the old chunk and expand the new one.
 */
package vallelin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

class UReader implements Reader {
  UReader(URL url) throws MalformedURLException, IOException {
    URLConnection u = url.openConnection();
    InputStream in = u.getInputStream();
    total = u.getContentLength();
    // Without a declared length the whole resource is read first to learn it.
    if (total < 0) {
      ByteArrayOutputStream all = new ByteArrayOutputStream();
      byte[] b = new byte[CHUNKSIZE];
      for (int n; (n = in.read(b)) != -1; )
	all.write(b, 0, n);
      in.close();
      in = new ByteArrayInputStream(all.toByteArray());
      total = all.size();
    }
    // Rounds up, so a 150000-byte resource gets three chunks holding 65536, 65536 and 18928 bytes;
    // an empty resource gets none and the loop below is skipped.
    gzbufs = new GZBuf[(total + CHUNKSIZE - 1)/CHUNKSIZE];
    int read = 0;
    while (read != total) {
      int tocopy;
      tocopy = total - read;
      if (tocopy > CHUNKSIZE)
	tocopy = CHUNKSIZE;
      int cur_chunk = read/CHUNKSIZE;
      if (gzbufs[cur_chunk] == null)
	gzbufs[cur_chunk] = new GZBuf(tocopy);
      int offset = read - (cur_chunk * CHUNKSIZE);
      // Asks only for the rest of the current chunk, since one read may return fewer bytes and the
      // loop then resumes at the right offset.
      int read_try = gzbufs[cur_chunk].buffer.length - offset;
      int result = 
	in.read(gzbufs[cur_chunk].buffer,
				offset,
				read_try);
      if (result == -1) {
	in.close();
	throw new IOException("premature eof at " + read);
      }
      read += result;
      if ((cur_chunk != 0) &&
	  (read == (cur_chunk * CHUNKSIZE) +
	   gzbufs[cur_chunk].buffer.length))
	gzbufs[cur_chunk].collapse();
    }
    in.close();
  }
	
  static final int CHUNKSIZE = 65536;
  GZBuf gzbufs[] = null;
  int total;
  long pos = 0;
	
  public int read(byte[] buf) throws IOException {
    int written = 0;
    int maxread = buf.length;
    // Returns 0 rather than -1 once pos reaches total.
    while (pos < total && written < maxread) {
      int cur_chunk = (int)pos / CHUNKSIZE;
      int offset = (int)pos - (cur_chunk * CHUNKSIZE);
      gzbufs[cur_chunk].expand();
      int to_copy = maxread - written;
      if ((gzbufs[cur_chunk].buffer.length - offset) < to_copy)
	to_copy = gzbufs[cur_chunk].buffer.length - offset;
      System.arraycopy(gzbufs[cur_chunk].buffer, offset,
		       buf, written,
		       to_copy);
      pos += to_copy;
      written += to_copy;
      int result_chunk = (int)pos / CHUNKSIZE;
      // At the end of the data the last chunk stays expanded, which seek relies on.
      if (result_chunk != cur_chunk && pos < total) {
	gzbufs[cur_chunk].collapse();
	gzbufs[result_chunk].expand();
      }
    }
    return written;
  }

  public void seek(long where) throws IOException {
    if (where < 0 || where >= total)
      throw new IOException();
    // At the end of an index of n chunks pos / CHUNKSIZE is n; the last chunk is the one in use.
    int oldchunk = (int)Math.min(pos, total - 1) / CHUNKSIZE;
    int newchunk = (int)where / CHUNKSIZE;
    if (newchunk != oldchunk) {
      gzbufs[oldchunk].collapse();
      gzbufs[newchunk].expand();
    }
    pos = where;
  }

  public long tell() {
    return pos;
  }
}
