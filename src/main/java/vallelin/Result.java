package vallelin;

// A class to represent a Result; Results are chained into lists through next.
class Result {
    int filenum, rank, structure;
    /**
     * Links results within a ResultList. It is null at the tail.
     */
    Result next;

    // Construct a result.

    Result(int filenum, int rank, int structure) {
	this.filenum=filenum;
	this.rank=rank;
	this.structure=structure;
	this.next=null;
    }
}
