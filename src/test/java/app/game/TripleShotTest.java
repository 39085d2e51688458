/*
 * Plays level 8 from a save with five levels at three stars and checks the triple shot: the first
 * throw hits the fruit and the triple shot, scoring 6 while keeping both shots, and the next throw
 * sends three bullets for one shot.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import app.Phone;

class TripleShotTest {

    @Test
    void whatTheWormHitsActsTheTripleShotGivesTheShotBackAndAThreeWayThrow() throws Exception {
        // 15 stars unlock level 8, which needs 2·8 − 1 = 15.
        int[] stars = {3, 3, 3, 3, 3};
        Phone.save("worm.mainRms", Worm.savedStars(stars));
        Worm.start();
        Worm.toLevelGrid();
        // Level 8 is row 2, column 0 of the grid: two DOWNs and no RIGHT.
        Worm.startLevel(8);
        assertEquals("2/2", Worm.shotsLeft());

        // five fruit, then the triple shot on top of them
        Worm.throwFullPower();
        Phone.waitUntil("the throw to land", () -> ShotController.activeBullets == 0);
        assertEquals(6, GameScene.score);
        assertEquals("2/2", Worm.shotsLeft());
        assertTrue(ShotController.tripleShot);

        Worm.throwFullPower();
        assertEquals(3, ShotController.activeBullets);
        assertEquals("1/2", Worm.shotsLeft());
    }
}
