/*
 * Moves one projectile under gravity with sub-pixel velocity and walks its path cell by cell
 * against the board so it can bounce off filled cells. A launch method sets position and velocity
 * from an angle and a strength. After that, update is called once per frame: it moves the bullet,
 * samples the segment between the old and new positions in 8.8 fixed point, and on the first
 * selectable filled cell reflects the velocity and snaps back to the last free sample. The bullet
 * becomes inactive when it drops below maxY, or once it is marked expired and enough time has
 * passed.
 */
package app.game;

import app.graphics.MathUtil;

public final class Bullet {

    private boolean active = false;
    /**
     * Positions are whole pixels. dx and dy are velocities in 1/divisor pixel units, and subX and
     * subY carry the leftover fraction between frames. range is overwritten by the launch
     * strength, and gravity is added to dy on every moving frame.
     */
    private int kind = 0, x = 0, y = 0, prevX = 0, prevY = 0, subX = 0, subY = 0, dx = 0, dy = 0, divisor = 2, range = 10,
    gravity = 4, maxY = 0;
    private boolean expired = false;
    private long startTime = 0, elapsed = 0;
    private int angle = 0;

    public static int frameWrap = 0;

    /**
     * divisor is chosen from the screen size, so the same velocity moves fewer pixels per frame on
     * smaller screens. The first matching branch wins, and an unlisted size keeps the default of
     * 2; for example, a 176-wide screen gives divisor 4. The bullet stays inactive until launched.
     */
    public Bullet(int kind, int maxY) {
        super();
 
            if (MainCanvas.nativeWidth == 480 && MainCanvas.nativeHeight < 400) {
            divisor = 3;
            range = 10;

        } else if (MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight < 320) {
            divisor = 4;
            range = 10;
        } else if (MainCanvas.screenWidth == 480) {
            divisor = 2;
            range = 10;
        } else if (MainCanvas.screenWidth == 360) {
            divisor = 2;
            range = 10;
        } else if (MainCanvas.screenWidth == 240 || MainCanvas.screenWidth == 320) {
            divisor = 3;
            range = 10;
        } else if (MainCanvas.screenWidth == 176) {
            divisor = 4;
            range = 10;
        } else if (MainCanvas.screenWidth == 128) {
            divisor = 5;
            range = 10;
        } else if (MainCanvas.nativeWidth == 220 && MainCanvas.nativeHeight < 230) {
            divisor = 5;
            range = 10;
        }
        
        this.kind = kind;
        this.active = false;
        this.maxY = maxY;
    }

    public final int getKind() {
        return kind;
    }

    public final int getX() {
        return x;
    }

    public final int getY() {
        return y;
    }

    /**
     * Reverses the velocity and folds it into the remainder at once, so the reflected direction
     * already counts toward the next pixel. Java's % keeps the sign of subX, so the remainder
     * stays strictly between minus divisor and plus divisor.
     */
    private void flipDx() {
        dx = -dx;
        subX += dx;
        subX %= divisor;
    }

    private void flipDy() {
        dy = -dy;
        subY += dy;
        subY %= divisor;
    }

    public int frameCount = 0;

    public final void update() {
        if (!active) {
            return;
        }
        // Expired bullets no longer move. The first call only records a start time, and later
        // calls add the time since the previous call to elapsed.
        if (expired) {
            if (startTime != 0) {
                elapsed += System.currentTimeMillis() - startTime;
                startTime = System.currentTimeMillis();
            }
            if (startTime == 0) {
                startTime = System.currentTimeMillis();
            }
            // an expired bullet stays about a second before it is removed
            if ((elapsed >> 10) >= 1) {
                // elapsed >> 10 becomes non-zero once 1024 ms have built up; then the board's
                // pending cell is cleared and the bullet is freed.
                Board.pendingCell = -1;
                active = false;
            }
            return;
        }

            // frameCount counts from 0 to frameWrap - 1 and wraps; while frameWrap is 0 it stays
            // at 0.
            frameCount++;
            if (frameCount >= frameWrap) {
                frameCount = 0;
            }

        int nx, ny;
        int stepsX, stepsY;

        switch (kind) {
            case 0:
            case 1:
            case 3:
                // Kinds 0, 1 and 3 move ballistically; other kinds are not moved here. Whole
                // pixels are taken from the accumulator and the rest is kept. For example, divisor
                // 3, subX 0 and dx 7 give x += 2 with 1 left; the next frame's 8 gives 2 more with
                // 2 left.
                prevX = x;
                prevY = y;

                subX += dx;
                x += subX / divisor;
                subX %= divisor;

                subY += dy;
                y += subY / divisor;
                subY %= divisor;

                dy += gravity;

                break;

        }

            // walk from the previous to the new position in 8.8 fixed point, checking each cell on the way
            stepsX = x - prevX;
            stepsY = y - prevY;
            // The move is cut into s samples, half the larger axis delta and at least 1, so each
            // sample covers about two pixels on the main axis. Example: moving 10 right and 4 down
            // gives s = 5, stepsX = 10*256/5 = 512 (2 px) and stepsY = 4*256/5 = 204 (about 0.8
            // px).
            int s = (Math.abs(stepsX) > Math.abs(stepsY)) ? Math.abs(stepsX) / 2 : Math.abs(stepsY) / 2;

            if (s <= 0) {
                s = 1;

            }

            stepsX = (((stepsX << 8) << 8) / (s << 8));
            stepsY = (((stepsY << 8) << 8) / (s << 8));

            nx = prevX << 8;
            ny = prevY << 8;

            // After the decrement, the loop from s down to 0 still runs the original s times, so
            // the last sample lands on the new position up to rounding.
            s--;

            int cx = -1, cy = -1;
            for (int i = s; i >= 0; i--) {
                nx += stepsX;
                ny += stepsY;

                // The pixel test runs only when a sample enters a different cell from the previous
                // sample, so each cell crossing is tested once.
                if (cx != CellGrid.toCellX(nx >> 8)
                        || cy != CellGrid.toCellY(ny >> 8)) {
                    cx = CellGrid.toCellX(nx >> 8);
                    cy = CellGrid.toCellY(ny >> 8);
                    if (CellGrid.isPixelSet(nx >> 8, ny >> 8)) {
                        int bx = nx >> 8, by = ny >> 8;
                        int col = CellGrid.toCellX(bx), row = CellGrid.toCellY(by);
                       // A selectable filled cell makes the bullet bounce. Otherwise the tile is
                       // still applied and the walk continues through the cell.
                       if (Board.selectCell(col, row))
                       {

                            Board.applyTile(col, row, this);

                            // Subtraction binds tighter than >>, so sx and sy are the previous
                            // sample in whole pixels: the last point before the cell was entered.
                            int sy = ny - stepsY >> 8, sx = nx - stepsX >> 8;

                            // the cell that was hit
                            int scx = col, scy = row;

int cellCenterX = Board.xOffset + scx * CellGrid.cellWidth + (CellGrid.cellWidth >> 1);
int cellCenterY = Board.yOffset + scy * CellGrid.cellHeight + (CellGrid.cellHeight >> 1);

// horizontal & vertical distance from center just before impact
int hdist = MathUtil.abs(cellCenterX - sx);
int vdist = MathUtil.abs(cellCenterY - sy);

// The axis farther from the cell centre is the one that was crossed. Example: centre (50, 30) and
// last sample (42, 29) give hdist 8 and vdist 1, so dx flips.
if (hdist != vdist) {
    if (hdist >= vdist) {
        flipDx(); // horizontal collision (like left/right)
    } else {
        flipDy(); // vertical collision (like top/bottom)
    }
} else {
    // equal distances: decide from the neighbouring cells
    if (Board.selectCell(scx, scy) && Board.selectCell(scx + 1, scy) && Board.selectCell(scx, scy + 1)) {
        flipDy();
        flipDx();
    } else if (Board.selectCell(scx, scy) && Board.selectCell(scx - 1, scy) && Board.selectCell(scx, scy + 1)) {
        flipDy();
        flipDx();
    } else if (Board.selectCell(scx, scy) && Board.selectCell(scx + 1, scy) && !CellGrid.getCell(scx, scy + 1)) {
        flipDy();
    } else if (Board.selectCell(scx, scy) && Board.selectCell(scx - 1, scy) && !CellGrid.getCell(scx, scy + 1)) {
        flipDy();
    } else if (Board.selectCell(scx, scy) && Board.selectCell(scx, scy + 1) && !CellGrid.getCell(scx + 1, scy)) {
        flipDx();
    } else if (Board.selectCell(scx, scy) && Board.selectCell(scx, scy - 1) && !CellGrid.getCell(scx + 1, scy)) {
        flipDx();
    } else {
        // fallback
        flipDy();
    }
}




                            // actual collision position is where we were before previous step
                            ny = ny - stepsY >> 8;
                            nx = nx - stepsX >> 8;

                            // correct state to pre-impact position
                            y = ny;
                            x = nx;
                            prevX = nx;
                            prevY = ny;

                            // Because the position was reset, the frame's velocity and gravity are
                            // applied to the remainders here instead. The break ends the walk, so
                            // at most one bounce happens per frame.
                            subX += dx;
                            subX %= divisor;

                            subY += dy;
                            subY %= divisor;

                            dy += gravity;

                            break;
                        }

                        Board.applyTile(col, row, this);
                    }
                }
            }

        // maxY is the lower limit given at construction, since y grows downward.
        if (y > maxY) {
            active = false;
        }
    }

    public final void deactivate() {
        active = false;
    }

    public final boolean isDead() {
        return !active;
    }

    public final void markExpired() {
        expired = true;
    }

    /**
     * Ignored while the bullet is active. The aim origin cancels out, so dx is just (cos(angle) *
     * range) >> 6 using the shared aim angle, and dy is the matching sine term. Kind 3 keeps its
     * old dx, which is 0 on a new bullet, so it only moves vertically.
     */
    public final void launch(int str, int x0, int y0) {
        if (active) {
            return;
        }
        this.range = str;
        active = true;
        expired = false;
        startTime = elapsed = 0;
        x = x0;
        y = y0;
        subX = 0;
        subY = 0;
        angle = ShotController.getAngle();
        if (kind != 3) {
            dx = ShotController.projectX(
                    ShotController.getAimX(), angle, range)
                    - ShotController.getAimX();

        }

        dy = ShotController.projectY(
                ShotController.getAimY(), angle, range)
                - ShotController.getAimY();

    }

    /**
     * Same as launch, but with the angle passed in; fireVolley uses it for the three shots of a
     * triple volley.
     */
    public final void launchAtAngle(int str, int x0, int y0, int a) {
        if (active) {
            return;
        }
        this.range = str;
        active = true;
        expired = false;
        startTime = elapsed = 0;
        x = x0;
        y = y0;
        subX = 0;
        subY = 0;
        angle = a;
        if (kind != 3) {
            dx = ShotController.projectX(
                    ShotController.getAimX(), angle, range)
                    - ShotController.getAimX();

        }

        dy = ShotController.projectY(
                ShotController.getAimY(), angle, range)
                - ShotController.getAimY();

    }
}
