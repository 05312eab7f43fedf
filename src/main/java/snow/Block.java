/*
 * Pairs two integer block coordinates, bx and by, given at construction.
 */
package snow;

public class Block {
    int bx, by;

    Block(int bx, int by){
	this.bx=bx;
	this.by=by;
    }
}
