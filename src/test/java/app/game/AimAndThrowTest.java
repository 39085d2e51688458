/*
 * Starts level 0 and checks aiming and one throw. The angle begins at 270, turning right raises
 * it, and turning left for twice as long takes it below 270. Holding Fire leaves power at maxPower
 * + 15, and releasing it uses one shot, leaving 1/2. The first bullet must climb more than 50
 * above 270, then fall dead below y 320, left of where it started.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.Phone;

class AimAndThrowTest {

    @Test
    void theArrowsTurnTheAimFireChargesAndTheThrowFliesUnderGravity() throws Exception {
        Worm.start();
        Worm.toLevelGrid();
        Worm.startLevel(0);
        assertEquals(270, ShotController.getAngle());
        Worm.turn(Phone.RIGHT, 200);
        int right = ShotController.getAngle();
        assertTrue(right > 270);
        Worm.turn(Phone.LEFT, 400);
        assertTrue(ShotController.getAngle() < 270);

        Phone.press(Phone.FIRE);
        Phone.sleep(900);
        assertEquals(ShotController.maxPower + 15, ShotController.power);
        Phone.release(Phone.FIRE);
        assertEquals("1/2", Worm.shotsLeft());
        Bullet worm = ShotController.bullets[0];
        int highest = worm.getY();
        int x = worm.getX();
        // The loop ends on the first sample where the worm has moved down, so highest holds the
        // top of the arc.
        while (!worm.isDead() && worm.getY() <= highest) {
            highest = worm.getY();
            Phone.sleep(10);
        }
        assertTrue(highest < 270 - 50, "flew up to " + highest);
        Phone.waitUntil("the fall", () -> worm.isDead());
        assertTrue(worm.getY() > 320);
        assertTrue(worm.getX() < x);
    }
}
