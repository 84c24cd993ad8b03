/*
 * Checks curling rules on Stone and MoveChooser inside the running MIDlet, with the game's loop
 * stopped by Boot.menu. thrown builds a moving stone of type 0 with kick speed 10 and no spin, and
 * stone places a resting stone of any type. The tests set MatchScreen.throwCount to switch the
 * guard rule on or off and read private speeds and ranges through Boot. getScore is called both
 * directly and ahead of each MoveChooser the planner tests build.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The curling rules the match rests on: collisions, the guard rule, going out, the house score. */
public class CurlingRulesTest {

    @Test
    public void collisionSplitsTheSpeedByTheImpactAngle() throws Throwable {
        Boot.run(CurlingRulesTest.class, "split");
    }

    @Test
    public void guardRuleInAnEndsFirstFourThrows() throws Throwable {
        Boot.run(CurlingRulesTest.class, "guard");
    }

    static Stone thrown(int x, int y) {
        Stone stone = stone(0, x, y);
        stone.setKickSpeed(10);
        stone.setSpinLevel(0);
        stone.tallyPosition(0);
        stone.startMoving();
        return stone;
    }

    static Stone stone(int type, int x, int y) {
        // The constructor is given a y of 0, and setPosY then moves the stone to the wanted y.
        Stone stone = new Stone((byte) type, x, 0);
        stone.setPosY(y);
        return stone;
    }

    /**
     * kickSpeed is a private long, read by reflection and unboxed.
     */
    static long speed(Stone stone) throws Exception {
        return ((Long) Boot.get(stone, "kickSpeed")).longValue();
    }

    public static void split() throws Exception {
        Boot.menu();
        // A throw count of 6 is past the first four throws, so the guard rule does not apply to
        // these hits.
        MatchScreen.throwCount = 6;
        Stone moving = thrown(50, 1000);
        long total = moving.getSpeed();
        // The struck stone is 8 further in y at the same x, which makes the hit head on.
        Stone hit = stone(1, 50, 1008);
        assertTrue(moving.collideWith(hit));
        assertEquals("head on, the struck stone takes all the speed", total, speed(hit));
        assertFalse(moving.isMoving());
        hit.step();
        assertTrue(hit.getPosY() > 1008);
        assertEquals(50, hit.getPosX());

        moving = thrown(50, 1000);
        Stone glanced = stone(1, 56, 1006);
        assertTrue(moving.collideWith(glanced));
        // The glancing stone is 6 off in both x and y. It takes (900 - blendTable[76]) * total /
        // 900 of the speed, and the thrower keeps total minus that share.
        long share = (900 - Resources.blendTable[76]) * total / 900;
        assertEquals("a glancing hit passes on part of it", share, speed(glanced));
        assertEquals(total - share, speed(moving));
        assertTrue(moving.isMoving() && glanced.isMoving());
        glanced.step();
        assertTrue("and sends it aside", glanced.getPosX() > 56);
    }

    public static void guard() throws Exception {
        Boot.menu();
        // Throw 4 is still within the first four, where the guard rule holds.
        MatchScreen.throwCount = 4;
        Stone moving = thrown(50, 960);
        Stone guard = stone(1, 50, 968);
        assertFalse(moving.collideWith(guard));
        assertTrue("striking a guard early takes the thrown stone out", moving.outOfPlay);
        assertFalse(moving.isMoving() || guard.isMoving());
        // The guard sits at 968, so the thrower is set back to 959, 9 short of it.
        assertEquals("pushed back to touching distance", 959, moving.getPosY());

        // At 982 the thrower is past 978, so the stone it strikes at 990 counts as an ordinary
        // hit.
        moving = thrown(50, 982);
        assertTrue("a stone past 978 is no guard", moving.collideWith(stone(1, 50, 990)));
        MatchScreen.throwCount = 5;
        moving = thrown(50, 960);
        assertTrue("from the fifth throw on it is a hit", moving.collideWith(stone(1, 50, 968)));
        assertFalse(moving.outOfPlay);
    }

    @Test
    public void aTieStillLevelWhenTheEndsRunOutEndsTheMatch() throws Throwable {
        Boot.run(CurlingRulesTest.class, "tie");
    }

    public static void tie() throws Exception {
        Boot.menu();
        MatchScreen scene = (MatchScreen) Boot.start(4);
        // six blank ends after the first, and the seventh ends blank too
        Boot.set(MatchScreen.class, "round", (byte) 6);
        MatchScreen.throwCount = 12;
        scene.state = 6;
        // In state 6 with a delay of 1, one frame lets the screen move on from this end; the match
        // is expected to close in state 5.
        scene.delay = 1;
        Boot.frame();
        assertTrue(scene.ended);
        assertEquals(5, scene.state);
    }

    /**
     * The timeout makes a planner that never settles fail instead of hanging the run.
     */
    @Test(timeout = 60000)
    public void theComputerPlansFromTheStonesInPlay() throws Throwable {
        Boot.run(CurlingRulesTest.class, "plans");
    }

    static MoveChooser plan(int phase, Stone... stones) {
        // getScore runs over the same stones before the MoveChooser is built from them.
        MoveChooser.getScore(stones, stones.length, (byte) 0, -1, true);
        MoveChooser planner = new MoveChooser((byte) 0, stones, stones.length, (byte) phase, false);
        planner.chooseMove();
        return planner;
    }

    public static void plans() throws Exception {
        Boot.menu();
        // Repeated thirty times, and every run must keep the target x within 9 of the guard's x of
        // 80.
        for (int i = 0; i < 30; i++) {
            MoveChooser planner = plan(2, stone(0, 80, 990));
            assertTrue("a draw lines up with the own guard", planner.getTargetX() >= 71 && planner.getTargetX() <= 89);
            // Empty slots are skipped, and only the candidate at the chosen target is compared
            // with MatchScreen.heightOffset.
            for (Candidate shot : (Candidate[]) Boot.get(planner, "candidates")) {
                if (shot != null && shot.posX == planner.getTargetX() && shot.posY == planner.getTargetY()) {
                    assertEquals("the sweep line of the shot chosen", shot.heightOffset, MatchScreen.heightOffset);
                }
            }
        }
        // Type 1 stones at x 42, 50 and 55 give a range that starts at 42 and is 22 wide, reaching
        // 64.
        MoveChooser planner = plan(3, stone(1, 50, 1029), stone(1, 55, 1010), stone(1, 42, 1000));
        assertEquals("the enemy block grows both ways", 42, Boot.num(planner, "rangeStart"));
        assertEquals(22, Boot.num(planner, "rangeWidth"));
        // guards across every lane near the house: the defence spot is found past them
        plan(3, stone(1, 26, 950), stone(1, 44, 950), stone(1, 62, 950), stone(0, 80, 950), stone(0, 53, 1029));
    }

    @Test
    public void stonesGoOut() {
        // The bounds tested here are x from 0 to 103 and y from 872 to 1080. -1, 104, 871 and 1081
        // each lie one step outside.
        assertTrue("off the left side", stone(0, -1, 1000).isOutOfBounds());
        assertTrue("off the right side", stone(0, 104, 1000).isOutOfBounds());
        assertTrue("stopped short of the far line", stone(0, 50, 871).isOutOfBounds());
        assertTrue("past the back", stone(0, 50, 1081).isOutOfBounds());
        Stone resting = stone(0, 103, 872);
        assertFalse(resting.isOutOfBounds());
        resting.outOfPlay = true;
        assertTrue("out stays out", resting.isOutOfBounds());
    }

    @Test
    public void theNearerSideScoresItsStonesInsideTheOther() {
        Stone[] stones = {stone(0, 53, 1029), stone(1, 53, 1000), stone(0, 53, 990), stone(1, 90, 1029)};
        assertEquals("one red stone is nearer than the nearest yellow", 1, MoveChooser.getScore(stones, 4, (byte) 0, -1, true));
        // Side 1 gets the same count, negated.
        assertEquals(-1, MoveChooser.getScore(stones, 4, (byte) 1, -1, true));
        stones[0] = stone(0, 53, 1058);
        assertEquals("equal distances score nothing", 0, MoveChooser.getScore(stones, 4, (byte) 0, -1, true));
        Stone[] red = {stone(0, 53, 1029), stone(0, 53, 990), stone(1, 53, 900)};
        assertEquals("alone in the house, every stone inside counts", 2, MoveChooser.getScore(red, 3, (byte) 0, -1, true));
        // One type 1 stone at y 900 gives side 0 nothing.
        assertEquals(0, MoveChooser.getScore(new Stone[] {stone(1, 53, 900)}, 1, (byte) 0, -1, true));
    }
}
