package snow;

import java.util.List;

/**
 * The model of the plowing problem including constraints.
 */
public class SWModel {
    /** width (i) of map */
    int width;
    /** height (j) of map */
    int height;
    /** Whether entrances sit near block corners rather than mid-side. */
    boolean corners;
    /** Whether walking through blocks is allowed. */
    boolean walkThrough;

    /**
     * An entry is true if that street should be plowed.
     */
    boolean[][] ns, ew;

    /**
     * Computed on first use by maxDists; every mutator that changes the map or costs sets it back
     * to null so it is rebuilt.
     */
    SWGraphModel2 graph = null;

    /**
     * Walk-through cost for each side of a block.
     */
    double[] costs = new double[SWConstants.COSTS];

    void restoreWalkThroughDefaults() {
        for( int k = 0; k < SWConstants.COSTS; ++k ) {
            costs[k] = SWConstants.DEFAULT_COST;
        }
        graph = null;
    }

    public SWModel(int width, int height, boolean corners, boolean walkThrough) {
        this.width = width;
        this.height = height;
        this.corners = corners;
        this.walkThrough = walkThrough;

        // A grid of width x height blocks has width + 1 north-south street columns, each height
        // long, and height + 1 east-west street rows.
        ns = new boolean[this.width+1][this.height];
        ew = new boolean[this.width][this.height+1];

        restoreWalkThroughDefaults();
    }

    /**
     * @return width
     */
    public int width() {
        return width;
    }

    /**
     * @return height
     */
    public int height() {
        return height;
    }

    public boolean corners() {
        return corners;
    }

    public double[] maxDists(int vx, int vy) {
        if( graph == null ) {
            graph = new SWGraphModel2(this);
        }

        return graph.maxDists(vx, vy);
    }

    public List<Vertex> getRoute(Block block, int side) {
        // Reads the graph field without building it, so maxDists must have been called since the
        // last change or graph is null.
        return graph.getRoute(block, side);
    }

    /* Trivial accessors. */
    public boolean ns(int i, int j) {
        return ns[i][j];
    }
    public boolean ew(int i, int j) {
        return ew[i][j];
    }
    /*
     * Trivial mutators -------------------------------------------------------
     *  Reset graph.
     */
    public void ns(int i, int j, boolean val) {
        ns[i][j] = val;
        graph = null;
    }
    public void ew(int i, int j, boolean val) {
        ew[i][j] = val;
        graph = null;
    }

    /*
     * Intersection functions -------------------------------------------------
     */

    /**
     * @return True if this intersection should be drawn plowed.
     */
    public boolean intersectionPlowed(int i, int j) {
        // An intersection counts as plowed if any of the up to four streets meeting at it is
        // plowed; the guards skip streets beyond the map edge.
        return i != 0 && ew[i-1][j]
                    || i != width && ew[i][j]
                    || j != 0 && ns[i][j-1]
                    || j != height && ns[i][j];
    }

    /*
     * Miscellaneous management functions -------------------------------------
     */

    /*
     * Sets corners, and resets graph.
     */
    public void corners(boolean corners) {
        this.corners = corners;
        graph = null;
    }

    /**
     * @return
     *  The number of true entries.
     */
    static int count(boolean[][] a) {
        int k = 0;
        for( boolean[] ba : a ) {
            for( boolean b : ba ) {
                if( b ) {
                    ++k;
                }
            }
        }
        return k;
    }

    /**
     * @return
     *  The "maximum maximum distance of any block in this model".
     */
    double score() {
        double score = 0;
        for( int i = 0; i < width; ++i) {
            for( int j = 0; j < height; ++j ) {
                for( int side = 0; side < SWConstants.DIRS; ++side ) {
                    // maxDists rebuilds the graph only when it is null, so calling it inside the
                    // side loop is cheap after the first call.
                    double[] maxDists = maxDists(i, j);
                    // Infinity from an unreachable side wins over any finite distance here.
                    if( maxDists[side] > score )
                        score = maxDists[side];
                }
            }
        }
        return score;
    }

    public int totalStreetsPlowed() {
        return count(ns) + count(ew);
    }

    /*
     * Properties ----------------------------------------------------------------
     */
    public void walkThrough(boolean walkThrough) {
        this.walkThrough = walkThrough;
        graph = null;
    }
    public boolean walkThrough() {
        return walkThrough;
    }

    public double walkThroughCost(int side) {
        return costs[side];
    }
    public void walkThroughCost(int side, double cost) {
        this.costs[side] = cost;
        graph = null;
    }
}
