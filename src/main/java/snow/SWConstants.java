/*
 * Holds the package-wide settings: initial values and spinner limits for the city grid and plowing
 * rules, plowing time per street, walk-through cost indices and values, and compass direction
 * indices.
 */
package snow;

public class SWConstants{
    static final int INIT_WIDTH=8;
    static final int INIT_HEIGHT=10;
    static final boolean INIT_CORNERS=true;
    static final boolean INIT_WALKTHROUGH=true;

    static final int MIN_DIM=0;
    static final int MAX_DIM=20;

    static final int INIT_PLOWS=1;
    static final int MIN_PLOWS=0;
    static final int MAX_PLOWS=99;

    static final int INIT_LENGTH=0;
    static final int MIN_LENGTH=0;
    static final int MAX_LENGTH=99;

    static final boolean INIT_BOUNDARY_ONLY=true;
    static final boolean INIT_ALLOW_RETRACE=false;

    static final int PLOW_MINUTES=20;

    static final String START_PLOW_STRING="<";
    static final String END_PLOW_STRING=">";

    static final int SCRIPT_WORD_WRAP=20;

    /**
     * These are indices into arrays of length COSTS (4), in the order used by the cost dialog's
     * fields.
     */
    static final int CORNER_ADJACENT=0;
    static final int CORNER_OPPOSITE=1;
    static final int SIDE_ADJACENT=2;
    static final int SIDE_OPPOSITE=3;
    static final int COSTS=4;

    static final double I_TO_I_COST=1.0;
    static final double E_TO_I_COST=0.0;
    static final double DEFAULT_COST=1.0;
    static final int NIL=-1;

    /**
     * Each diagonal name shares the value of a main direction, for example NW equals N equals 0.
     * One array of DIRS entries therefore serves both naming schemes.
     */
    static final int N=0;
    static final int NW=N;
    static final int E=1;
    static final int NE=E;
    static final int S=2;
    static final int SE=S;
    static final int W=3;
    static final int SW=W;

    static final int DIRS=4;

    static public enum Type{
	INTERSECTION, ENTRANCE;
    }
}
