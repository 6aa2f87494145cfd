package vallelin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/* class GZBuf
 * A GZBuf holds a buffer of a fixed size.  It has two instance variables,
 * buffer and gzbuf.  Exactly one of these will be set to a non-null value. If
 * buffer is non-null, the data is uncompressed.  If gzbuf is non-null, it holds
 * the compressed data.
 */
class GZBuf
{ int size;
  byte buffer[];
  byte gzbuf[];
  GZBuf(int size) { this.size=size; buffer=new byte[size]; gzbuf=null; }

  /**
   * Does nothing if the data is already compressed. On a write failure, buffer stays set and gzbuf
   * is unchanged.
   */
  void collapse() throws IOException
  // Compress buffer.
  { if (buffer==null) return;
    ByteArrayOutputStream out=new ByteArrayOutputStream();
    GZIPOutputStream str;
    try { str=new GZIPOutputStream(out); }
    catch (IOException e) { return; }
    try
    { str.write(buffer, 0, buffer.length);
      str.finish();
    } catch (IOException e) { return; }
    gzbuf=out.toByteArray();
    str.close();
    // buffer is cleared only after gzbuf is set, so exactly one of them stays non-null.
    buffer=null;
  }

  /**
   * Rebuilds exactly size bytes. Does nothing when the data is already uncompressed.
   */
  void expand() throws IOException
  { if (buffer!=null) return;
    // Wrap compressed data in a GZIPInputStream.
    ByteArrayInputStream b=new ByteArrayInputStream(gzbuf);
    GZIPInputStream in=new GZIPInputStream(b);
    buffer=new byte[size];
    // read may return fewer bytes than asked, so keep reading until size bytes are in.
    for (int i=0; i<size; ) i+=in.read(buffer, i, size-i);
    in.close();
    gzbuf=null;
  }

}
