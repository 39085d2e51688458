/*
 * Holds the shared aiming and firing state as statics: the aim point and angle, the shot power,
 * and a ring of 50 bullet slots. Input code turns the aim with rotateLeft and rotateRight, builds
 * power through tickHold while holding, and fires with fireVolley, which launches one bullet or a
 * spread of three only when none is active. updateBullets runs each frame to advance the bullets,
 * recount activeBullets and free dead slots. drawShots draws the aiming dots and, while idle, the
 * sprite at the aim point; measureWorm and measureBall must run before it, since the half sizes
 * start at -1.
 */
package app.game;

import javax.microedition.lcdui.Graphics;

import app.graphics.MathUtil;

public final class ShotController {

	private static int restCooldown = 5, cooldown = 5;
	private static int aimX = 0, aimY = 0;
	private static int angle = 270;
	private static int shotCount = 6;
	private static int spawnX = 0, spawnY = 0;

	/**
	 * Ring of slots: nextSlot wraps at 50, and each shot stores a new Bullet in its slot,
	 * replacing whatever was there.
	 */
	public static Bullet[] bullets = new Bullet[50];

	public static int power = 10, maxPower = 10;
	public static boolean tripleShot = false;
	public static int activeBullets = 0;

	private static int nextSlot = 0;
	public static boolean holding = false;

	private static int wormWidth = -1, wormHeight = -1, wormHalfWidth = -1, wormHalfHeight = -1, ballWidth = -1, ballHeight = -1, ballHalfWidth = -1, ballHalfHeight = -1;

	private static int accumulator = 0, speedDivisor = 7, speedStep = 0;
        private static int accel = 5, holdFrames = 0;
	private static int spreadOffset = 0, spreadStep = 0, spreadBase = 0;

	public static final void measureWorm() {
		wormWidth = Assets.sprites[15].getWidth();
		wormHeight = Assets.sprites[15].getHeight();
		wormHalfWidth = wormWidth >> 1;
		wormHalfHeight = wormHeight >> 1;
	}

	public static final void measureBall() {
		ballWidth = Assets.images[26].getWidth();
		ballHeight = Assets.images[26].getHeight();
		ballHalfWidth = ballWidth >> 1;
		ballHalfHeight = ballHeight >> 1;
	}

	/**
	 * w and h are stored as spawnX and spawnY; spawnY is passed to every new bullet as its lowest
	 * allowed y.
	 */
	public static final void setViewport(int x, int y, int w, int h) {
		aimX = x;
		aimY = y;
		spawnX = w;
		spawnY = h;
	}

	public static final int getAimX() {
		return aimX;
	}

	public static final int getAimY() {
		return aimY;
	}

	/**
	 * Resets the angle to 270 and applies per-screen tuning. The first matching branch wins, and
	 * an unlisted size keeps the earlier values.
	 */
	public static final void configure(int x, int y) {


		angle = 270;

		if (MainCanvas.nativeWidth == 480 && MainCanvas.nativeHeight < 400) {
			maxPower = 5;
			restCooldown = cooldown = 5;
			accel = 5;
			spreadStep = 2;
			spreadBase = 4;

		} else if (MainCanvas.nativeWidth == 320 && MainCanvas.nativeHeight < 320) {
			maxPower = 5;
			restCooldown = cooldown = 5;
			accel = 5;
			spreadStep = 2;
			spreadBase = 2;
		} else if (MainCanvas.screenWidth == 480) {
			maxPower = 10;
			restCooldown = cooldown = 5;
			accel = 5;
			spreadStep =  4;
			spreadBase = 4;
		} else if (MainCanvas.screenWidth == 360) {
			maxPower = 7;
			restCooldown = cooldown = 5;
			accel = 5;
			spreadStep =  4;
			spreadBase = 4;
		} else if (MainCanvas.screenWidth == 240 || MainCanvas.screenWidth == 320) {
			maxPower = 5;
			restCooldown = cooldown = 5;
			accel = 5;
			spreadStep = 2;
			spreadBase = 4;
		} else if (MainCanvas.screenWidth == 176) {
			maxPower = 5;
			restCooldown = cooldown = 5;
			accel = 5;
			spreadStep = 2;
			spreadBase = 2;
		} else if (MainCanvas.screenWidth == 128) {
			maxPower = 5;
			restCooldown = cooldown = 5;
			accel = 4;
			spreadStep = 1;
			spreadBase = 2;
		} else if (MainCanvas.nativeWidth == 220 && MainCanvas.nativeHeight < 230) {
			maxPower = 5;
			restCooldown = cooldown = 5;
			accel = 4;
			spreadStep = 1;
			spreadBase = 2;
		}

		aimX = x;
		aimY = y;

	}

	// Rotation speed grows while a direction is held; returns the step in whole degrees.
	private static final void stepAccumulator() {
		cooldown = (cooldown + accel);
		speedStep = ((accumulator = (accumulator + cooldown)) / speedDivisor);
		accumulator = (accumulator % speedDivisor);
	}

	public static final void resetCooldown() {
		cooldown = restCooldown;
	}

	public static final void rotateLeft() {
        stepAccumulator();

        angle -= speedStep;
        normalizeAngle();
    }

    public static final void rotateRight() {
        stepAccumulator();

        angle += speedStep;
        normalizeAngle();
    }

    /**
     * A single correction is enough for steps under 360. The result lies in 0..360, with 360
     * itself kept; for example, 355 + 8 = 363 becomes 3.
     */
    private static void normalizeAngle() {
        if (angle > 360) {
            angle -= 360;
        }
        if (angle < 0) {
            angle += 360;
        }
    }

    public static final int getAngle() {
        return angle;
    }

    /**
     * The scaled cosine times dist is divided by 64 through an arithmetic shift, which rounds
     * toward minus infinity.
     */
    public static final int projectX(int origin, int a, int dist) {
        return origin + ((MathUtil.cos(a) * dist) >> 6);
    }

    public static final int projectY(int origin, int a, int dist) {
        return origin + ((MathUtil.sin(a) * dist) >> 6);
    }

    /**
     * Returns false without firing while any bullet is counted. The count is raised at once, so a
     * second call before updateBullets recounts is refused. A triple shot fires at angle, angle -
     * 10 and angle + 10, and uses up tripleShot.
     */
    public static final boolean fireVolley() {
        if (activeBullets != 0) {
            return false;
        } else {
            int strength, type;
            strength = power;
            type = 0;

            if (!tripleShot) {
                fire(strength, type,aimX,aimY);
                activeBullets++;
            } else {
                // FIRE TRIPLE VOLLEY
                bullets[nextSlot] =
                        new Bullet(type, spawnY);
                bullets[nextSlot].launchAtAngle(
                        strength, aimX, aimY, angle);
                advanceSlot();

                bullets[nextSlot] =
                        new Bullet(type, spawnY);
                bullets[nextSlot].launchAtAngle(
                        strength, aimX, aimY, angle - 10);
                advanceSlot();

                bullets[nextSlot] =
                        new Bullet(type, spawnY);
                bullets[nextSlot].launchAtAngle(
                        strength, aimX, aimY, angle + 10);
                advanceSlot();

                tripleShot = false;
                activeBullets += 3;
            }
            return true;
        }
    }

    public static final void fire(int strength, int type, int x0, int y0)
    {

        System.out.println("firing with str: " + strength);

        bullets[nextSlot] =
                new Bullet(type, spawnY);
        // launch takes the current aim angle, and the strength becomes the bullet's range.
        bullets[nextSlot].launch(strength, x0, y0);
        advanceSlot();
    }

    private static final void advanceSlot() {
        nextSlot++;
        if (nextSlot >= bullets.length) {
            nextSlot = 0;
        }
    }

    public static final void resetPower() {
        power = maxPower;
        holdFrames = 0;
    }

    public static final void tickHold() {
        holdFrames++;
    }

    /**
     * While holding, power rises by one per update after at least one tickHold, up to maxPower +
     * 15 (20 when maxPower is 5). activeBullets counts every non-null slot, including a bullet
     * found dead in this pass; each dead slot is freed and calls GameScene.finishLevel once.
     */
    public static final void updateBullets() {
        if (holding && holdFrames > 0) {
            holdFrames = 0;
            power++;
            if (power > 15 + maxPower) {
                power = 15 + maxPower;

            }
            System.out.println("2 strength: " + power);

        }
        activeBullets = 0;
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] != null) {
                bullets[i].update();
                activeBullets++;
                if (bullets[i].isDead()) {
                    bullets[i] = null;


                    GameScene.finishLevel();
                }
            }
        }
    }

    public static final void clearBullets() {
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = null;
        }
        activeBullets = 0;
        nextSlot = 0;
    }

    public static final void drawShots(Graphics g) {
        if (!tripleShot) {
            for (int k = 0; k < shotCount; k++) {
                // Dots sit at spreadBase + k * spreadStep along the aim; with the 240-wide
                // settings (base 4, step 2) that is 4, 6, ..., 14, scaled by the projection.
                spreadOffset = spreadBase + k * spreadStep;
                int sx = projectX(aimX, angle, spreadOffset);
                int sy = projectY(aimY, angle, spreadOffset);
                g.drawImage(Assets.images[26], sx - ballHalfWidth, sy - ballHalfHeight, 0);
            }
        } else {
            // A pending triple shot draws three rows of dots, 10 degrees apart, matching the
            // angles fireVolley will use.
            for (int spread = -10; spread <= 10; spread += 10) {
                for (int k = 0; k < shotCount; k++) {
                    spreadOffset = spreadBase + k * spreadStep;
                    int sx = projectX(aimX, angle + spread, spreadOffset);
                    int sy = projectY(aimY, angle + spread, spreadOffset);
                    g.drawImage(Assets.images[26], sx - ballHalfWidth, sy - ballHalfHeight, 0);
                }
            }
        }
        // The sprite marks the aim point only while no bullet is in flight.
        if (activeBullets == 0) {
            Assets.sprites[15].setFrame(0);
            Assets.sprites[15].setPosition(
                    aimX - wormHalfWidth,
                    aimY - wormHalfHeight);
            Assets.sprites[15].paint(g);
        }
    }
}
