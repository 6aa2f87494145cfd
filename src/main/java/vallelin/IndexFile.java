package vallelin;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

//  A class for working with a swish index file.
class IndexFile {
    // Characters that can start a word in the index file, in the order
    // of their entries in the offsets[] table.
    static String indexchars =
       "abcdefghijklmnopqrstuvwxyz"+
       "\300\301\302\303\304\305\306\307\310\311\312\313\314\315\316"+
       "\317\320\321\322\323\324\325\326\330\214\212" +
       "\331\332\333\334\335\237\336"+
       "\340\341\342\343\344\345" +
       "\346\347\350\351\352\353\354\355\356\357\360\361\362\363\364\365" +
       "\366\370\234\232\337"+
       "\371\372\373\374\375\376\377&#;0123456789_\\|/-+=?!@$%^'\"`~,.<>[]{}";

    /**
     * The first '#' line must start with ifheader for the file to count as valid. A later line
     * starting with stheader carries an integer, and nonzero means stemming.
     */
    static final String ifheader="# SWISH format 1.3";
    static final String stheader="# Stemming Applied: ";

    /**
     * All lookups share rd's single position. Each method either seeks first or continues from
     * where the last read stopped.
     */
    Reader rd;
    // Location of index sections in the file.
    int offsets[];
    // Number of highest-numbered file
    int maxfilenum;
    // Indicates if file was valid index file
    boolean valid;
    // Indicates if file used stemming
    boolean stemming;
    // Hash table associating file numbers with offsets
    // where those files' names started
    FileHash fh;
    StopHash sh;
    MetaHash mh;
    // Hash table associating file numbers with the names of those files
    Hashtable fn;
    String header;

    // Reads the header, section offsets, file list, stop words and meta
    // names from rd.  Throws an IOException if rd is not a valid index file.
    IndexFile(Reader rd) throws IOException {
        this.rd=rd;
        offsets = new int[Consts.MAXCHARS];
        maxfilenum = 0;
        valid=false;
        stemming=false;
        header = new String();
        fh = new FileHash();
	sh=new StopHash();
	mh=new MetaHash();

	fn = new Hashtable();
        // readOffsets must run first, because every later reader seeks to a section position that
        // it fills in.
        readOffsets();
        if (!valid) throw new IOException("invalid index file");
        getIndexFilenum();
        readStopwords();
        readFileOffsets();
        readMetaNames();
    }

    // Given an external file number, return its internal file number.
    int decodefilenum(int ext) {
        // Subtracts one for each multiple of 128 below ext, e.g. 129 gives 128 and 300 gives 298.
        // In getfileinfo a zero byte ends a record, and a multiple of 128 would end in one, so the
        // numbering skips those values.
        int int_file_num = ext;
        int roll_over = 0;

        for(int i=1; i < ext; i++)
        {
            if(i % 128 == 0) {  /* need to roll over */
        	roll_over++;
        	i++;
            }
        }
        int_file_num -= roll_over;
        return(int_file_num);
    }

    /**
     * Returns every word in the section for leader's first character only, or null if there is no
     * section or no word. Only one byte is read per loop.
     */
    String[] dumpWords(String leader) {
	if (!findWord(leader))
	    return null;
	char leadc=leader.charAt(0);

	boolean eof;
	Vector v=new Vector();
	eof=false;
	byte b[]=new byte[1];
	char c;
	StringBuffer s=new StringBuffer();
	while (!eof) {
	    try { eof=!(rd.read(b)==1); }
	    catch (IOException e) { break; }
	    c=(char)(b[0]&0xff);
	    if (c==':') {
		String s2=s.toString();
		if (s2.charAt(0)==leadc)
		    v.addElement(s.toString());
		s.setLength(0);
		// skip ahead until following zero byte.
		while (!eof) {
		    try { eof=!(rd.read(b)==1); }
		    catch (IOException e) { eof=true; break; }
		    if ((char)(b[0]&0xff)=='\000')
			break;
		}
		// The first word with a different initial ends the section.
		if (s2.charAt(0)!=leadc)
		    break;
	    }
	    else s.append(c);
	}

	if (v.size()==0)
	    return null;
	String a[]=new String[v.size()];
	for (int i=0; i<v.size(); i++)
	    a[i]=(String)v.elementAt(i);
	return a;
    }

    // Search for the start of the section in the index file for words
    // starting with the first character of word.  If there is no such
    // section, return false and leave file pointer in undefined location.
    // Otherwise rd will be positioned at the beginning of the section.
    boolean findWord(String word) {
        // Index file is divided into sections according to the index
        // character of names.  The offsets array gives the start of each
        // section.  If offsets[w] is zero, or not before the meta name
        // section, the index file has no section for words with an
        // initial index character of w.
        char c=word.charAt(0);
        for (int i=0; i<indexchars.length(); i++)
            if (c==indexchars.charAt(i)) {
                if (offsets[i]<=0 || offsets[i]>=offsets[Consts.METANAMEPOS])
                    return false;
                try {
                    rd.seek(offsets[i]);
                } catch (IOException e) { return false; }
                return true;
            }
        return false;
    }

    // Read file list to check file indices.  Postcondition: maxfilenum
    // contains index of last file in index file.
    void getIndexFilenum() throws IOException {
        int s, e;
        s = offsets[Consts.FILELISTPOS];
        // e is the byte length of the file list, which ends where the file offset section starts.
        // There is one newline per file name.
        e = offsets[Consts.FILEOFFSETPOS]-s;
        rd.seek(s);
        // Pick up whole file list.
        byte b[]=new byte[e];
        if (rd.read(b)!=e)
            throw new IOException("premature eof");
        for (int i=0; i<e; i++)
            if ((char)(b[i]&0xff)=='\n')
                maxfilenum++;
    }

    /* Get all fileinfo records for word whose fourth value equals f.  This
     * works by doing a linear search for the word from the current position.
     */
    ResultList getfileinfo(String word, int f) {
        ResultList list=new ResultList();
        boolean eoiw = false;
        boolean eof=false;
        byte b[]=new byte[1];
        char c=0;

        // Find the desired word, or a place in the index file where it
        // could be inserted.
        StringBuffer s=new StringBuffer();
        while (!eof) {
            try { eof=!(rd.read(b)==1); }
            catch (IOException e) { eof = true; break; }
            if (eof) break;
            c=(char)(b[0]&0xff);
            if (c==':') {
                // Words sort ascending, so once word sorts before the current entry, it is absent.
                int i=word.compareTo(s.toString());
                if (i==0) break;
                s.setLength(0);
                // Passed the place where the word would be.
                if (i<=0)
                    return list;
                // Skip this word's records up to the following zero byte.
                while (true) {
                    if (eof) break;
                    try { eof=!(rd.read(b)==1); }
                    catch (IOException e) { eof = true; break; }
                    c=(char)(b[0]&0xff);
                    if (c!=0) {
                        if (eof) break;
                        continue;
                    }
                    else break;
                }
            } else s.append(c);
        }
        // If failed to find term...
        if (eof || c==0)
            return list;

        // Records are four numbers: file number, rank, structure, then a value compared with f. A
        // zero number is ignored and does not advance state.
        int state=1;
        int file_num=0, rank=0, struct=0;
        while (true) {
            if (eof || b[0]==0) break;
            int n;
            boolean err;
            // Read long integer.
            n=0;
            while (true) {
                try { err = !(rd.read(b)==1); }
                catch (IOException e) { err = true; break; }
                // A zero byte ends the word's records.
                if (b[0]==0) { eoiw=true; break; }
                // Big-endian base 128: seven bits come from each byte, and a set high bit means
                // more bytes follow. E.g. bytes 0x81 0x05 give 1*128+5 = 133.
                n=n*128 + (b[0]&127);
                if (err) break;
                if ((b[0] & 128)==0) break;
            }
            // Long integer has been read.
            if (eoiw)
                return list;
            if (err)
                break;
            // Process long int 'n'.
            if (n!=0) {
                switch (state++) {
                case 1: file_num=n; break;
                case 2: rank=n; break;
                case 3: struct=n; break;
                case 4: {
                    if (n==f)
                        list.add(file_num, rank, struct);
                    state=1;
                }
                }
            }

            // Read first byte of structure.
            try { eof=!(rd.read(b)==1); }
            catch (IOException e) { break; }
        }
        // A matched word with no record for f returns null. The not-found paths above return an
        // empty list.
        if (!list.empty()) return list;
        else return null;
    }

    /* Get the next word in the index file that starts with word, or null. */
    String getmatchword(String word, boolean find_first) {
        // With find_first false, scanning continues from the current position, so repeated calls
        // walk the section.
        if (find_first && !findWord(word))
	    return null;
	// Reaching the stop word section's offset means no words remain.
	if (rd.tell()==offsets[Consts.STOPWORDPOS])
	    return null;
        boolean eof;
	eof=false;
	byte b[]=new byte[1];
	char c;
	StringBuffer s=new StringBuffer();
	while (!eof && rd.tell()!=offsets[Consts.STOPWORDPOS]) {
	    try { eof=!(rd.read(b)==1); }
	    catch (IOException e) { return null; }
	    if (eof) break;
	    c=(char)(b[0]&0xff);
            if (c==':') {
		while (!eof && rd.tell()!=offsets[Consts.STOPWORDPOS]) {
                    // eat up rest of word
		    try { eof=!(rd.read(b)==1); }
		    catch (IOException e) { eof=true; break; }
		    c=(char)(b[0]&0xff);
		    if (c!=0) {
			if (eof) break;
			continue;
		    }
		    else break;
		}
                // Words are grouped by first character, so a different initial means no later
                // match.
                if (s.charAt(0)!=word.charAt(0)) {
		    // No matching words
		    return null;
		}
		// Prefix match: the entry must start with word.
		if (s.toString().indexOf(word)==0) // found it
		    return s.toString();
		else
		    s.setLength(0);
	    } else s.append(c);
	}
	return null;
    }

    // Given an external file number, return the name of the corresponding file
    // encoded within the index file.
    String lookupfile(int filen) {
        // Offset in the index file where the file's name is stored.
        int pos;
        char c;
        byte b[]=new byte[1];

	// Converts to the internal number, then to the zero-based key used by readFileOffsets. E.g.
	// external 129 becomes key 127.
	filen = decodefilenum(filen) - 1;
        pos=fh.getfileoffset(filen);
        // fn caches names by their offset, so each name is read from the file once.
        String s=(String) fn.get(new Integer(pos));
	if (s==null) {
	    try {
		// We don't have this entry in the cache, so go get it.
		rd.seek(pos);
		StringBuffer s1=new StringBuffer();
		while (rd.read(b)==1) {
		    c=(char)(b[0]&0xff);
		    if (c=='\n')
			break;
		    else s1.append(c);
		}
		s=s1.toString();
		// Add this entry to the cache.
		fn.put(new Integer(pos), s);
	    }
	    catch (IOException e) {
		return null;
	    }
	}
	return s;
    }

    /* Read the offsets of the file names, stored as fixed-width numbers
     * in the file offset section.
     */
    void readFileOffsets() throws IOException {
        int p;
        byte b[]=new byte[1];
        char c;
        rd.seek(offsets[Consts.FILEOFFSETPOS]);
        p=0;

        if (rd.read(b) !=1)
            throw new IOException();
        c=(char)(b[0]&0xff);
        // Entries are keyed 0, 1, 2 in order of appearance. The section ends at a newline.
        while (c!='\n') {
            int offs=0;
            int i=Consts.MAXLONGLEN;
            while (Character.isDigit(c) && i-->0) {
                offs=offs*10+(c-'0');
                if (rd.read(b)!=1)
                    throw new IOException();
                c=(char)(b[0]&0xff);
            }
            fh.addfile(p++, offs);
        }
    }

    /* Read tag names */
    void readMetaNames() throws IOException {
	byte b[]=new byte[1];
        char c;
	int p=2;	// start at 2 since property 0 = "no property"
			// and property 1 is reserved.
	rd.seek(offsets[Consts.METANAMEPOS]);
	StringBuffer s=new StringBuffer();
	while (rd.read(b)==1) {
	    c=(char)(b[0]&0xff);
	    if (c=='\n')
		break;
	    if (!Character.isSpace(c))
		s.append(c);
	    else {
		// A name with a double quote at position i>0 keeps only its first i characters.
		int i=s.toString().indexOf("\"");
		if (i>0)
		    s.setLength(i);
		// Only characters up to 128 are lowercased.
		String s2=toLowerCase(s.toString());
		// A name is recorded only when whitespace follows it.
		mh.addmeta(s2, p++);
		s.setLength(0);
		// Skips multiples of 128 as file numbers do, so 127 is followed by 129.
		if (p%128==0)
		    p++;
	    }
	}
    }

    /* Read the header lines and the positions of sections in index file.
     * Side effects: offsets[] contains positions of sections in index file,
     * valid and stemming are set from the header lines, and header holds
     * the header lines.
     */
    void readOffsets() throws IOException {
	byte b[]=new byte[1];
	boolean eof;
	char c=0;
	int i, j;
	for (i=0; i<Consts.MAXCHARS; i++)
	    offsets[i]=0;
	rd.seek(0L);
	eof=false;
	StringBuffer s=new StringBuffer();
	i=0;
	while (!eof) {
	    eof=!(rd.read(b)==1);
	    c=(char)(b[0]&0xff);
	    // Header lines start with '#'. The first other byte begins the offsets line.
	    if (c=='#') {
		StringBuffer s2=new StringBuffer();
		boolean eol=false;
		int k;
		while (!eol) {
		    s2.append(c);
		    s.append(c);
		    if (!eof) eof=!(rd.read(b)==1);
		    c=(char)(b[0]&0xff);
		    if (eof || c=='\n') eol=true;
		}
		s.append(c);
		// Only the first header line decides validity.
		if (++i==1) {
		    valid = (s2.toString()).startsWith(ifheader);
		}
		else if ((s2.toString()).startsWith(stheader)) {
		    try {
			k=Integer.parseInt(s2.toString().substring(stheader.length()));
			stemming= k!=0;
		    }
		    catch (Exception e) {}
		}
	    }
	    else break;
	}
	// c still holds the first byte after the header, the start of the offsets line, so it must not
	// be read again.
	header = s.toString();
	if (!valid) return;

	// Pick up offsets into index file.
	i = 0;
	while (true) {
	    if (eof || c == '\n') break;
	    // A field ends after MAXLONGLEN digits or at a non-digit. A full-width field ends by
	    // count, so fields can sit back to back.
	    j = Consts.MAXLONGLEN;
	    int offs = 0;
	    while (!eof && Character.isDigit(c) && j-->0) {
		offs=offs*10+(c-'0');
                if (!eof) eof=!(rd.read(b)==1);
                c=(char)(b[0]&0xff);
	    }
	    // The non-digit that ends a shorter field is skipped.
	    if (!eof && !Character.isDigit(c) && c != '\n') {
		eof=!(rd.read(b)==1);
		c=(char)(b[0]&0xff);
	    }
	    offsets[i++]=offs;
	}
    }

    /* Read the table of stop words. */
    void readStopwords() throws IOException {
	char c;

	StringBuffer s=new StringBuffer();
	byte b[]=new byte[1];	// one byte array used for reading files.

	rd.seek(offsets[Consts.STOPWORDPOS]);
	while (true) {
	    if (rd.read(b)!=1)
		break;
	    c=(char)(b[0]&0xff);
	    if (c=='\n')
		break;
	    if (!Character.isSpace(c))
		s.append(c);
	    else {
		// A stop word is recorded only when whitespace follows it.
		sh.addstopword(s.toString());
		s.setLength(0);
	    }
        }
    }

    static char toLowerCase(char c) {
	// Characters above 128, such as accented Latin-1 letters, pass through unchanged.
	if (c<=128)
	    return Character.toLowerCase(c);
	return c;
    }

    static String toLowerCase(String s) {
	StringBuffer s2=new StringBuffer();
	for (int i=0; i<s.length(); i++) {
	    char c=s.charAt(i);
	    if (c<=128)
		s2.append(Character.toLowerCase(s.charAt(i)));
	    else
		s2.append(s.charAt(i));
	}
	return s2.toString();
    }
}
