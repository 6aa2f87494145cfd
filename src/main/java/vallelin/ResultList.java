package vallelin;

import java.util.Enumeration;
import java.util.Hashtable;

// A class to represent a ResultList, and to manipulate lists of ResultList's.
class ResultList {
    Result first, last;

    // Construct an empty result list.

    ResultList() {
	first=last=null;
    }

    // Add a Result to a resultlist.

    void add(int filenum, int rank, int structure) {
	Result r=new Result(filenum, rank, structure);
	// Append at the end of the list.
	if (last==null)
	    first=r;
	else
	    last.next=r;
	last=r;
    }

    // AND's two resultlists together.  Files are matched based on filenumber
    // only; the rank is a weighted average of both ranks.
    static ResultList andresultlists(ResultList l1, ResultList l2, int num) {
	ResultList rv=new ResultList();
	// A null input gives an empty list, never null.
	if (l1==null || l2==null) return rv;
	if (num<1) num=1;
	// Compares every pair, so a file listed twice on either side yields several results.
	for (Result r1=l1.first; r1!=null; r1=r1.next)
	    for (Result r2=l2.first; r2!=null; r2=r2.next) {
		if (r1.filenum==r2.filenum) {
		    // Weights l1 num to l2's 1. E.g. ranks 100 and 40 with num 2 give (200+40)/3 = 80.
		    int rank=(r1.rank*num+r2.rank)/(num+1);
		    // Keeps only the location flags that both results share.
		    rv.add(r1.filenum, rank, r1.structure & r2.structure);
		}
	    }
	return rv;
    }

    // Returns true if this result list is empty.
    boolean empty() { return first==null; }

    // Checks to see if a result on the OR list has already been added, and
    // adds it if not; otherwise its rank and structure are merged in.
    static void mergeResult(int filenum, int rank, int structure, Hashtable h) {
	Integer j=new Integer(filenum);
	Result r=(Result) h.get(j);
	if (r==null) {
	    h.put(j, new Result(filenum, rank, structure));
	    return;
	}
	// A file on both lists gets its ranks summed and its flags combined.
	r.rank+=rank;
	r.structure|=structure;
    }

    // Returns a resultlist constructed by doing a NOT operation on the given
    // result list, over the files 1 to maxfiles by their external numbers.
    static ResultList notresultlist(ResultList l, int maxfiles) {
	ResultList l2=new ResultList();
	// NOT of a null list is all files.
	if (l==null)
	    l=new ResultList();

	Mark fmarks=new Mark();
	// Mark all files present in the present resultlist.

	for (Result r=l.first; r!=null; r=r.next)
	    fmarks.marknum(r.filenum);

	// For all file references, add in files which were not in l.  The i-th
	// file's external number skips the multiples of 128.
	for (int i=1; i<=maxfiles; i++)
	    if (!fmarks.ismarked(i+(i-1)/127))
		l2.add(i+(i-1)/127, 1000, Consts.IN_ALL);
	return l2;
    }

    // OR's two resultlists together.  Files are matched based on filenumber
    // only (no other information is potentially compared).
    static ResultList orresultlists(ResultList l1, ResultList l2) {
	// A null side returns the other list itself, not a copy.
	if (l1==null) return l2;
	if (l2==null) return l1;

	Hashtable h=new Hashtable();

	for (Result r1=l1.first; r1!=null; r1=r1.next)
	    mergeResult(r1.filenum, r1.rank, r1.structure, h);

	for (Result r2=l2.first; r2!=null; r2=r2.next)
	    mergeResult(r2.filenum, r2.rank, r2.structure, h);

	ResultList l3=new ResultList();
	// Hashtable order is unspecified, so the result is not ordered by file number.
	for (Enumeration e=h.elements(); e.hasMoreElements(); ) {
	    Result r=(Result) e.nextElement();
	    l3.add(r.filenum, r.rank, r.structure);
	}

	return l3;
    }
}
