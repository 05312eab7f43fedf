package snow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Shortest walks between neighbouring blocks of a 2 x 2 city, worked out by hand. The blocks are
 * a (0,0), b (1,0), c (0,1) and d (1,1); maxDists lists N, E, S, W, with -1 where the grid ends.
 */
public class SWGraphModel2Test {
  /**
   * A neighbour that cannot be reached at all.
   */
  static final double INF = Double.POSITIVE_INFINITY;

  /**
   * Sets cost i for each value given, in the index order of the SWConstants cost kinds; the rest
   * keep their values.
   */
  static void costs(SWModel m, double... costs) {
    for (int i = 0; i < costs.length; i++)
      m.walkThroughCost(i, costs[i]);
  }

  @Test
  public void cornerEntrancesWalkTheStreetsOrThroughBuildings() {
    // A U from the west side of c round the south to the east side of d.
    SWModel m = new SWModel(2, 2, true, false);
    m.ns(0, 1, true);
    m.ew(0, 2, true);
    m.ew(1, 2, true);
    m.ns(2, 1, true);

    // a and b share no plowed corner, so the walk goes the 4 streets round the U; c shares a
    // plowed corner with each of its neighbours.
    assertArrayEquals(new double[] { -1, 4, 0, -1 }, m.maxDists(0, 0), 0);
    assertArrayEquals(new double[] { 0, 0, -1, -1 }, m.maxDists(0, 1), 0);
    // The score is the worst distance here, a's 4 to b.
    assertEquals(4, m.score(), 0);
    // The route runs from a's south-west corner over the five intersections of the U, four
    // streets, to b's south-east corner.
    assertEquals("[E(0,0)SW, I(0,1), I(0,2), I(1,2), I(2,2), I(2,1), E(1,0)SE]",
        m.getRoute(new Block(0, 0), SWConstants.E).toString());

    // Through c and then d, opposite corners at 1 each.
    m.walkThrough(true);
    assertEquals(2, m.maxDists(0, 0)[SWConstants.E], 0);
    // Round two adjacent corners (0.25 + 0.25) is cheaper than across (1.5), in c and in d.
    costs(m, 0.25, 1.5, 7, 8);
    assertEquals(1, m.maxDists(0, 0)[SWConstants.E], 0);
    // Dear buildings: the streets again.
    costs(m, 5, 6, 0, 0);
    assertEquals(4, m.maxDists(0, 0)[SWConstants.E], 0);
  }

  @Test
  public void sideEntrancesJoinAcrossTheirStreet() {
    // Plowed: the west sides of a and c, the street between c and d, and the one between b and d.
    SWModel m = new SWModel(2, 2, false, false);
    m.ns(0, 0, true);
    m.ns(0, 1, true);
    m.ns(1, 1, true);
    m.ew(1, 1, true);

    // a reaches c by half a street to their shared intersection and half a street on; not b.
    assertArrayEquals(new double[] { -1, INF, 1, -1 }, m.maxDists(0, 0), 0);
    assertArrayEquals(new double[] { 0, -1, -1, 0 }, m.maxDists(1, 1), 0);
    assertEquals(INF, m.score(), 0);

    // a to b: to c's west side (1), round c by its north or south side (0.25 + 0.25), across to
    // d's west side, round d to its north side (0.25), across to b.
    m.walkThrough(true);
    costs(m, 5, 6, 0.25, 3);
    // 1 + 0.25 + 0.25 + 0.25 = 1.75: crossing a plowed street between facing sides adds nothing.
    assertEquals(1.75, m.maxDists(0, 0)[SWConstants.E], 0);
  }
}
