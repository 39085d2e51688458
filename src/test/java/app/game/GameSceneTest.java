/*
 * Uses one running level and calls GameScene's private loadLevel through reflection to swap level
 * files under it. The first test replays level 0 with scores 0 to 3 and two items collected. For
 * each score it reads the result tier and the stars kept for level 0. Only the best result is
 * kept, and byte 1 of the worm.mainRms record ends at 3. The second test loads all 60 levels and
 * checks that each has strictly rising thresholds reachable with its flagged tiles, has items, and
 * aims from inside the 240 by 280 board.
 */
package app.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Method;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import app.Phone;

/** The rules of GameScene: stars by the level's thresholds, and the level files it reads. */
class GameSceneTest {
    private static GameScene scene;

    @BeforeAll
    static void startALevel() throws Exception {
        Worm.start();
        Worm.toLevelGrid();
        Worm.startLevel(0);
        scene = (GameScene) Worm.scene();
    }

    static void load(int level) throws Exception {
        Method load = GameScene.class.getDeclaredMethod("loadLevel", int.class);
        load.setAccessible(true);
        load.invoke(scene, level);
    }

    static int intField(String name) throws Exception {
        return ((Integer) Worm.field(scene, name)).intValue();
    }

    @Test
    void theStarsFollowTheThresholdsAndOnlyTheBestIsKept() throws Exception {
        // Each row is a score, the expected tier and the expected best stars: the row {1, 1, 2}
        // shows a tier of 1 leaving the 2 earned earlier.
        int[][] scoresAndStars = {{0, 0, 0}, {2, 2, 2}, {1, 1, 2}, {3, 3, 3}};
        for (int i = 0; i < scoresAndStars.length; i++) {
            load(0);
            GameScene.score = scoresAndStars[i][0];
            GameScene.collectedCount = 2;
            Worm.waitForResult();
            assertEquals(scoresAndStars[i][1], intField("resultTier"), "score " + scoresAndStars[i][0]);
            assertEquals(scoresAndStars[i][2], GameMidlet.screen.levelStars[0], "score " + scoresAndStars[i][0]);
        }
        assertEquals(3, Phone.record("worm.mainRms")[1]);
    }

    @Test
    void everyLevelFileReadsAsAWinnableLevel() throws Exception {
        for (int level = 0; level < 60; level++) {
            load(level);
            String name = "level " + level;
            assertEquals(level, intField("levelIndex"), name);
            int t1 = intField("threshold1"), t2 = intField("threshold2"), t3 = intField("threshold3");
            assertTrue(0 < t1 && t1 < t2 && t2 < t3, name);
            assertTrue(Board.countFlagged() >= t3, name);
            assertTrue(((Integer) Worm.field(GameScene.class, "totalItems")).intValue() > 0, name);
            assertTrue(ShotController.getAimX() > Board.xOffset && ShotController.getAimX() < Board.xOffset + 240, name);
            assertTrue(ShotController.getAimY() > Board.yOffset && ShotController.getAimY() < Board.yOffset + 280, name);
        }
    }
}
