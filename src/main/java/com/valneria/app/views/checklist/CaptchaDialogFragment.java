/*
 * Builds a random route across a 7-by-4 grid of cell images, shows it, and checks that the user
 * follows it with a draggable plane. generatePuzzle places a start and a target on the grid's
 * edges and grows a route between them by randomized depth-first search with backtracking
 * (solvePath, findMoves, markVisited), starting over until the route is long enough. drawPath then
 * paints the route's cells, records each cell's screen rectangle as a hotspot in route order, and
 * puts the plane on the first cell. The grid, the path list and the currentRow/currentCol cursor
 * are shared fields that these methods read and overwrite in turn, so generatePuzzle resets them
 * before each build. Touch handlers test raw screen coordinates against the hotspots: reaching the
 * last one reports a pass to the listener, while a container tap anywhere else or a drag off the
 * route opens the retry dialog, whose retry button builds a new puzzle.
 */
package com.valneria.app.views.checklist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.valneria.app.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Full-screen dialog that draws a random taxi path on a 7x4 grid and passes when the user drags
 * the plane along it to the terminal, or taps the path's last cell. Leaving the path, or a tap
 * anywhere else on the container, opens the retry dialog.
 */
public class CaptchaDialogFragment extends DialogFragment {
    /**
     * Told of a pass or a cancel just before each dismiss; it is set only in newInstance.
     */
    CaptchaListener listener;
    RelativeLayout container;
    ImageView planeView;
    /**
     * Screen rectangles of the drawn route's cells in route order, rebuilt by each drawPath. Index
     * 0 is the start cell and the last index is the target, which is why both touch handlers treat
     * only the last index as success.
     */
    ArrayList<Hotspot> hotspots;

    /**
     * Directions of travel. The values 0 to 3 are also what PathStep stores and what moveDirection
     * holds, and every switch on a direction relies on them.
     */
    private final int DIR_UP = 0;
    private final int DIR_RIGHT = 1;
    private final int DIR_DOWN = 2;
    private final int DIR_LEFT = 3;

    /**
     * Cell codes stored in grid. findMoves and freeEdgeCells accept only CELL_EMPTY, so any other
     * code, including the 8 used for both blocked and marked cells, keeps a cell off the route;
     * CELL_TARGET is recognised only by markEndpoint.
     */
    private final int CELL_BLOCKED = 8;
    private final int CELL_EMPTY = 0;
    private final int CELL_CURRENT = 1;
    private final int CELL_TARGET = 2;
    private final int CELL_START = 3;
    private final int CELL_MARKED = 8;
    /**
     * The bounds checks in markVisited, findMoves, markEndpoint and freeEdgeCells use the literals
     * 6 and 3, which equal GRID_ROWS - 1 and GRID_COLS - 1, so a size change here needs those
     * literals changed too.
     */
    private final int GRID_ROWS = 7;
    private final int GRID_COLS = 4;

    private int[][] grid;
    /**
     * Cursor of the route being built. markVisited blocks the neighbours of this cell before
     * moving it, so it has to be the last cell added by placeStart, extendPath or solvePath.
     */
    private int currentRow;
    private int currentCol;
    private int targetRow;
    private int targetCol;
    /**
     * Set by markEndpoint once the target is appended; the loops in solvePath stop on it, so it
     * must be false before each new build.
     */
    private boolean pathClosed;
    private Random random;

    /**
     * Finger position minus the plane's margins at ACTION_DOWN, so ACTION_MOVE keeps the same grip
     * point under the finger.
     */
    int offsetX;
    int offsetY;
    /**
     * Route in order from start to target; each step's direction is the way the route moved to
     * enter that cell.
     */
    private ArrayList<PathStep> path;
    private Handler delayHandler;
    private Runnable drawRunnable;
    int moveDirection;
    int phase;
    int pendingCount;
    /**
     * Raw position of the last plane touch event that passed the 1 px filter; generatePuzzle sets
     * both to zero.
     */
    int lastRawY;
    int lastRawX;
    boolean finished;
    Handler mainHandler;

    /**
     * Not cancelable, so back presses and outside touches don't close the dialog; it closes
     * through the cancel button, the retry dialog's cancel button or a pass.
     */
    public static CaptchaDialogFragment newInstance(CaptchaListener listener) {
        CaptchaDialogFragment fragment = new CaptchaDialogFragment();
        fragment.setCancelable(false);
        fragment.listener = listener;
        return fragment;
    }

    private void bindCancelButton(View view) {
        // Initialize cancel button
        RelativeLayout cancelButton = (RelativeLayout)view.findViewById(R.id.cancel_button_layout);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel and finish this fragment.
                listener.onCaptchaCancelled();
                dismiss();
            }
        });
    }

    /**
     * Only prepares state and the drawing runnable. Nothing is generated here because cell
     * positions are unknown until layout, which is why onCreateView posts drawRunnable instead of
     * running it.
     */
    private void initState(RelativeLayout container) {
        // Bind callbacks, initialize UI state
        random = new Random();
        grid = new int[GRID_ROWS][GRID_COLS];
        path = new ArrayList<PathStep>();
        pathClosed = false;
        this.container = container;
        phase = 1;
        finished = false;
        delayHandler = new Handler();
        mainHandler = new Handler();
        drawRunnable = new Runnable() {
            @Override
            public void run() {
                generatePuzzle();
                // Installed after the first puzzle is drawn, so hotspots already exists when a tap
                // arrives. A down event inside the last hotspot passes; one inside any other
                // hotspot, or outside all of them, shows the retry dialog. Returning true consumes
                // the whole gesture.
                container.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            // Raw coordinates are screen-based, like the hotspot rectangles that
                            // drawPath takes from getLocationOnScreen; flooring and the int cast
                            // drop the fraction.
                            float x = (float) Math.floor(event.getRawX());
                            float y = (float) Math.floor(event.getRawY());
                            for (int i = 0; i < hotspots.size(); i++) {
                                Hotspot hotspot = hotspots.get(i);
                                if (hotspot.getBounds().contains((int) x, (int) y)) {
                                    if (i == hotspots.size() - 1) {
                                        finish();
                                    } else {
                                        retryCaptcha();
                                    }
                                    break;
                                } else if (i == hotspots.size() - 1 && !hotspot.getBounds().contains((int) x, (int) y)) {
                                    retryCaptcha();
                                    break;
                                }
                            }
                        }
                        return true;
                    }
                });
            }
        };

	}

	/**
	 * Sizes the plane as a square 65% of the cell width and positions it with margins taken from
	 * the cell's screen location, so it sits inside the cell: for a 100 px cell at screen x 40 and
	 * a step facing right, the plane is 65 by 65 and leftMargin is 40 + 20 = 60. The sprite
	 * follows the direction stored in the given step.
	 */
	private void placePlane(PathStep point) {
        // Add plane graphics to game
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        planeView = (ImageView)inflater.inflate(R.layout.planeview, null);
        TableLayout table = (TableLayout)container.findViewById(R.id.table);
        TableRow row = (TableRow)table.getChildAt(point.row);
        FrameLayout cell = (FrameLayout)row.getChildAt(point.column);
        ImageView imageView = (ImageView)cell.getChildAt(0);
        int[] location = new int[] { 0, 0 };
        imageView.getLocationOnScreen(location);
        int width = Math.round(imageView.getWidth() * 0.65f);
        int height = width;

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, height);
        // The drag handler writes these same negative right and bottom margins on every move, so
        // both places must change together.
        lp.rightMargin = -250;
        lp.bottomMargin = -250;
        // Screen y is shifted by bottomInset(), the display height minus the container's measured
        // height, then moved down 9% of the cell height: a cell at screen y 900 with a 1920 px
        // display, an 1800 px container and a 100 px cell gives 900 - 120 + 9 = 789. The left
        // margin takes screen x with no shift.
        lp.topMargin = location[1] - bottomInset() + Math.round(imageView.getHeight() * 0.09f);

        switch (point.getDirection()) {
            case DIR_UP:
                planeView.setImageResource(R.drawable.plane_u);
                lp.leftMargin = location[0] + Math.round(imageView.getWidth() * 0.15f);
                break;
            case DIR_DOWN:
                planeView.setImageResource(R.drawable.plane_d);
                lp.leftMargin = location[0] + Math.round(imageView.getWidth() * 0.15f);
                break;
            case DIR_RIGHT:
                planeView.setImageResource(R.drawable.plane);
                lp.leftMargin = location[0] + Math.round(imageView.getWidth() * 0.2f);
                break;
            default:
                planeView.setImageResource(R.drawable.plane_l);
                lp.leftMargin = location[0] + Math.round(imageView.getWidth() * 0.2f);
                break;
        }

        planeView.setLayoutParams(lp);
        // Returning true keeps every gesture that starts on the plane with this listener, so
        // dragging never reaches the container's tap check. Raw coordinates are used because the
        // view moves under the finger. The plane must stay on the taxiway: reaching the last cell
        // passes, leaving the path crashes the plane and opens the retry dialog.
        planeView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                int yCoord = (int) event.getRawY();
                int xCoord = (int) event.getRawX();
                // Against the last event's raw position, moves of at most 1 px
                // on both axes are ignored.
                if (Math.abs(Math.abs(lastRawY) - Math.abs(yCoord)) > 1 || Math.abs(Math.abs(lastRawX) - Math.abs(xCoord)) > 1) {
                    // The down offset stops the view jumping under the finger.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            offsetX = xCoord - lParams.leftMargin;
                            offsetY = yCoord - lParams.topMargin;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
                            layoutParams.leftMargin = xCoord - offsetX;
                            layoutParams.topMargin = yCoord - offsetY;
                            layoutParams.rightMargin = -250;
                            layoutParams.bottomMargin = -250;
                            view.setLayoutParams(layoutParams);
                            break;
                    }
                    // The larger axis change picks the sprite. moveDirection is 0 for up, 1 for
                    // right, 2 for down and 3 for left.
                    if (Math.abs(Math.abs(lastRawY) - Math.abs(yCoord)) > Math.abs(Math.abs(lastRawX) - Math.abs(xCoord))) {
                        if (Math.abs(lastRawY) < Math.abs(yCoord)) {
                            moveDirection = DIR_DOWN;
                            planeView.setImageResource(R.drawable.plane_d);
                        } else {
                            moveDirection = DIR_UP;
                            planeView.setImageResource(R.drawable.plane_u);
                        }
                    } else if (Math.abs(lastRawX) < Math.abs(xCoord)) {
                        moveDirection = DIR_RIGHT;
                        planeView.setImageResource(R.drawable.plane);
                    } else {
                        moveDirection = DIR_LEFT;
                        planeView.setImageResource(R.drawable.plane_l);
                    }
                    // The touch must fall inside an enabled hotspot, and only the last hotspot
                    // finishes the puzzle. With no hotspots a retry starts.
                    boolean offPath = true;
                    for (int i = 0; i < hotspots.size(); i++) {
                        Hotspot hotspot = hotspots.get(i);
                        if (hotspot.isEnabled() && hotspot.getBounds().contains(xCoord, yCoord)) {
                            offPath = false;
                            if (i == hotspots.size() - 1) {
                                // Cleared before finish so later events of the same gesture can't
                                // call finish again while the fragment is dismissing.
                                planeView.setOnTouchListener(null);
                                finish();
                            }
                            break;
                        }
                    }
                    // Any event past the 1 px filter that lands outside every enabled hotspot
                    // counts as leaving the route, whatever its action.
                    if (offPath) {
                        switch (moveDirection) {
                            case DIR_UP:
                                planeView.setImageResource(R.drawable.broken_u);
                                break;
                            case DIR_RIGHT:
                                planeView.setImageResource(R.drawable.broken);
                                break;
                            case DIR_DOWN:
                                planeView.setImageResource(R.drawable.broken_d);
                                break;
                            case DIR_LEFT:
                                planeView.setImageResource(R.drawable.broken_l);
                                break;
                        }
                        // Detached so the broken plane can't be dragged further; the retry button
                        // removes this view and generatePuzzle places a new one.
                        planeView.setOnTouchListener(null);
                        retryCaptcha();
                    }
                    // Updated only after a change beyond 1 px, so slow drags build up until they
                    // pass the filter instead of being dropped.
                    lastRawX = xCoord;
                    lastRawY = yCoord;
                    container.invalidate();
                }
                return true;
            }
        });
        container.addView(planeView);
    }

    /**
     * Blocks each empty neighbour of the current cursor cell, not of (row, column), then moves the
     * cursor to (row, column) and marks it CELL_CURRENT. Blocking the cells around the cell being
     * left means findMoves won't offer them later. The target is not empty, so it is never
     * blocked. The array is changed in place and returned.
     */
    private int[][] markVisited(int[][] grid, int row, int column) {
        if (currentRow < 6 && grid[currentRow + 1][currentCol] == CELL_EMPTY) {
            grid[currentRow + 1][currentCol] = CELL_MARKED;
        }
        if (currentRow > 0 && grid[currentRow - 1][currentCol] == CELL_EMPTY) {
            grid[currentRow - 1][currentCol] = CELL_MARKED;
        }
        if (currentCol < 3 && grid[currentRow][currentCol + 1] == CELL_EMPTY) {
            grid[currentRow][currentCol + 1] = CELL_MARKED;
        }
        if (currentCol > 0 && grid[currentRow][currentCol - 1] == CELL_EMPTY) {
            grid[currentRow][currentCol - 1] = CELL_MARKED;
        }

        currentRow = row;
        currentCol = column;
        grid[currentRow][currentCol] = CELL_CURRENT;
        return grid;
    }

    /**
     * Randomized depth-first search from point toward the target, with prev the cell before point.
     * It first lets markEndpoint close the route if the target touches prev. Otherwise it picks a
     * random free neighbour of point, appends it and recurses on this frame's copy; a callee that
     * runs out of moves marks its point 8 in the array it received, which is this frame's
     * solution, so the next pick skips it. On success the solved grid is returned.
     */
    private int[][] solvePath(int[][] grid, PathStep point, PathStep prev) {
        // Working on a copy lets this frame try moves without touching the caller's array, apart
        // from the dead-end mark below.
        int[][] solution = new int[GRID_ROWS][GRID_COLS];
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                solution[i][j] = grid[i][j];
            }
        }

        // The target check uses prev's neighbours, not point's; generatePuzzle later removes the
        // extra step this leaves before the target.
        markEndpoint(grid, prev.row, prev.column);
        while (!pathClosed) {
            PathStep[] solutions = findMoves(solution, point.row, point.column);
            if (solutions.length == 0) {
                // Dead end: the block is written into grid, which for a recursive call is the
                // caller's solution array, and point, the last path entry, is dropped.
                grid[point.row][point.column] = CELL_MARKED;
                path.remove(path.size() - 1);
                break;
            }

            PathStep next = solutions[random.nextInt(solutions.length)];

            path.add(next);
            solution = solvePath(markVisited(solution, point.row, point.column), next, point);
            if (pathClosed) {
                grid = solution;
                break;
            }
        }

        return grid;
    }

    /**
     * Reports the pass before dismissing; both touch handlers call it only for the last hotspot.
     */
    final void finish() {
        listener.onCaptchaPassed();
        dismiss();
    }

    /**
     * Tile for a middle cell whose next step goes up, chosen by how the route entered it: entering
     * moving right gives taxi_br, moving up or down gives taxi_v, and moving left gives taxi_bl.
     */
    private int pickBottomTurnDrawable(int direction) {
        int image = R.drawable.taxi_v;
        switch (direction) {
            case DIR_RIGHT:
                image = R.drawable.taxi_br;
                break;
            case DIR_UP:
            case DIR_DOWN:
                image = R.drawable.taxi_v;
                break;
            default:
                image = R.drawable.taxi_bl;
                break;
        }
        return image;
    }

    /**
     * Lists each in-bounds CELL_EMPTY neighbour in the order down, up, right, left, each tagged
     * with the direction moved to reach it; an empty array means a dead end. solvePath picks among
     * them uniformly at random.
     */
    private PathStep[] findMoves(int[][] grid, int row, int column) {
        List<PathStep> free = new ArrayList<PathStep>();

        if (row < 6 && grid[row + 1][column] == CELL_EMPTY) {
            PathStep next = new PathStep(this, row + 1, column);
            next.setDirection(DIR_DOWN);
            free.add(next);
        }
        if (row > 0 && grid[row - 1][column] == CELL_EMPTY) {
            PathStep next = new PathStep(this, row - 1, column);
            next.setDirection(DIR_UP);
            free.add(next);
        }
        if (column < 3 && grid[row][column + 1] == CELL_EMPTY) {
            PathStep next = new PathStep(this, row, column + 1);
            next.setDirection(DIR_RIGHT);
            free.add(next);
        }
        if (column > 0 && grid[row][column - 1] == CELL_EMPTY) {
            PathStep next = new PathStep(this, row, column - 1);
            next.setDirection(DIR_LEFT);
            free.add(next);
        }

        PathStep[] freeArray = new PathStep[free.size()];
        free.toArray(freeArray);
        return  freeArray;
    }

    /**
     * Tile for a middle cell whose next step goes down: entering moving right gives taxi_tr,
     * moving up or down gives taxi_v, and moving left gives taxi_tl.
     */
    private int pickTopTurnDrawable(int direction) {
        int image = R.drawable.taxi_v;
        switch (direction) {
            case DIR_RIGHT:
                image = R.drawable.taxi_tr;
                break;
            case DIR_UP:
            case DIR_DOWN:
                image = R.drawable.taxi_v;
                break;
            default:
                image = R.drawable.taxi_tl;
                break;
        }
        return image;
    }

    final void retryCaptcha() {
        // Show captcha retry dialog
        showRetryDialog();
    }

    /**
     * Appends the target as the next step if it neighbours (row, column), testing down, up, right,
     * left and taking the first match, and sets pathClosed; with no adjacent target nothing
     * changes.
     */
    private void markEndpoint(int[][] grid, int row, int column) {
        if (row < 6 && grid[row + 1][column] == CELL_TARGET) {
            PathStep next = new PathStep(this, row + 1, column);
            next.setDirection(DIR_DOWN);
            path.add(next);
            pathClosed = true;
        } else if (row > 0 && grid[row - 1][column] == CELL_TARGET) {
            PathStep next = new PathStep(this, row - 1, column);
            next.setDirection(DIR_UP);
            path.add(next);
            pathClosed = true;
        } else if (column < 3 && grid[row][column + 1] == CELL_TARGET) {
            PathStep next = new PathStep(this, row, column + 1);
            next.setDirection(DIR_RIGHT);
            path.add(next);
            pathClosed = true;
        } else if (column > 0 && grid[row][column - 1] == CELL_TARGET) {
            PathStep next = new PathStep(this, row, column - 1);
            next.setDirection(DIR_LEFT);
            path.add(next);
            pathClosed = true;
        }
    }

    /**
     * Tile for a middle cell whose next step goes left: entering moving down gives taxi_br, moving
     * up gives taxi_tr, and moving left or right gives taxi_h.
     */
    private int pickRightTurnDrawable(int direction) {
        int image = R.drawable.taxi_h;
        switch (direction) {
            case DIR_DOWN:
                image = R.drawable.taxi_br;
                break;
            case DIR_UP:
                image = R.drawable.taxi_tr;
                break;
            case DIR_RIGHT:
            case DIR_LEFT:
                image = R.drawable.taxi_h;
                break;
        }
        return image;
    }

    /**
     * Used by drawPath when the next step goes right: entering moving down gives taxi_bl, moving
     * up gives taxi_tl, and moving sideways gives taxi_h.
     */
    private int pickLeftTurnDrawable(int direction) {
        // Load appropriate cell graphic for a left-turn image
        int image = R.drawable.taxi_h;
        switch (direction) {
            case DIR_DOWN:
                image = R.drawable.taxi_bl;
                break;
            case DIR_UP:
                image = R.drawable.taxi_tl;
                break;
            case DIR_RIGHT:
            case DIR_LEFT:
                image = R.drawable.taxi_h;
                break;
        }
        return image;
    }

    /**
     * The alert is cancelable, so back closes it without running either button. Cancel notifies
     * the listener and closes the captcha; retry removes the current plane and builds a new
     * puzzle, which redraws the route and replaces the plane and the hotspots.
     */
    final void showRetryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_captcha_retry, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.CANCEL, new android.content.DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                listener.onCaptchaCancelled();
                dismiss();
            }
        });
        builder.setPositiveButton(R.string.captcha_plane_deviated_retry, new android.content.DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int id) {
                container.removeView(planeView);
                generatePuzzle();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Every cell is first hidden and reset, so only the new route shows. Hotspot i is cell
     * path[i], in the same screen coordinates as raw touch positions. The start and middle tiles
     * depend on the next step's direction, middle tiles also on their own arrival direction: a
     * cell entered moving down whose next step goes right gets pickLeftTurnDrawable(DIR_DOWN),
     * taxi_bl. The start reads path[1], so the route needs at least two steps.
     */
    private void drawPath() {
        // Draw final puzzle solution
        TableLayout grid = ((TableLayout) container.findViewById(R.id.table));
        if (container != null && planeView != null) {
            container.removeView(planeView);
        }

        hotspots = new ArrayList<Hotspot>();

        for (int i = 0; i < grid.getChildCount(); i++) {
            TableRow row = (TableRow)grid.getChildAt(i);
            for (int j = 0; j < row.getChildCount(); j++) {
                FrameLayout cell = (FrameLayout)row.getChildAt(j);
                ImageView imageView = (ImageView)cell.getChildAt(0);
                imageView.setVisibility(View.INVISIBLE);
                imageView.setImageResource(R.drawable.taxi_v);
            }
        }

        for (int i = 0; i < path.size(); i++) {
            PathStep step = path.get(i);
            TableRow row = (TableRow)grid.getChildAt(step.row);
            FrameLayout cell = (FrameLayout)row.getChildAt(step.column);
            ImageView imageView = (ImageView)cell.getChildAt(0);
            int[] loc = new int[] { 0, 0 };
            imageView.getLocationOnScreen(loc);

            if (i == 0) {
                hotspots.add(
                    new Hotspot(this,
                        new Rect(loc[0], loc[1], loc[0] + imageView.getWidth(),
                            loc[1] + imageView.getHeight()), true));

                // A start whose next step goes up or down gets taxi_sb, one going right gets
                // taxi_sl, and one going left gets taxi_sr.
                switch (path.get(i + 1).getDirection()) {
                case DIR_UP:
                    imageView.setImageResource(R.drawable.taxi_sb);
                    break;
                case DIR_RIGHT:
                    imageView.setImageResource(R.drawable.taxi_sl);
                    break;
                case DIR_DOWN:
                    imageView.setImageResource(R.drawable.taxi_sb);
                    break;
                case DIR_LEFT:
                    imageView.setImageResource(R.drawable.taxi_sr);
                    break;
                }
            } else if (i == path.size() - 1) {
                hotspots.add(
                    new Hotspot(this,
                        new Rect(loc[0], loc[1], loc[0] + imageView.getWidth(),
                        loc[1] + imageView.getHeight()), true));

                // The target's tile follows the direction the route moved to reach it.
                switch (step.getDirection()) {
                case DIR_UP:
                    imageView.setImageResource(R.drawable.taxi_terminal_u);
                    break;
                case DIR_RIGHT:
                    imageView.setImageResource(R.drawable.taxi_terminal_r);
                    break;
                case DIR_DOWN:
                    imageView.setImageResource(R.drawable.taxi_terminal_d);
                    break;
                case DIR_LEFT:
                    imageView.setImageResource(R.drawable.taxi_terminal_l);
                    break;
                }
            } else {
                hotspots.add(
                    new Hotspot(this,
                        new Rect(loc[0], loc[1], loc[0] + imageView.getWidth(),
                        loc[1] + imageView.getHeight()), true));

                switch (path.get(i + 1).getDirection()) {
                case DIR_UP:
                    imageView.setImageResource(pickBottomTurnDrawable(step.getDirection()));
                    break;
                case DIR_RIGHT:
                    imageView.setImageResource(pickLeftTurnDrawable(step.getDirection()));
                    break;
                case DIR_DOWN:
                    imageView.setImageResource(pickTopTurnDrawable(step.getDirection()));
                    break;
                case DIR_LEFT:
                    imageView.setImageResource(pickRightTurnDrawable(step.getDirection()));
                    break;
                }
            }
            imageView.setVisibility(View.VISIBLE);
        }

        PathStep first = path.get(0);
        placePlane(first);
    }

    /**
     * Appends one step from the cursor in the given direction and advances the cursor through
     * markVisited, which blocks the start cell's other empty neighbours. The direction must keep
     * the step on the grid; placeStart passes the inward one.
     */
    private void extendPath(int direction) {
        PathStep next;
        switch (direction) {
        case DIR_UP:
            next = new PathStep(this, currentRow - 1, currentCol);
            next.setDirection(DIR_UP);
            grid = markVisited(grid, currentRow - 1, currentCol);
            break;
        case DIR_RIGHT:
            next = new PathStep(this, currentRow, currentCol + 1);
            next.setDirection(DIR_RIGHT);
            grid = markVisited(grid, currentRow, currentCol + 1);
            break;
        case DIR_DOWN:
            next = new PathStep(this, currentRow + 1, currentCol);
            next.setDirection(DIR_DOWN);
            grid = markVisited(grid, currentRow + 1, currentCol);
            break;
        default:
            next = new PathStep(this, currentRow, currentCol - 1);
            next.setDirection(DIR_LEFT);
            grid = markVisited(grid, currentRow, currentCol - 1);
            break;
        }

        path.add(next);
    }

    /**
     * Picks a random empty edge cell, drawing again while it falls in row 0, marks it CELL_START
     * and adds it plus one inward step, so the route leaves its edge straight. On the fresh grid
     * freeEdgeCells returns 18 cells (4 each in rows 0 and 6, 5 each in the side columns), of
     * which 14 are accepted. Row 6 is tested before the columns, so the corner (6, 0) starts
     * upward.
     */
    private void placeStart() {
        PathStep[] freeCells = freeEdgeCells();
        PathStep start;
        do {
            start = freeCells[random.nextInt(freeCells.length)];
        } while (start.row == 0);

        currentRow = start.row;
        currentCol = start.column;
        grid[currentRow][currentCol] = CELL_START;

        if (currentRow == 0) {
            start.setDirection(DIR_DOWN);
            path.add(start);
            extendPath(DIR_DOWN);
        } else if (currentRow == 6) {
            start.setDirection(DIR_UP);
            path.add(start);
            extendPath(DIR_UP);
        } else if (currentCol == 0) {
            start.setDirection(DIR_RIGHT);
            path.add(start);
            extendPath(DIR_RIGHT);
        } else if (currentCol == 3) {
            start.setDirection(DIR_LEFT);
            path.add(start);
            extendPath(DIR_LEFT);
        }
    }

    /**
     * Runs after placeStart, so the start, its first step and the start's other neighbours are no
     * longer empty and can't be chosen; the target may still be in row 0.
     */
    private void placeTarget() {
        PathStep[] freeCells = freeEdgeCells();
        PathStep target = freeCells[random.nextInt(freeCells.length)];
        targetRow = target.row;
        targetCol = target.column;
        grid[targetRow][targetCol] = CELL_TARGET;
    }

    /**
     * Edge means row 0 or 6 or column 0 or 3; directions on these steps are left unset.
     */
    private PathStep[] freeEdgeCells() {
        List<PathStep> free = new ArrayList<PathStep>();
        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                if ((i == 0 || i == 6 || j == 0 || j == 3)
                        && grid[i][j] == CELL_EMPTY) {
                    free.add(new PathStep(this, i, j));
                }
            }
        }

        PathStep[] freeArray = new PathStep[free.size()];
        free.toArray(freeArray);
        return freeArray;
    }

    /**
     * Display height minus the container's measured height; it is only meaningful after layout,
     * once the container has been measured.
     */
    private int bottomInset() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels - container.getMeasuredHeight();
    }

    /**
     * Resets all build state, pathClosed above all, since solvePath returns at once while it is
     * true, then builds a route: start, one inward step, a random third step, then solvePath. A
     * result under 9 steps, which includes a failed search, starts over. Otherwise the
     * second-to-last step goes: markEndpoint appends the target after the step being explored
     * although the target neighbours the step before it, so [..., A, B, target] with the target
     * beside A becomes [..., A, target].
     */
    public void generatePuzzle() {
        lastRawX = 0;
        lastRawY = 0;
        grid = new int[GRID_ROWS][GRID_COLS];
        path = new ArrayList<PathStep>();
        pathClosed = false;

        for (int i = 0; i < grid.length; i++) {
            for (int j = 0; j < grid[0].length; j++) {
                grid[i][j] = CELL_EMPTY;
            }
        }

        pathClosed = false;

        placeStart();
        placeTarget();

        PathStep[] solutions = findMoves(grid, currentRow, currentCol);
        // The cursor is now the inward step from placeStart; its random free neighbour starts the
        // search, and the cursor cell is passed as prev.
        PathStep next = solutions[random.nextInt(solutions.length)];

        path.add(next);
        grid = solvePath(grid, next, new PathStep(this, currentRow, currentCol));

        // At least 9 steps before the removal means at least 8 drawn cells.
        if (path.size() < 9) {
            generatePuzzle();
        } else {
            path.remove(path.size() - 2);
            // Show the generated path
            drawPath();
        }
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CAPTCHA_DIALOG);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.fragment_captcha, container, false);

        if (getActivity() != null) {
            bindCancelButton(view);
            // Initialize game state
            RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
            // initState has to run first: it creates drawRunnable and sets container, which the
            // posted runnable and everything it calls use.
            initState(root);

            // Enable puzzle interaction
            root.post(new Runnable() {
                @Override
                public void run() {
                    // Show the game once all the cells are in place.
                    drawRunnable.run();
                }
            });
        }
        return view;
    }

    /**
     * Stretches the dialog's window to fill the screen each time the fragment starts.
     */
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setLayout(width, height);
        }
    }
}
