/*
 * Holds the state behind a Swing snow-plow grid: the settings, the plow's position, a count of
 * streets for each plow, and a text script that records every accepted move. Each move method
 * checks the limits on streets, plows, retracing and boundary starts. If a limit blocks the move,
 * it sets a message; otherwise it appends a letter to the script and marks the street in the
 * model. fireStateChanged notifies listeners, but during a batch the notice is held until
 * endBatch, so a reset or a script replay sends one notice. Undo drops the script's last command
 * and replays the rest from a fresh reset.
 */
package snow;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SWGUIModel
{
  static final String PLOW_BOUNDARY_ONLY = "Plowing must start on a boundary.";
  static final String NO_PLOWS_LEFT = "No plows left.";
  static final String NO_STREETS_LEFT = "Maximum number of streets plowed.";
  static final String NO_RETRACE = "This street has already been plowed (no retrace allowed).";
  static final String NO_UNDO = "No moves to undo.";

  List<ChangeListener> listeners = new ArrayList<ChangeListener>();
  ChangeEvent event;
  /**
   * batchMode holds back notices and firePending records that at least one was held back, so
   * endBatch fires exactly once. Batches do not nest: any endBatch ends the batch.
   */
  boolean batchMode = false, firePending = false;

  Action resetAction = new ResetAction();
  Action undoAction = new UndoAction();

  /**
   * A limit of zero means no limit; the remaining-count methods then return Integer.MAX_VALUE,
   * which formatInt shows as "-".
   */
  int maxPlows, maxTotalStreets;
  boolean boundaryOnly, allowRetrace;

  StringBuilder script;
  SWModel model;
  Plow plow;

  /**
   * Has one entry for each plow started, counting the new streets that plow marked, so its size is
   * the number of plows used.
   */
  ArrayList<Integer> plowCounts;
  /**
   * Set by a rejected move or a blocked plow start, and cleared at the start of most actions;
   * doProcessScript stops as soon as it is non-null.
   */
  String message = null;
  Block selectedBlock;

  public SWGUIModel()
  { event = new ChangeEvent(this);
    // The event must exist before this call, because restoreDefaults ends its batch by firing.
    restoreDefaults();
  }

  public void startBatch() { batchMode = true; }

  public void endBatch()
  { batchMode = false;

    if (firePending)
    { firePending = false;
      fireStateChanged();
    }
  }

  public void addChangeListener(ChangeListener listener)
  { listeners.add(listener);
  }

  protected void fireStateChanged()
  { if (batchMode)
    { firePending = true;
      return;
    }

    for (ChangeListener listener : listeners)
      listener.stateChanged(event);
  }

  // *** Data handling methods

  void restoreDefaults()
  { startBatch();

    // The reset comes first so the setters below compare against, and apply their values to, the
    // new model.
    doReset(SWConstants.INIT_WIDTH, SWConstants.INIT_HEIGHT,
            SWConstants.INIT_CORNERS, SWConstants.INIT_WALKTHROUGH);
    restoreWalkThroughDefaults();
    setMaxPlows(SWConstants.INIT_PLOWS);
    setMaxTotalStreets(SWConstants.INIT_LENGTH);
    setBoundaryOnly(SWConstants.INIT_BOUNDARY_ONLY);
    setAllowRetrace(SWConstants.INIT_ALLOW_RETRACE);

    endBatch();
  }

  void reset()
  { doReset();
    fireStateChanged();
  }

  /**
   * Needs an existing model, so it works only after the first doReset with explicit values.
   */
  void doReset() // Same size, corners, walkThrough, costs
  { doReset(model.width(), model.height(), model.corners(), model.walkThrough());
  }

  void doReset(int width, int height, boolean corners, boolean walkThrough)
  { SWModel old = model;
    model  = new SWModel(width, height, corners, walkThrough);
    // The new model takes over the previous model's costs, so walk-through costs survive size
    // changes; on first use there is no old model and the new one keeps its own.
    if (old != null) model.costs = old.costs;
    selectedBlock = null;
    plow = new Plow();
    plowCounts = new ArrayList<Integer>();
    script = new StringBuilder();
    clearMessage();
  }

  public void corners(boolean corners)
  { if (corners == corners())
      return;

    model.corners(corners);
    fireStateChanged();
  }

  public int maxPlows() { return maxPlows; }
  /**
   * For example, a limit of 3 with 2 plows used leaves 1.
   */
  public int plowsRemaining() { return maxPlows == 0? Integer.MAX_VALUE : maxPlows - plowsUsed(); }
  public int maxTotalStreets() { return maxTotalStreets; }
  public int totalStreetsRemaining() { return maxTotalStreets == 0? Integer.MAX_VALUE : maxTotalStreets - totalStreetsPlowed(); }
  public boolean boundaryOnly() { return boundaryOnly; }
  public boolean allowRetrace() { return allowRetrace; }

  public boolean walkThrough() { return model.walkThrough(); }

  public String message() { return message; }
  public void clearMessage() { message = null; }

  // ***

  public void setMaxPlows(int maxPlows)
  { clearMessage();
    if (maxPlows == maxPlows())
      return;

    // A limit below the plows already used would make the remaining count negative, so the board
    // is reset first. For example, with 3 used and a new limit of 2, the reset brings the count
    // used back to 0.
    if (maxPlows != 0 && maxPlows < plowsUsed())
      doReset();

    this.maxPlows = maxPlows;
    fireStateChanged();
  }

  void setDimension(int width, int height)
  { clearMessage();
    if (width == width() && height == height())
      return;

    doReset(width, height, corners(), walkThrough());
    fireStateChanged();
  }

  public void setMaxTotalStreets(int maxTotalStreets)
  { clearMessage();
    if (maxTotalStreets() == maxTotalStreets)
      return;

    if (maxTotalStreets != 0 && maxTotalStreets < totalStreetsPlowed())
      doReset();

    this.maxTotalStreets = maxTotalStreets;
    fireStateChanged();
  }

  public void setBoundaryOnly(boolean boundaryOnly)
  { clearMessage();
    if (boundaryOnly == boundaryOnly())
      return;

    // Turning the rule on discards, by a reset, the moves made without it; turning it off keeps
    // them.
    if (!this.boundaryOnly && boundaryOnly)
      doReset();

    this.boundaryOnly = boundaryOnly;
    fireStateChanged();
  }

  public void setAllowRetrace(boolean allowRetrace)
  { clearMessage();
    if (allowRetrace == this.allowRetrace)
      return;

    // Forbidding retrace discards earlier moves, which may have retraced; allowing it keeps them.
    if (this.allowRetrace && !allowRetrace)
      doReset();

    this.allowRetrace = allowRetrace;
    fireStateChanged();
  }

  public void setWalkThrough(boolean walkThrough)
  { clearMessage();
    if (walkThrough == walkThrough())
      return;

    model.walkThrough(walkThrough);
    fireStateChanged();
  }

  public void setWalkThroughCosts(double[] costs)
  { clearMessage();
    // costs must have at least SWConstants.COSTS entries.
    for (int i = 0; i < SWConstants.COSTS; ++i)
      model.walkThroughCost(i, costs[i]);

    fireStateChanged();
  }

  public void restoreWalkThroughDefaults()
  { clearMessage();
    model.restoreWalkThroughDefaults();
    fireStateChanged();
  }

  // *** These methods reflect the model (SWModel class)

  public double walkThroughCost(int index) { return model.walkThroughCost(index); }
  public int width() { return model.width(); }
  public int height() { return model.height(); }
  public boolean corners() { return model.corners(); }
  public double[] maxDists(int x, int y) { return model.maxDists(x, y); }
  public boolean ns(int x, int y) { return model.ns(x, y); }
  public boolean ew(int x, int y) { return model.ew(x, y); }
  public void ns(int x, int y, boolean plowed) { model.ns(x, y, plowed); }
  public void ew(int x, int y, boolean plowed) { model.ew(x, y, plowed); }

  // *** These methods reflect the script building

  public int plowX() { return plow.ix; }
  public int plowY() { return plow.iy; }
  public boolean plowing() { return plow.plowing; }
  public String script() { return script.toString(); }

  public void appendWhitespace(char c)
  { if (Character.isWhitespace(c))
      script.append(c);
  }

  /**
   * plowCounts must not be empty; it is called only while plowing, and starting a plow always adds
   * an entry.
   */
  void incrementPlowCount()
  { int last = plowCounts.size() - 1;
    int i = plowCounts.get(last);
    plowCounts.set(last, i+1);
  }

  public void plowUp()
  { clearMessage();
    // A move off the grid does nothing and sends no notice. While plowing, the street-limit check
    // comes before the retrace check, so a move along a street already plowed is blocked once the
    // limit is reached. Worked case: plowing at (2,3) with ns(2,2) unplowed appends "N", marks
    // ns(2,2), adds 1 to the current plow's count and moves to (2,2). When not plowing, the move
    // is free but still recorded.
    if (plow.iy > 0)
    { if (plow.plowing)
      { boolean plowed = ns(plow.ix, plow.iy-1);
        if (totalStreetsRemaining() <= 0)
          message = NO_STREETS_LEFT;
        else if (!allowRetrace() && plowed)
          message = NO_RETRACE;
        else
        { script.append("N");
          if (!plowed)
          { ns(plow.ix, plow.iy-1, true);
            incrementPlowCount();
          }

          -- plow.iy;
        }
      }
      else
      { script.append("N");
        -- plow.iy;
      }

      fireStateChanged();
    }
  }

  public void plowDown()
  { clearMessage();
    // Vertex rows run from 0 to height, so the street below is ns(ix, iy) and a move needs iy <
    // height.
    if (plow.iy < height())
    { if (plow.plowing)
      { boolean plowed = ns(plow.ix, plow.iy);
        if (totalStreetsRemaining() <= 0)
          message = NO_STREETS_LEFT;
        else if (!allowRetrace() && plowed)
          message = NO_RETRACE;
        else
        { script.append("S");
          if (!plowed)
          { ns(plow.ix, plow.iy, true);
            incrementPlowCount();
          }

          ++ plow.iy;
        }
      }
      else
      { script.append("S");
        ++ plow.iy;
      }

      fireStateChanged();
    }
  }

  public void plowLeft()
  { clearMessage();
    // Mirrors plowUp on the horizontal axis: the street to the west is ew(ix-1, iy).
    if (plow.ix > 0)
    { if (plow.plowing)
      { boolean plowed = ew(plow.ix-1, plow.iy);
        if (totalStreetsRemaining() <= 0)
          message = NO_STREETS_LEFT;
        else if (!allowRetrace() && plowed)
          message = NO_RETRACE;
        else
        { script.append("W");
          if (!plowed)
          { ew(plow.ix-1, plow.iy, true);
            incrementPlowCount();
          }

          -- plow.ix;
        }
      }
      else
      { script.append("W");
        -- plow.ix;
      }

      fireStateChanged();
    }
  }

  public void plowRight()
  { clearMessage();
    // The street to the east is ew(ix, iy); vertex columns end at width.
    if (plow.ix < width())
    { if (plow.plowing)
      { boolean plowed = ew(plow.ix, plow.iy);
        if (totalStreetsRemaining() <= 0)
          message = NO_STREETS_LEFT;
        else if (!allowRetrace() && plowed)
          message = NO_RETRACE;
        else
        { script.append("E");
          if (!plowed)
          { ew(plow.ix, plow.iy, true);
            incrementPlowCount();
          }

          ++ plow.ix;
        }
      }
      else
      { script.append("E");
        ++ plow.ix;
      }

      fireStateChanged();
    }
  }

  public void setPlowing(boolean plowing)
  { clearMessage();
    if (plowing == plow.plowing)
      return;

    // Only starting a plow is checked, so ending one is always accepted. A started plow adds a
    // zero count, so it counts as used even if it plows nothing.
    if (plowing && boundaryOnly && !plow.onBoundary())
      message = PLOW_BOUNDARY_ONLY;
    else if (plowing && plowsRemaining() == 0)
      message = NO_PLOWS_LEFT;
    else
    { script.append(plowing? SWConstants.START_PLOW_STRING : SWConstants.END_PLOW_STRING);
      plow.plowing = plowing;
      if (plowing) plowCounts.add(0);
    }

    fireStateChanged();
  }

  // ***

  public int plowsUsed() { return plowCounts.size(); }
  public int totalStreetsPlowed() { return model.totalStreetsPlowed(); }
  public double score() { return model.score(); }
  public int maxStreets()
  { int max = 0;
    for (int i : plowCounts)
      if (i > max) max = i;
    return max;
  }
  public String streets() { return plowCounts.toString(); }

  // ***

  public Block selectedBlock() { return selectedBlock; }
  public boolean isBlockSelected() { return selectedBlock != null; }
  public boolean isBlockSelected(int x, int y) { return isBlockSelected() && selectedBlock.bx == x && selectedBlock.by == y; }

  /**
   * Selecting the block that is already selected clears the selection.
   */
  public void selectBlock(int x, int y)
  { if (isBlockSelected(x, y))
      selectedBlock = null;
    else
      selectedBlock = new Block(x, y);

    fireStateChanged();
  }

  /**
   * Returns null when no block is selected.
   */
  public List<Vertex> getSelectedRoute(int i) { return isBlockSelected()? model.getRoute(selectedBlock, i) : null; }

  // Static integer/double/boolean format methods

  static String formatInt(int i) { return i == Integer.MAX_VALUE? "-" : Integer.toString(i); }
  /**
   * For example, 3.14159 gives "3.1"; the decimal separator follows the default locale.
   */
  static String formatDouble(double d) { return d == Double.POSITIVE_INFINITY? "-" : String.format("%.1f", d); }
  static String formatBoolean(boolean b) { return b? "YES" : "NO"; }

  // Command methods

  String processScript(String script)
  { startBatch();
    reset();

    String error = null;
    try { doProcessScript(script); }
    catch (SWParseException e) { error = e.getMessage(); }

    finally { endBatch(); }
    if (error != null)
      JOptionPane.showMessageDialog(null, error, "Error", JOptionPane.ERROR_MESSAGE);

    return error;
  }

  void doProcessScript(String script) throws SWParseException
  { for (int i = 0; i < script.length(); ++i)
    { String c = script.substring(i, i+1);
      if (Character.isWhitespace(c.charAt(0)))
        appendWhitespace(c.charAt(0));
      else if (SWConstants.START_PLOW_STRING.equalsIgnoreCase(c))
        setPlowing(true);
      else if (SWConstants.END_PLOW_STRING.equalsIgnoreCase(c))
        setPlowing(false);
      else if ("N".equalsIgnoreCase(c))
        plowUp();
      else if ("E".equalsIgnoreCase(c))
        plowRight();
      else if ("S".equalsIgnoreCase(c))
        plowDown();
      else if ("W".equalsIgnoreCase(c))
        plowLeft();
      else
        throw new SWParseException("Unknown action \"" + c + "\"");

      // Moves before the failing one stay applied; the failing move was never appended, so the
      // script holds only the accepted prefix.
      if (message() != null)
      { String msg = "The following error was produced during execution:\n" +
                      "\n    " + message() + "\n\n" +
                      "Execution was stopped when the error occurred.";
        throw new SWParseException(msg);
      }
    }
  }

  /**
   * Trailing whitespace is skipped and the last command is dropped. For example, "N E \n" stops at
   * the 'E' and replays "N ". If that command started a plow, the replay also rebuilds plowCounts
   * without it.
   */
  void undo()
  { String script = script();
    int i = script.length() - 1;
    while(i >= 0 && Character.isWhitespace(script.charAt(i))) -- i;
    if (i < 0)
      message = NO_UNDO;
    else
      processScript(script.substring(0, i));

    fireStateChanged();
  }

  /**
   * The plow sits on a grid vertex and starts at the (0,0) corner, not plowing.
   */
  private class Plow
  {
    int ix = 0, iy = 0;
    boolean plowing = false;

    /**
     * Vertex coordinates span 0..width and 0..height, so the boundary is any outermost row or
     * column.
     */
    boolean onBoundary() { return ix == 0 || ix == width() || iy == 0 || iy == height(); }
  }

  /**
   * Swing actions whose names serve as the labels for controls that trigger reset and undo.
   */
  class ResetAction extends AbstractAction
  { ResetAction() { super("Reset"); }
    public void actionPerformed(ActionEvent e) { reset(); }
  }

  class UndoAction extends AbstractAction
  { UndoAction() { super("Undo Last Move"); }
    public void actionPerformed(ActionEvent e) { undo(); }
  }
}
