package snow;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.InputMap;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SWMainPanel extends JPanel implements ChangeListener, FocusListener {
    /*
     * Style constants --------------------------------------------------------
     */
    /** Size of block and length of street. */
    static final int SIZE = 50;

    /** Width of street (hightlighted when plowed). */
    static final int STREETWIDTH = 6;

    /** Length of one edge of block. */
    static final int INNERSIZE = SIZE - STREETWIDTH - 1;

    /** Length of an entrance. */
    static final int ESIZE = 2;

    /** Distance from corner of block to the near entrance. */
    static final int ENWOFF = STREETWIDTH / 2;

    /** Distance from corner of block to the far entrance. */
    static final int ESEOFF = INNERSIZE - ENWOFF - ESIZE;

    /** Distance from corner of block to "middle" entrance. */
    static final int EMIDOFF = (INNERSIZE - ESIZE) / 2;

    /**
     * Offset of each entrance when the model uses corner entrances. The array
     * indexed by the side gives x; indexed by the preceding side it gives y.
     */
    static final int[] XCO = {
        ENWOFF, ESEOFF,  ESEOFF, ENWOFF
    };

    /**
     * Offset of each entrance when the model uses mid-side entrances.
     */
    static final int[] XMO = {
        EMIDOFF,ESEOFF, EMIDOFF, ENWOFF
    };

    /** Width of plow (drawn even if it's not plowing). */
    static final int PLOWWIDTH = 7;

    /** Width of plowed path. */
    static final int PATHWIDTH = 4;

    /**
     *  Thickness of border to draw around preferredSize of this panel when
     *  it has focus.
     */
    static final int FOCUSBORDER = 5;

    /** Light gray color used to shade the selected block. */
    static final Color LIGHTGRAY = new Color(220, 220, 220);

    /** Color to use to highlight the route in a direction from the block. */
    static final Color ROUTECOLOR = Color.RED;

    /** Color to use for indicators. */
    static final Color INDCOLOR = Color.GRAY;

    /** Distance from ends of edge to indicator. */
    static final int IND_GAP = 3;

    /** Line height of indicator */
    static final int IND_HA = 2;

    /** Line width of indicator. */
    static final int IND_WA = 5;

    /* Offset of the indicator along a side in corner mode. */
    static final int IND_C_OFF = 19;
    /* Offset of indicators on the west side. */
    static final int IND_N_OFF = 5;
    /* Offset of indicators on the east side. */
    static final int IND_F_OFF = 38;
    /* Offset of the first indicator along a side in mid-side mode. */
    static final int IND_S1_OFF = 8;
    /* Offset of the second indicator along a side in mid-side mode. */
    static final int IND_S2_OFF = 30;

    /**
     * Indexed like XCO: entry dir gives the offset along the side and entry (dir + 3) % 4 gives
     * the offset across it, as read in drawIndicator.
     */
    static final int[] XIOC = {
        IND_C_OFF,  IND_F_OFF,  IND_C_OFF,  IND_N_OFF
    };
    static final int[] XIOS1 = {
        IND_S1_OFF, IND_F_OFF,  IND_S1_OFF, IND_N_OFF
    };
    static final int[] XIOS2 = {
        IND_S2_OFF, IND_F_OFF,  IND_S2_OFF, IND_N_OFF
    };

    /*
     * Actions ----------------------------------------------------------------
     */
    class UpAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            guiModel.plowUp();
        }
    }
    class DownAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            guiModel.plowDown();
        }
    }
    class LeftAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            guiModel.plowLeft();
        }
    }
    class RightAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            guiModel.plowRight();
        }
    }
    class TogglePlowAction extends AbstractAction {
        public void actionPerformed(ActionEvent ae) {
            guiModel.setPlowing(!guiModel.plowing());
        }
    }

    void initActions() {
        InputMap im = getInputMap();
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT,0), "plowLeft");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT,0), "plowRight");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_UP,0), "plowUp");
        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN,0), "plowDown");

        im.put(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER,0), "togglePlow");

        ActionMap am = getActionMap();
        am.put("plowLeft", new LeftAction());
        am.put("plowRight", new RightAction());
        am.put("plowUp", new UpAction());
        am.put("plowDown", new DownAction());

        am.put("togglePlow", new TogglePlowAction());
    }

    /*
     * Members ----------------------------------------------------------------
     */
    SWGUIModel guiModel;

    /*
     * Constructor ------------------------------------------------------------
     */
    public SWMainPanel(SWGUIModel guiModel) {
        this.guiModel = guiModel;
        this.guiModel.addChangeListener(this);

        setOpaque(true);
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createLineBorder(Color.black));

        setFocusable(true);
        addMouseListener( new SWMainMouseListener() );
        addFocusListener(this);

        initActions();
    }

    @Override
    public Dimension getPreferredSize() {
        // One spare SIZE cell on each side holds the row and column labels and the message line
        // below the last row.
        return new Dimension(SIZE * (guiModel.width() + 2),
                             SIZE * (guiModel.height() + 2));
    }

    /*
     * Miscellaneous Helper functions -----------------------------------------
     */
    /**
     * Returns x or y offset of intersection; at index==-1, it's the offset from
     * the left/top of the viewport to the "x==0 ||y==0" intersection.
     */
    int getIntersectionOffset(int index) {
        // Index -1 yields 0 and index n yields (n + 1) * SIZE, so intersections 0..width both fit
        // inside the preferred size.
        return (index + 1) * SIZE;
    }

    /** Offset of intersection, as point. */
    Point getIntersectionPoint(int i, int j) {
        return new Point(getIntersectionOffset(i), getIntersectionOffset(j));
    }

    /** Top/Left corner of block. */
    Point getBlockNWCornerPoint(int i, int j) {
        Point p = getIntersectionPoint(i,j);
        // Blocks start half a street in from the intersection so the street can be drawn along the
        // grid line.
        return new Point(p.x + STREETWIDTH/2, p.y + STREETWIDTH/2);
    }

    Rectangle getBlockRectangle(int i, int j) {
        Point p = getBlockNWCornerPoint(i,j);
        return new Rectangle(p.x, p.y, INNERSIZE, INNERSIZE);
    }

    Point getEntrancePoint(int i, int j, int dir) {
        Point ntlc = getBlockNWCornerPoint(i, j);
        int[] xoArray = guiModel.corners() ? XCO : XMO;
        // Adding 3 rather than subtracting 1 keeps the index non-negative for dir 0, which maps to
        // 3.
        int xoi = (dir + 3) % xoArray.length;
        // Each side uses its own array entry as x and the previous side's entry, (dir + 3) % 4, as
        // y, so the four entrances fall on the four edges. In corner mode side 0 gives (ENWOFF,
        // ENWOFF) = (3, 3) from the block's corner.
        int xo = xoArray[dir], yo = xoArray[xoi];
        return new Point(ntlc.x + xo, ntlc.y + yo);
    }

    /**
     * Position at which to draw text so that it is roughly centered in the
     * block; a decimal point is not counted towards the text's width.
     */
    Point getTextPoint(int i, int j, String s) {
        int len = s.length();
        // A decimal point is narrow, so it is not counted when centring the text.
        if( s.contains(".") )
            --len;

        Point ntlc = getBlockNWCornerPoint(i, j);
        // Uses fudges set by predraw, so this is only correct after predraw has run in the current
        // paint.
        return new Point(
                ntlc.x + INNERSIZE/2 - len * charWidthFudge
                ,ntlc.y + INNERSIZE/2 + charHeightFudge);
    }

    /*
     * Drawing --------------------------------------------------------------
     */
    @Override
    public void paintComponent(Graphics g) {
        // Must run first: it sets the font fudges that the later steps read and clears the
        // background under them.
        predraw(g);

        drawLabels(g);
        drawBlocks(g);
        drawPaths(g);
        // The plow is drawn after the paths so it stays visible on top of a plowed street; routes
        // go on top of both.
        drawPlow(g);
        drawRoutes(g);
        drawInfo(g);
    }

    /** Compute charHeightFudge & charWidthFudge, and fill background. */
    int charHeightFudge;
    int charWidthFudge;

    void predraw(Graphics g) {
        FontMetrics fm = g.getFontMetrics();

        // Half the line height and half the width of a '0' approximate the offsets needed to
        // centre digits.
        charHeightFudge = fm.getHeight()/2;
        charWidthFudge  = fm.charWidth('0')/2;

        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());

        if( isFocusOwner() ) {
            g.setColor(Color.GRAY);
            Dimension d = getPreferredSize();
            // The focus rectangle is inset within the preferred size, not the current size, so it
            // follows the grid even when the panel is stretched.
            g.drawRect(FOCUSBORDER,FOCUSBORDER,
                    d.width - 2*FOCUSBORDER - 1,
                    d.height - 2*FOCUSBORDER - 1);
        }

        // Later drawing steps restore this colour after changing it, so it becomes the default for
        // lines and text.
        g.setColor(getForeground());
    }

    /**
     * Labels each column and row.
     */
    void drawLabels(Graphics g) {
        for( int i = 0; i < guiModel.width(); ++i ) {
            int x = getIntersectionOffset(i) + SIZE/2 - charWidthFudge;
            g.drawString(Integer.toString(i), x, SIZE/2);
        }

        for( int j = 0; j < guiModel.height(); ++j ) {
            int y = getIntersectionOffset(j) + SIZE/2 + charHeightFudge;
            // Row labels sit left of the first column, just clear of the street at x == SIZE.
            g.drawString(Integer.toString(j), SIZE/2 - STREETWIDTH - 3, y);
        }
    }

    /**
     * Draws rectangles, & indications for low-plowed maxDist.
     */
    void drawBlocks(Graphics g) {
        for( int i = 0; i < guiModel.width(); ++i ) {
            for( int j = 0; j < guiModel.height(); ++j ) {
                new BlockRenderer(g, i, j).render();
            }
        }
    }

    static double max(double[] a) {
        // Starting at 0 means an all-negative or empty array yields 0, which
        // indicateOffendingBlocks treats as nothing to show.
        double max = 0.0;
        for( double dub : a ) {
            if( dub > max )
                max = dub;
        }
        return max;
    }

    /**
     * Draws one block for a single paint; it holds the block's maxDists, read from the model once
     * per paint.
     */
    private class BlockRenderer {
        Graphics g;
        int i, j;
        Rectangle rect;
        Point p;

        double[] mds;
        double md;

        BlockRenderer(Graphics g, int i, int j) {
            this.g = g;
            this.i = i;
            this.j = j;
            rect = getBlockRectangle(i, j);
            p = getBlockNWCornerPoint(i, j);
            mds = guiModel.maxDists(i, j);
            md = max(mds);
        }

        void render() {
            if( guiModel.isBlockSelected(i, j) ) {
                shadeRect();
            }
            drawBlockBoundary();
            drawEntrances();
            showMaxDist();
            indicateOffendingBlocks();
        }

        void shadeRect() {
            Color oldColor = g.getColor();
            g.setColor(LIGHTGRAY);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
            g.setColor(oldColor);
        }

        void drawBlockBoundary() {
            g.drawRect(rect.x, rect.y, rect.width, rect.height);
        }

        void drawEntrances() {
            for( int dir = 0; dir < SWConstants.DIRS; ++dir ) {
                Point e = getEntrancePoint(i, j, dir);
                g.drawRect(e.x, e.y, ESIZE, ESIZE);
            }
        }

        /**
         * If any block is selected, if md is 0, or if every maxDist is
         * Infinity or -1, does nothing. Otherwise draws an indicator on each
         * side of the block that has md as its maxDist.
         */
        void indicateOffendingBlocks() {
            // While any block is selected the per-side indicators are hidden so the selected
            // routes stand out.
            if( guiModel.isBlockSelected() )
                return;

            if( md == 0.0 )
                return;

            boolean indicate = false;
            // Infinity and -1 are excluded here, so a block whose sides are all unreachable or
            // unset gets no indicator.
            for( double dub : mds )
                if( dub != Double.POSITIVE_INFINITY && dub != -1.0 )
                    indicate = true;
            if( !indicate )
                return;

            Color oldColor = g.getColor();
            g.setColor(INDCOLOR);
            for( int dir = 0; dir < SWConstants.DIRS; ++dir ) {
                // Exact equality with the maximum is intended; every side sharing the largest
                // value is marked.
                if( mds[dir] != md )
                    continue;

                if( guiModel.corners() ) {
                    drawIndicator(p, dir, XIOC);
                } else {
                    drawIndicator(p, dir, XIOS1);
                    drawIndicator(p, dir, XIOS2);
                }
            }
            g.setColor(oldColor);
        }

        void drawIndicator(Point p, int dir, int[] xio) {
            /* Determine relevant axis. */
            boolean ws = dir == 0 || dir == 2;

            /* Determine the sign to apply to the other axis. */
            boolean ps = dir == 1 || dir == 2;
            // Sides 1 and 2 point the short strokes in the positive direction and sides 0 and 3 in
            // the negative, so the mark leans the same way relative to its edge.
            int sgn = ps ? 1 : -1;

            /* Start points and extents of the three lines of the indicator. */
            int[] x = new int[3];
            int[] y = new int[3];
            int[] w = new int[3];
            int[] h = new int[3];

            /* Outer line of '/'. */
            x[0] = xio[dir];
            y[0] = xio[(dir + 3) % 4];
            w[0] = (ws ? 4 : 0);
            h[0] = (ws ? 0 : 4);

            /* Inner line of '/'. */
            x[1] = ws ? (x[0] + 1) : (x[0] + sgn);
            y[1] = ws ? (y[0] + sgn) : (y[0] + 1);
            w[1] = (ws ? 2 : 0);
            h[1] = (ws ? 0 : 2);

            /* '|' portion of '/'. */
            x[2] = ws ? (x[0] + 2) : x[0];
            y[2] = ws ? y[0] : (y[0] + 2);
            w[2] = (ws ? 0 : 2*sgn);
            h[2] = (ws ? 2*sgn : 0);

            for( int k = 0; k < x.length; ++k ) {
                g.drawLine(p.x + x[k], p.y + y[k],
                        p.x + x[k] + w[k], p.y + y[k] + h[k]);
            }
        }

        /**
         * Shows maxDist in the middle of the block.
         */
        void showMaxDist() {
            String mda = SWGUIModel.formatDouble(md);
            Point mdp = getTextPoint(i, j, mda);
            g.drawString(mda, mdp.x, mdp.y);
        }
    }

    /**
     * Draws plow at its intersection, red if plowing and green otherwise.
     */
    void drawPlow(Graphics g) {
        /* Centered on intersection. */
        int x = getIntersectionOffset(guiModel.plowX()) - PLOWWIDTH/2
                    - 1;
        int y = getIntersectionOffset(guiModel.plowY()) - PLOWWIDTH/2
                - 1;

        Color oldColor = g.getColor();

        Color newColor = guiModel.plowing() ? Color.RED : Color.GREEN;
        g.setColor(newColor);
        g.fillRect(x, y, PLOWWIDTH, PLOWWIDTH);

        g.setColor(oldColor);
        // The outline is drawn in the previous colour so a green or red plow stays visible against
        // a plowed street.
        g.drawRect(x, y, PLOWWIDTH, PLOWWIDTH);
    }

    /**
     * Draws all appropriate plowing paths between intersections.
     */
    void drawPaths(Graphics g) {
        Color c = g.getColor();
        // Paths are greyed while a block is selected so the red route lines remain
        // distinguishable.
        if( guiModel.isBlockSelected() )
            g.setColor(Color.GRAY);

        // There are width + 1 north-south streets per row, so i runs up to width inclusive,
        // matching ns's dimensions.
        for( int i = 0; i <= guiModel.width(); ++i ) {
            /* North-South is indexed (i,j) where i range over cols, j over rows */
            for( int j = 0; j < guiModel.height(); ++j ) {
                if( !guiModel.ns(i,j) )
                    continue;
                g.fillRect(getIntersectionOffset(i) - PATHWIDTH/2
                        , getIntersectionOffset(j) - PATHWIDTH/2
                        , PATHWIDTH
                        , SIZE + PATHWIDTH);
            }
        }

        for( int i = 0; i < guiModel.width(); ++i ) {
            /* East West is indexed (i,j) where i range over cols, j over rows */
            for( int j = 0; j <= guiModel.height(); ++j ) {
                if( !guiModel.ew(i,j) )
                    continue;
                g.fillRect(getIntersectionOffset(i) - PATHWIDTH/2
                        , getIntersectionOffset(j) - PATHWIDTH/2
                        , SIZE + PATHWIDTH
                        , PATHWIDTH);
            }
        }

        g.setColor(c);
    }

    void drawRoutes(Graphics g) {
        for( int k = 0; k < SWConstants.DIRS; ++k ) {
            drawRoute(g, k);
        }
    }

    void drawRoute(Graphics g, int k) {
        List<Vertex> route = guiModel.getSelectedRoute(k);
        // A null route means nothing is shown for that direction, so nothing is drawn.
        if( route == null ) {
            return;
        }

        int len = route.size();
        int x[] = new int[len];
        int y[] = new int[len];
        for( int i = 0; i < len; ++i ) {
            Vertex vertex = route.get(i);
            // Entrance vertices are drawn at the entrance on the block's side; all others are
            // drawn at the intersection.
            Point p = vertex.type == SWConstants.Type.ENTRANCE
                            ? getEntrancePoint(vertex.vx, vertex.vy, vertex.dir)
                            : getIntersectionPoint(vertex.vx, vertex.vy);
            x[i] = p.x;
            y[i] = p.y;
        }

        Color c = g.getColor();
        g.setColor(ROUTECOLOR);
        g.drawPolyline(x, y, len);
        g.setColor(c);
    }

    /**
     * Draws the message beneath the last row.
     */
    void drawInfo(Graphics g) {
        String message = guiModel.message();
        if( message != null ) {
            int x = getIntersectionOffset(0);
            // This is the spare row below the last street, inside the preferred size.
            int y = getIntersectionOffset(guiModel.height()) + SIZE/2;

            Color oldColor = g.getColor();
            g.setColor(Color.RED);
            g.drawString(message, x, y);
            g.setColor(oldColor);
        }
    }

    /*
     * Listeners --------------------------------------------------------------
     */
    public void stateChanged(ChangeEvent ce) {
        repaint();
    }

    public void focusGained(FocusEvent fe) {
        repaint();
    }

    public void focusLost(FocusEvent fe) {
        repaint();
    }

    class SWMainMouseListener extends MouseAdapter {
        @Override
        public void mouseEntered(MouseEvent me) {
            // Keyboard focus follows the mouse so the arrow keys work without a click first.
            requestFocusInWindow();
        }

        @Override
        public void mouseClicked(MouseEvent me) {
            Point p = me.getPoint();

            for( int i = 0; i < guiModel.width(); ++i ) {
                for( int j = 0; j < guiModel.height(); ++j ) {
                    Rectangle rect = getBlockRectangle(i, j);
                    // Clicks on streets or margins fall outside every block rectangle and change
                    // nothing.
                    if( rect.contains(p) ) {
                        guiModel.selectBlock(i, j);
                        return;
                    }
                }
            }
        }
    }
}
