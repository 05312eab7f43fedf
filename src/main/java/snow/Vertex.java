/*
 * Graph node for a grid position, holding its kind, coordinates, an optional direction index, and
 * its adjacency as parallel lists of neighbours and edge weights. toString gives a compact label
 * such as I(2,3) or E(0,0)NW.
 */
package snow;

import java.util.ArrayList;

class Vertex {
  static final String[] CORNERLABELS = { "NW", "NE", "SE", "SW" };

  static final String[] EDGELABELS = { "N", "E", "S", "W" };

  int id;

  SWConstants.Type type;

  int vx;

  int vy;

  /**
   * Index 0 to 3 into CORNERLABELS when corner is true, otherwise into EDGELABELS; NIL when there
   * is no label.
   */
  int dir;

  boolean corner;

  /**
   * edges.get(i) pairs with weights.get(i); addEdge appends to both so they stay aligned, and it
   * records the edge on this vertex only.
   */
  ArrayList<Vertex> edges;

  ArrayList<Double> weights;

  Vertex(int i, SWConstants.Type vType, int theX, int theY, int d, boolean c) {
    edges = new ArrayList<Vertex>();
    weights = new ArrayList<Double>();
    id = i;
    type = vType;
    vx = theX;
    vy = theY;
    dir = d;
    corner = c;
  }

  void addEdge(Vertex v, double w) {
    edges.add(v);
    weights.add(w);
  }

  public String toString() {
    String result = type == SWConstants.Type.INTERSECTION ? "I" : "E";
    result += "(" + vx + "," + vy + ")";
    String d;
    // A direction of -1 means the vertex has no direction label.
    if (dir == SWConstants.NIL) {
      d = "";
    } else if (corner) {
      d = CORNERLABELS[dir];
    } else {
      d = EDGELABELS[dir];
    }
    result += d;
    return result;
  }
}
