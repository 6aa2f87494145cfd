/*
 * Fetches the document at previewurl, resolved against docurl, and turns at most 2000 of its bytes
 * into plain preview text. Tags, comments and &...; entities are dropped, double quotes get a
 * backslash, and line breaks become spaces. The output is cut to 320 characters. An unknown length
 * or any exception gives null.
 */
package vallelin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

// A class to provide preview text for URLs.
class Preview {
    static String preview(URL docurl, String previewurl) {
	URLConnection con;
	InputStream in=null;
	byte b[];
	try {
	    con=(new URL(docurl, previewurl)).openConnection();
	    int len=con.getContentLength();
	    if (len<=0)
		return null;
	    if (len>2000)
		len=2000;
	    b=new byte[len];
	    int i=0;
	    int amt;
	    in=con.getInputStream();
	    while (i!=len && (amt=in.read(b, i, len-i))!=-1)
		i+=amt;
	    // Fewer than len bytes means the stream ended early, so no preview is given.
	    if (i!=len)
		return null;

	    // Now strip HTML from the file.
	    int j=b.length;
	    StringBuffer s=new StringBuffer();
	    char c1;
	    for (i=0; i<j; i++) {
		char c=(char)(b[i]&0xff);
		if (c=='<') {
		    // Handle comments.
		    i++;
		    if (i<j-2) {
			c=(char)(b[i]&0xff);
			c1=(char)(b[i+1]&0xff);
			char c2=(char)(b[i+2]&0xff);
			// Inside <!-- the loop waits for two dashes followed by >, so a lone dash does not end
			// the comment.
			if (c=='!' && c1=='-' && c2=='-') {
			    // Skip to end of comment.
			    i+=2;
			    int dashes=0;
			    for (; i<j; i++) {
				c=(char)(b[i]&0xff);
				if (dashes<2 && c=='-') {
				    dashes++;
				    continue;
				}
				if (dashes>=2 && c=='>')
				    break;
				dashes=0;
			    }
			}
		    }
		    while (i<j && (char)(b[i]&0xff)!='>')
			i++;
		    while (i<j && (char)(b[i]&0xff)=='>')
			i++;
		    // Steps back one byte because the for loop's i++ would otherwise skip the first
		    // character after the tag.
		    i--;
		    continue;
		}
		else if (c=='&') {
		    // Handle special characters encoded in the form
		    // &...;
		    i++;
		    // This stops on the semicolon, and the loop's i++ then skips it, so the entity is
		    // dropped whole.
		    while (i<j && (char)(b[i]&0xff)!=';')
			i++;
		    continue;
		}
		if (c=='\"')
		    s.append("\\\"");
		else if (c=='\n' || c=='\r')
		    s.append(" ");
		else  {
		    s.append(c);
		}
	    }
	    String s2=s.toString();
	    if (s2.length()>320)
		s2=s2.substring(0, 320);
	    return s2;
	} catch (Exception e) { return null; }
	finally {
	    try { if (in!=null) in.close(); } catch (IOException e) {}
	}
    }
}
