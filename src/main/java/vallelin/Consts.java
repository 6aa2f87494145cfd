/*
 * Shared constants: bit flags for where a word occurs, slot indices into the index file's offsets
 * table, and codes for boolean query rules.
 */
package vallelin;

public class Consts {
    static final boolean DEBUG = false;
    public static final int IN_FILE = 1;
    public static final int IN_TITLE = 2;
    public static final int IN_HEAD = 4;
    public static final int IN_BODY = 8;
    public static final int IN_COMMENTS = 16;
    public static final int IN_HEADER = 32;
    public static final int IN_EMPHASIZED = 64;
    /**
     * IN_ALL is every flag set, which is the structure notresultlist gives to each file it adds.
     */
    public static final int IN_ALL = IN_FILE | IN_TITLE | IN_HEAD | IN_BODY | IN_COMMENTS |
				     IN_HEADER | IN_EMPHASIZED;
    // Indices for offsets[] array, used when searching index file.
    static final int MAXCHARS = 135;
    static final int MAXLONGLEN = 16;	// Max length of long integer in
					// index file.
    static final int METANAMEPOS = MAXCHARS - 4;
    static final int STOPWORDPOS = MAXCHARS - 3;
    static final int FILELISTPOS = MAXCHARS - 2;
    static final int FILEOFFSETPOS = MAXCHARS - 1;

    // Boolean rules.
    static final int NO_RULE = 0;
    static final int AND_RULE = 1;
    static final int OR_RULE = 2;
    static final int NOT_RULE = 3;

    /**
     * Terms with no explicit operator between them are joined with AND.
     */
    static final int DEFAULT_RULE = AND_RULE;
}
