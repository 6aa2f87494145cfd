/*
 * Collects ranked search hits in a binary tree and renders them either as an HTML definition list
 * or as plain text lines. addSortResult inserts each hit and records the highest rank in the
 * shared SortInfo. printResults uses that highest rank to scale every rank into 1..1000, writes
 * the header and resets info.maxhits. doprint then walks the tree in order and counts maxhits down
 * as it emits each hit. For HTML, each hit's fileinfo string is split on quotes into link, name
 * and size.
 */
package vallelin;

import java.util.StringTokenizer;

class SortResult {
  String fileinfo;              /* link, name and size, separated by quotes */
  int rank;
  SortResult left,right;

  SortResult(int rank, String fileinfo) {
    this.rank = rank;
    this.fileinfo = new String(fileinfo);
    this.left = this.right = null;
  }

  /**
   * Higher ranks go into the left subtree and equal or lower ones into the right, so an in-order
   * walk yields descending rank and equal ranks keep their insertion order. The possibly new
   * subtree root is returned and must be stored by the caller.
   */
  static SortResult addSortResult(SortResult res,
				  int rank, SortInfo info,
				  String name)
  {
    if (rank > info.bigrank)
      info.bigrank = rank;
    if (res == null)
      return new SortResult(rank, name);
    if (res.rank < rank)
      res.left = addSortResult(res.left, rank, info, name);
    else
      res.right = addSortResult(res.right, rank, info, name);
    return res;
  }

  static int countResults(SortResult res) {
    if (res == null)
      return(0);
    else
      return(countResults(res.right) + countResults(res.left) + 1);
  }

  static void doprint(SortResult res,
		      double scalerank, SortInfo info,
		      StringBuffer buffer)
  {
    if (res == null)
      return;
    doprint(res.left, scalerank, info, buffer);
    // Scales the rank relative to the best hit; with bigrank 50, a rank of 25 becomes 500, which
    // printrank shows as 50.0% with star2.
    int rank = (int)(res.rank * scalerank);
    if (rank >= 999) rank = 1000;
    else if (rank <= 0) rank = 1;
    // A maxhits of zero suppresses output for the rest of the walk, while a negative value is
    // never decremented and so prints every hit.
    if (info.maxhits != 0)
      {
	if (info.htm)
	  {
	    String fi[] = splitfileinfo(res.fileinfo);
	    buffer.append("<dt><a href=\"" + escapeHtml(fi[0]) + "\"><strong>" +
			  escapeHtml(fi[1]) + "</strong></a> <small>(" + printsize(fi[2]) +
			  ")</small> " + printrank(rank) + "\n<dd>");
	    String preview = null;
	    if (info.base != null)
	      preview = Preview.preview(info.base, fi[0]);
	    if (preview != null)
	      buffer.append("<small>" + preview + "</small>\n");
	    buffer.append("<br><br>\n");
	  }
	else
	  buffer.append(rank + " " + res.fileinfo + "\n");
	if (info.maxhits > 0)
	  info.maxhits--;
      }
    doprint(res.right, scalerank, info, buffer);
  }

  static void printResults(SortResult res, int maxhits, SortInfo info,
			   StringBuffer buffer)
  {
    if (res == null)
      {
	if (info.htm)
	  {
	    buffer.append("<body><h2>No hits");
	    if (info.words != null)
	      buffer.append(" for \"" + escapeHtml(info.words) + "\"");
	    buffer.append(".</h2></body>");
	  }
	else
	  buffer.append("err: no results\n");
	return;
      }
    // If no positive rank was recorded the factor stays at 1000, so doprint clamps any positive
    // raw rank to 1000.
    double scalerank = 1000.0;
    if (info.bigrank > 0)
      scalerank = 1000.0 / info.bigrank;
    int count = countResults(res);
    if (info.htm)
      {
	buffer.append("<body><h2>" + count + " hits");
	if (info.words != null)
	  buffer.append(" for \"" + escapeHtml(info.words) + "\"");
	buffer.append(".</h2>\n<dl>");
      }
    else
      buffer.append("# Number of hits: " + count + "\n");
    info.maxhits = maxhits;
    doprint(res, scalerank, info, buffer);
    if (info.htm)
      buffer.append("</dl></body>\n");
  }

  private static String escapeHtml(String s) {
    if (s == null)
      return "";
    StringBuffer out = new StringBuffer(s.length());
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
      case '<': out.append("&lt;"); break;
      case '>': out.append("&gt;"); break;
      case '&': out.append("&amp;"); break;
      case '"': out.append("&quot;"); break;
      case '\'': out.append("&#39;"); break;
      default: out.append(c);
      }
    }
    return out.toString();
  }

  static String printrank(int rank) {
    StringBuffer buffer = new StringBuffer();
    double r = rank / 10.0;
    buffer.append("<img src=");
    if (r >= 95.0)
      buffer.append("star5.gif");
    else if (r >= 80.0)
      buffer.append("star4.gif");
    else if (r >= 60.0)
      buffer.append("star3.gif");
    else if (r >= 30.0)
      buffer.append("star2.gif");
    else
      buffer.append("star1.gif");
    buffer.append(" alt=\"" + r + "%\">");
    return buffer.toString();
  }

  /**
   * Uses integer division, so 1536 gives 1 kByte; a size that does not parse as an integer gives
   * unknown size.
   */
  static String printsize(String size) {
    Integer Size;
    try
      {
	Size = Integer.valueOf(size);
      }
    catch (Exception e) {return "unknown size";}
    
    if (Size.intValue() >= 1024*1024)
      return (Size.intValue()/1024/1024) + " MByte";
    else if (Size.intValue() >= 1024)
      return (Size.intValue()/1024) + " kByte";
    else
      return Size + " Bytes";
  }

  /**
   * Counts tokens in a first pass to size the array, then fills it in a second; adjacent quotes
   * yield no empty token, so a""b gives two fields, each trimmed.
   */
  static String[] splitfileinfo(String s) {
    StringTokenizer st = new StringTokenizer(s, "\"");
    int max = 0;
    while (st.hasMoreTokens()) {
      st.nextToken();
      max++;
    }
    int loop = 0;
    String res[] = new String[max];
    st = new StringTokenizer(s, "\"");
    while (st.hasMoreTokens()) {
      res[loop] = st.nextToken().trim();
      loop++;
    }
    return res;
  }
}
