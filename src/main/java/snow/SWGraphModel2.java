/*
 * Builds a weighted undirected graph over a grid of blocks, with one vertex per street
 * intersection and one per block entrance. Edges come from street segments the model reports
 * through ns and ew, optional walk-through links inside each block, and entrance-to-intersection
 * links placed either at corners or mid-street, depending on model.corners(). The constructor then
 * runs Dijkstra from every entrance of each block whose coordinate sum is odd, which fills the
 * distances and predecessors tables. Last, it caches, for each block and direction, the cheapest
 * entrance-to-entrance distance to the neighbouring block. Because adjacent blocks always differ
 * in parity, minDist and getRoute order any adjacent pair so that the odd block is the source.
 */
package snow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class SWGraphModel2 {
	// constructs a graph model of an SWModel (?)

	SWModel model;
	Vertex[][] intersectionToVertex; //[x][y]
	Vertex[][][] entranceToVertex; //[x][y][n, e, s, w]
	ArrayList<Vertex> vertexToItem; //[vertex id] -> vertex item

	/**
	 * Indexed [source id][target id]. Only rows of entrances of odd-sum blocks are filled, and
	 * other rows keep Java's default of 0.0, so lookups go through minDist, which always picks the
	 * odd block as source.
	 */
	double[][] distances;
	/**
	 * Same indexing as distances. An entry stays null for the source itself and for vertices that
	 * were never relaxed.
	 */
	Vertex[][] predecessors;

	/**
	 * Indexed [bx][by][dir]. Holds -1 where no adjacent block exists and infinity where the
	 * neighbour is unreachable.
	 */
	double[][][] maxDists;

	public SWGraphModel2(SWModel model) {
		this.model = model;
		this.maxDists = new double[model.width()][model.height()][SWConstants.DIRS];
		
		// initialize a bunch of shit
		int length = model.width() + 1;
		int height = model.height() + 1;
		// Intersections plus entrances; for example, width 2 and height 1 give 3*2 = 6
		// intersection vertices plus 2*1*DIRS entrance vertices.
		int size = length * height + model.width() * model.height() * SWConstants.DIRS;
		this.vertexToItem = new ArrayList<Vertex>(size);

		// The order matters: the mappings allocate the distance tables, the graph needs the
		// vertices, Dijkstra needs the edges, and the cached distances read Dijkstra's results.
		createVertexMappings();
		createGraph();
		computeDistances();
		computeMaxDists();
	}
	
	/**
	 * Prints each vertex with its neighbours, leaving out entrance-to-entrance links; a vertex
	 * whose only links are of that kind is not printed at all.
	 */
	void printGraph(){
		System.out.println("=====");
		for(Vertex v : this.vertexToItem){
			boolean hasPrintedAnEdge = false;
			StringBuilder sb = new StringBuilder(""+v+":");
			
			for(Vertex e : v.edges){
				if(e.type == SWConstants.Type.ENTRANCE && v.type == SWConstants.Type.ENTRANCE){
					continue;
				}
				hasPrintedAnEdge = true;
				
				sb.append(" " + e.toString());
			}
			
			if(hasPrintedAnEdge){
				System.out.println(sb.toString());
			}
		}
	}

	// id, type, vx, vy, dir
	void createVertexMappings() {
		int id;
		Vertex v;

		// add intersections
		this.intersectionToVertex = new Vertex[this.model.width() + 1][this.model.height() + 1];
		
		
		for (int x = 0; x <= this.model.width(); x++) {
			for (int y = 0; y <= this.model.height(); y++) {
				// Each id equals the vertex's index in vertexToItem; with height 1, intersection
				// (1,0) gets id 1*2+0 = 2.
				id = this.vertexToItem.size();
				v = new Vertex(id, SWConstants.Type.INTERSECTION, x, y, SWConstants.NIL, this.model.corners());
				this.intersectionToVertex[x][y] = v;
				this.vertexToItem.add(v);
			}
		}

		// add entrances
		this.entranceToVertex = new Vertex[model.width()][model.height()][SWConstants.DIRS];
		for (int x = 0; x < this.model.width(); x++) {
			for (int y = 0; y < this.model.height(); y++) {
				for (int dir = 0; dir < SWConstants.DIRS; dir++) {
					// Entrance ids follow all intersection ids, so an entrance's id is
					// (width+1)*(height+1) + (x*height + y)*DIRS + dir.
					id = this.vertexToItem.size();
					v = new Vertex(id, SWConstants.Type.ENTRANCE, x, y, dir, this.model.corners());
					this.entranceToVertex[x][y][dir] = v;
					this.vertexToItem.add(v);
				}
			}
		}

		// TODO: move somewhere else?
		int size = this.vertexToItem.size();
		// Square tables of vertex-count size, indexed by vertex id.
		this.distances = new double[size][size];
		this.predecessors = new Vertex[size][size];
	}

	void createGraph() {
		connectIntersectionsToIntersections();

		// Entrances of the same block are linked only when the model allows walking through
		// blocks, which lets a path cross a block without using its streets.
		if (this.model.walkThrough()) {
			connectEntrancesToEntrances();
		}
		
		if(this.model.corners()){
			connectCornerEntrancesToIntersections(); // entrances are at corners
		}
		else{
			connectEdgeEntrancesToIntersections(); // entrances are at edges
		}
	}

	void connectIntersectionsToIntersections() {
		for (int x = 0; x <= this.model.width(); x++) {
			for (int y = 0; y <= this.model.height(); y++) {
				if (y < this.model.height()) {
					if (this.model.ns(x, y)) {
						// Links intersection (x,y) with the one below it at (x,y+1).
						join(iToV(x, y), iToV(x, y + 1), SWConstants.I_TO_I_COST);
					}
				}
				if (x < this.model.width()) {
					if (this.model.ew(x, y)) {
						// Links intersection (x,y) with the one to its right at (x+1,y).
						join(iToV(x + 1, y), iToV(x, y), SWConstants.I_TO_I_COST);
					}
				}
			}
		}
	}

	void connectEntrancesToEntrances() {
		for (int x = 0; x < this.model.width(); x++) {
			for (int y = 0; y < this.model.height(); y++) {
				for (int dir1 = 0; dir1 < SWConstants.DIRS; dir1++) {
					Vertex v1 = eToV(x, y, dir1);
					// Each unordered pair is visited once per order, and join adds both directions
					// each time.
					for (int dir2 = 0; dir2 < SWConstants.DIRS; dir2++) {
						if (dir1 == dir2) {
							continue;
						}
						Vertex v2 = eToV(x, y, dir2);
						join(v1, v2, eToECost(dir1, dir2));
					}
				}
			}
		}
	}

	void connectCornerEntrancesToIntersections() {
		// connect entrances at corners to intersections

		Vertex v0;
		Vertex[] corners;
		for (int x = 0; x <= this.model.width(); x++) {
			for (int y = 0; y <= this.model.height(); y++) {
				// Corner entrances attach only to intersections the model reports as plowed;
				// others stay unlinked there.
				if (!this.model.intersectionPlowed(x, y)) {
					continue;
				}

				v0 = iToV(x, y);
				// The four entrances that touch the corner at (x, y): the SE one of block (x-1,y-1),
				// the SW one of (x,y-1), the NW one of (x,y) and the NE one of (x-1,y). Out-of-range
				// blocks give null and are skipped.
				corners = new Vertex[] { eToV(x - 1, y - 1, SWConstants.SE), eToV(x, y - 1, SWConstants.SW),
						eToV(x, y, SWConstants.NW), eToV(x - 1, y, SWConstants.NE) };

				for (Vertex e : corners) {
					if (e != null) {
						join(e, v0, SWConstants.E_TO_I_COST);
					}
				}
			}
		}
	}

	void connectEdgeEntrancesToIntersections() {
		// connect entrances at edges to intersections
		Vertex entrance0, entrance1, end0, end1;
		
		for (int x = 0; x <= this.model.width(); x++) {
			for (int y = 0; y <= this.model.height(); y++) {
				// A vertical segment from (x,y) to (x,y+1) separates block (x-1,y), through its E
				// entrance, from block (x,y), through its W entrance; at the grid border one of
				// them is null and safeJoin skips it.
				if (y < this.model.height() && this.model.ns(x, y)) {
					entrance0 = eToV(x - 1, y, SWConstants.E);
					entrance1 = eToV(x, y, SWConstants.W);
					end0 = iToV(x, y);
					end1 = iToV(x, y + 1);
	
					// The facing entrances cost nothing to cross between, and each reaches either
					// end of the segment for 0.5.
					safeJoin(entrance0, entrance1, 0);
					safeJoin(entrance0, end0, 0.5);
					safeJoin(entrance0, end1, 0.5);
					safeJoin(entrance1, end0, 0.5);
					safeJoin(entrance1, end1, 0.5);
				}
				if (x < this.model.width() && this.model.ew(x, y)) {
					// A horizontal segment from (x,y) to (x+1,y) separates block (x,y-1), through
					// its S entrance, from block (x,y), through its N entrance.
					entrance0 = eToV(x, y - 1, SWConstants.S);
					entrance1 = eToV(x, y, SWConstants.N);
					end0 = iToV(x, y);
					end1 = iToV(x + 1, y);
					
					safeJoin(entrance0, entrance1, 0);
					safeJoin(entrance0, end0, 0.5);
					safeJoin(entrance0, end1, 0.5);
					safeJoin(entrance1, end0, 0.5);
					safeJoin(entrance1, end1, 0.5);
				}
			}
		}
	}

	// distances are only computed from blocks whose coordinate sum is odd
	boolean shouldComputeDistance(int x, int y) {
		// A checkerboard test for non-negative coordinates: (1,0) gives true and (1,1) gives
		// false, so of two orthogonally adjacent blocks exactly one passes.
		return (x + y) % 2 == 1;
	}

	void computeDistances() {
		for (Vertex v : this.vertexToItem) {
			if (v.type != SWConstants.Type.ENTRANCE || !shouldComputeDistance(v.vx, v.vy)) {
				continue;
			}
			doDijkstra(v);
		}
	}

	/**
	 * Returns the direction from src's block to neighbor's block when neighbor is an entrance of
	 * an orthogonally adjacent block; the same block or a diagonal block gives NIL.
	 */
	int whichNeighbor(Vertex src, Vertex neighbor) {
		if (neighbor.type != SWConstants.Type.ENTRANCE) {
			return SWConstants.NIL;
		}
		
		if(src.vx == neighbor.vx){
			if(src.vy - 1 == neighbor.vy){
				return SWConstants.N;
			}
			if(src.vy + 1 == neighbor.vy){
				return SWConstants.S;
			}
		}
		else if(src.vy == neighbor.vy){
			if(src.vx - 1 == neighbor.vx){
				return SWConstants.W;
			}
			if(src.vx + 1 == neighbor.vx){
				return SWConstants.E;
			}
		}
		
		return SWConstants.NIL;
	}

	/**
	 * An empty array yields true.
	 */
	static boolean allTrue(boolean[] nums) {
		for (boolean n : nums) {
			if (!n) {
				return false;
			}
		}
		return true;
	}

	void doDijkstra(Vertex src) {
		// dists is the same row MinQueue reads through its index, so relaxations here change which
		// vertex poll returns next.
		double[] dists = this.distances[src.id];
		Vertex[] predecessors = this.predecessors[src.id];

		Arrays.fill(dists, Double.POSITIVE_INFINITY);
		dists[src.id] = 0;

		Vertex u, v;
		// The queue starts with every vertex; the source is polled first because it alone has
		// distance 0.
		MinQueue q = new MinQueue(this.vertexToItem, src.id);
		boolean[] foundAll = { false, false, false, false };
		while (!q.isEmpty()) {
			u = q.poll();
			
			// The smallest remaining distance is infinite, so every vertex still queued is
			// unreachable and keeps infinity.
			if (dists[u.id] == Double.POSITIVE_INFINITY) {
				return;
			}

			// stop early once an entrance of every adjacent block has been reached
			int neighborDir = whichNeighbor(src, u);
			if (neighborDir != SWConstants.NIL) {
				foundAll[neighborDir] = true;
			}
			// Once any entrance of each adjacent block has been polled, that block's nearest
			// entrance is final, and doMinDist takes a minimum over entrance pairs, so the
			// unsettled values, which are only upper bounds, cannot win. Blocks on the grid edge
			// never mark all four slots and run until the queue empties.
			if (allTrue(foundAll)) {
				return;
			}

			for (int i = 0; i < u.edges.size(); i++) {
				v = u.edges.get(i);
				
				// u.weights is parallel to u.edges, so index i gives the cost of the edge to v.
				double altDist = dists[u.id] + u.weights.get(i);
				// The strict comparison keeps the source's predecessor null, which ends the walk
				// in doGetRoute.
				if (dists[v.id] > altDist) {
					dists[v.id] = altDist;
					predecessors[v.id] = u;
				}
			}
		}
	}

	/**
	 * Directions are N = y-1, E = x+1, S = y+1, W = x-1. The result is null at the grid edge or
	 * for any other dir.
	 */
	Block getAdjacentBlock(Block src, int dir) {
		int sx = src.bx;
		int sy = src.by;

		switch (dir) {
		case SWConstants.N:
			if (sy == 0) {
				return null;
			}
			return new Block(sx, sy - 1);
		case SWConstants.E:
			if (sx == this.model.width() - 1) {
				return null;
			}
			return new Block(sx + 1, sy);
		case SWConstants.S:
			if (sy == this.model.height() - 1) {
				return null;
			}
			return new Block(sx, sy + 1);
		case SWConstants.W:
			if (sx == 0) {
				return null;
			}
			return new Block(sx - 1, sy);
		}

		return null;
	}

	/**
	 * Returns null when the direction leads off the grid. For an odd src, the list runs from the
	 * neighbour's entrance back to src's entrance; for an even src, it runs from src's entrance to
	 * the neighbour's.
	 */
	List<Vertex> getRoute(Block src, int srcDir) {
		Block dest = getAdjacentBlock(src, srcDir);
		if (dest == null) {
			return null;
		}

		if (shouldComputeDistance(src.bx, src.by)) {
			return doGetRoute(src, dest);
		}
		else {
			return doGetRoute(dest, src);
		}
	}

	List<Vertex> doGetRoute(Block src, Block dest) {
		Solution s = minDist(src.bx, src.by, dest.bx, dest.by);
		// No entrance of one block reaches any entrance of the other.
		if (s.dist == Double.POSITIVE_INFINITY) {
			return null;
		}

		List<Vertex> results = new ArrayList<Vertex>();

		Vertex[] preds = this.predecessors[s.src.id];
		Vertex cur = s.dest;
		// Walks predecessors from the destination entrance back to the source entrance, so the
		// list comes out in reverse travel order and includes both ends.
		do {
			results.add(cur);
		} while ((cur = preds[cur.id]) != null);

		return results;
	}

	// ==========

	double eToECost(int dir1, int dir2) {
		if (dir1 == dir2) {
			return 0;
		}

		// With numeric directions, 0 and 2 give 2 and count as opposite, while 0 and 3 give 3 and
		// count as adjacent.
		boolean isOpposite = Math.abs(dir1 - dir2) == 2;
		int base = this.model.corners() ? SWConstants.CORNER_ADJACENT : SWConstants.SIDE_ADJACENT;
		// The opposite-side cost sits one slot after the adjacent-side cost in the model's
		// walk-through cost table.
		return this.model.walkThroughCost(base + (isOpposite ? 1 : 0));
	}

	Vertex iToV(int x, int y) {
		// get vertex for intersection

		if (x < 0 || x > this.model.width() || y < 0 || y > this.model.height()) {
			return null;
		}
		return this.intersectionToVertex[x][y];
	}

	Vertex eToV(int x, int y, int dir) {
		// get vertex for entrance

		if (x < 0 || x >= this.model.width() || y < 0 || y >= this.model.height()) {
			// Block coordinates run from 0 to width-1 and 0 to height-1, one less than
			// intersections; dir is not range-checked.
			return null;
		}
		return this.entranceToVertex[x][y][dir];
	}

	void safeJoin(Vertex v1, Vertex v2, double w) {
		if (v1 == null || v2 == null) {
			return;
		}
		join(v1, v2, w);
	}

	void join(Vertex src, Vertex dest, double w) {
		// make bidirectional edge
		src.addEdge(dest, w);
		dest.addEdge(src, w);
	}

	/**
	 * When no finite pair exists, src and dest stay null and dist stays infinite.
	 */
	static class Solution {
		Vertex src = null;
		Vertex dest = null;
		double dist = Double.POSITIVE_INFINITY;
	}

	/**
	 * Callers get the stored row itself, indexed by direction.
	 */
	public double[] maxDists(int bx, int by) {
		return this.maxDists[bx][by];
	}

	void computeMaxDists() {
		for (int bx = 0; bx < this.model.width(); bx++) {
			for (int by = 0; by < this.model.height(); by++) {
				Block b0 = new Block(bx, by);
				for (int dir = 0; dir < SWConstants.DIRS; dir++) {
					double result = Double.POSITIVE_INFINITY;

					Block b1 = getAdjacentBlock(b0, dir);
					if (b1 == null) {
						result = -1; // no adjacent block
					}
					else {
						// Stores the cheapest entrance-to-entrance distance, a minimum over all
						// pairs.
						Solution soln = minDist(b0.bx, b0.by, b1.bx, b1.by);
						if (soln != null) {
							result = soln.dist;
						}
					}

					this.maxDists[bx][by][dir] = result;
				}
			}
		}
	}

	Solution minDist(int bx1, int by1, int bx2, int by2) {
		if (shouldComputeDistance(bx1, by1)) {
			return doMinDist(bx1, by1, bx2, by2);
		}
		if (shouldComputeDistance(bx2, by2)) {
			return doMinDist(bx2, by2, bx1, by1);
		}

		// Only parity is checked, so two even-sum blocks such as (0,0) and (2,0) end up here.
		throw new RuntimeException("blocks are not adjacent");
	}

	Solution doMinDist(int bx1, int by1, int bx2, int by2) {
		Solution soln = new Solution();

		ArrayList<Vertex> v1 = new ArrayList<Vertex>();
		ArrayList<Vertex> v2 = new ArrayList<Vertex>();

		// four directions
		for (int dir = 0; dir < SWConstants.DIRS; dir++) {
			v1.add(eToV(bx1, by1, dir));
			v2.add(eToV(bx2, by2, dir));
		}

		// find min
		for (Vertex src : v1) {
			for (Vertex dest : v2) {
				double dist = this.distances[src.id][dest.id];

				// The strict comparison keeps the first pair in direction order when costs tie.
				if (dist < soln.dist) {
					soln.dist = dist;
					soln.src = src;
					soln.dest = dest;
				}
			}
		}

		return soln;
	}

	/**
	 * A selection queue that scans every remaining vertex for the smallest distance in row index
	 * of distances, making each poll linear in the queue size.
	 */
	class MinQueue {
		LinkedList<Vertex> q = new LinkedList<Vertex>();
		int index;

		MinQueue(Collection<Vertex> vertices, int index) {
			this.index = index;
			this.q.addAll(vertices);
		}

		boolean isEmpty() {
			return q.isEmpty();
		}

		Vertex poll() {
			if (isEmpty()) {
				return null;
			}

			Vertex closest = q.getFirst();
			double minDist = distances[index][closest.id];
			for(Vertex w : q){
				double dist = distances[index][w.id];
				
				// On ties the earlier vertex in list order, which is id order, is kept.
				if(dist < minDist){
					closest = w;
					minDist = dist;
				}
			}
			q.remove(closest);
			return closest;
		}
	}
}
