/**
 * Picks a target point, power steps, pivot and spin angle for a computer-controlled throw. The
 * constructor sorts the given stones by posY into the static stones array and fills the static
 * distances array with each stone's squared distance from (53, 1029). These arrays, together with
 * nearestOwn and nearestEnemy, are shared by every instance and by the static getScore. chooseMove
 * proposes targets through findDefenseSpot, findBestSpot or kickStone, runs planShot on each to
 * derive power, pivot and angle and to check the path for stones, and stores accepted plans with
 * addCandidate. It then copies one random candidate into the fields the getters return and into
 * MatchScreen statics, so the getters hold the chosen shot only after chooseMove has run.
 */
public class MoveChooser {
    private byte side;
    private boolean enemy;
    private byte throwNumber;
    private int targetX;
    private int targetY;
    /**
     * Extra power steps added by planShot for knock shots; any value above zero switches planShot
     * to a fixed slide distance past the target. kickStone sets it, while findDefenseSpot and each
     * stored findBestSpot spot reset it to 0.
     */
    private int extraSteps = 0;
    private int steps;
    private int angle;
    private int pivotX;
    /**
     * Distance added to the planned slide so it matches the rounded step count, later raised by
     * the path score; copied into each candidate and published through MatchScreen.heightOffset.
     */
    private int heightOffset = 0;
    /**
     * Holds 10 entries; addCandidate keeps the first 10 shots found.
     */
    private Candidate[] candidates = new Candidate[10];
    /**
     * Number of filled entries in candidates; the random pick in chooseMove divides by it, so it
     * is tested for zero first.
     */
    private byte count = 0;
    /**
     * Stones sorted by posY ascending; index i here matches index i in distances, and lastIndex,
     * nearestOwn and nearestEnemy all index into this array.
     */
    public static Stone[] stones;
    private static int[] distances;
    /**
     * Indices of the closest enemy and own stone whose squared distance is below 2178, or -1 if
     * none; findNearest rewrites them, so getScore changes them too.
     */
    public static int nearestEnemy;
    public static int nearestOwn;
    /**
     * The x interval [rangeStart, rangeStart + rangeWidth) that covers the nearest enemy stone and
     * the enemy stones before it, set by findEnemyBlock and reused for the fallback pivot.
     */
    private int rangeStart;
    private int rangeWidth;
    public Stone current;
    /**
     * X intervals [x, x + 9] of own stones with posY below 1011, filled by findBestSpot; 16 slots.
     */
    public int[] spanStart = new int[16];
    public int[] spanEnd = new int[16];
    /**
     * Arrival times for each stone up to lastIndex: row 0 at the stone's posY, row 1 at 9 before
     * it, row 2 at 9 past it; rebuilt by every planShot.
     */
    private int[][] times = null;
    /**
     * Highest stones index whose posY does not exceed targetY, so only stones at or before the
     * target are checked against the path; -1 when there are none.
     */
    public int lastIndex;
    /**
     * Count of checked stones whose x lies within 18 of the planned path for the last pivot tried.
     */
    public int score;

    public MoveChooser(byte which, Stone[] stoneList, int num, byte throwNumber, boolean enemy) {
        this.side = which;
        this.enemy = enemy;
        this.throwNumber = throwNumber;
        stones = new Stone[num];
        distances = new int[num];

        int insert;
        // Insertion sort by posY ascending; the strict comparison leaves stones with equal posY in
        // their input order.
        for (insert = 0; insert < num; ++insert) {
            this.current = stoneList[insert];

            int i;
            for (i = insert - 1; i >= 0 && this.current.getPosY() < stones[i].getPosY(); --i) {
                stones[i + 1] = stones[i];
            }

            stones[i + 1] = this.current;
        }

        // Squared distance from (53, 1029); a stone at (60, 1000) gives 7*7 + 29*29 = 890.
        for (insert = 0; insert < stones.length; ++insert) {
            int dx = 53 - stones[insert].getPosX();
            int dy = 1029 - stones[insert].getPosY();
            distances[insert] = dx * dx + dy * dy;
        }

        System.out.println("Rendezett kovek: " + num);

        for (int i = 0; i < num; ++i) {
            System.out.println(stones[i].getPosX() + " Tavolsag: " + distances[i]);
        }

        this.count = 0;
    }

    /**
     * Must follow the planShot whose result it stores, since it copies steps, pivotX, angle,
     * heightOffset and lastIndex as they stand; the target comes from whichever spot finder ran
     * last.
     */
    private void addCandidate() {
        if (this.count < this.candidates.length) {
            this.candidates[this.count] = new Candidate(this, this.targetX, this.targetY, this.pivotX, this.angle, this.steps, this.lastIndex, this.heightOffset);
            ++this.count;
        }
    }

    public int getTargetX() {
        return this.targetX;
    }

    public int getTargetY() {
        return this.targetY;
    }

    public void chooseMove() {
        int i;

        // Throws 0 and 1 try only a guard in line with x 53.
        if (this.throwNumber <= 1) {
            this.findDefenseSpot(53);
            System.out.println("vedelem. OK");
            if (this.planShot()) {
                this.addCandidate();
            }

            System.out.println("lehetoseg. OK");
        } else if (this.throwNumber <= 6) {
            // A positive getScore means own stones lie closest, so a guard is placed in line with
            // the nearest own stone; getScore also refreshes nearestOwn and nearestEnemy from the
            // current distances.
            if (getScore(stones, stones.length, this.side, -1, false) > 0 && nearestOwn >= 0) {
                this.findDefenseSpot(stones[nearestOwn].getPosX());
                if (this.planShot()) {
                    this.addCandidate();
                }
            }

            // findBestSpot stores up to three accepted spots by itself.
            this.findBestSpot(false);
            findNearest(stones, stones.length, this.side);

            // Each enemy stone with squared distance below 2178 becomes a knock target.
            for (i = 0; i < stones.length; ++i) {
                if (distances[i] < 2178L && stones[i].getColor() != this.side) {
                    this.kickStone(i);
                    if (this.planShot()) {
                        this.addCandidate();
                    }
                }
            }

            System.out.println("Eddig ok");
            if (nearestEnemy >= 0) {
                this.findEnemyBlock();

                for (i = 0; i < stones.length; ++i) {
                    // Enemy stones farther out whose x falls inside the range covering the nearest
                    // enemy stone are knocked as well.
                    if (distances[i] > 2178L && stones[i].getColor() != this.side && stones[i].getPosX() >= this.rangeStart && stones[i].getPosX() < this.rangeStart + this.rangeWidth) {
                        this.kickStone(i);
                        if (this.planShot()) {
                            this.addCandidate();
                        }
                    }
                }
            }
        }

        // Fallback when throws 0 and 1 found nothing or a later throw found at most one plan;
        // throws above 6 skip the branches above and reach here with count 0.
        if (this.count < 1 && this.throwNumber <= 1 || this.throwNumber > 1 && this.count <= 1) {
            if (nearestOwn >= 0) {
                this.findDefenseSpot(stones[nearestOwn].getPosX());
                if (this.planShot()) {
                    this.addCandidate();
                }
            }

            // With allowAny true, free spots are stored even when planShot finds the path blocked.
            this.findBestSpot(true);

            for (i = 0; i < stones.length; ++i) {
                if (stones[i].getColor() != this.side) {
                    this.kickStone(i);
                    // An enemy target is stored even with a blocked path when nothing else is, so
                    // count is at least 1 after this loop if any enemy stone exists.
                    if (this.planShot() || this.count == 0) {
                        this.addCandidate();
                    }
                }
            }
        }

        if (this.count > 0) {
            // Scales a non-negative random int into 0..count-1.
            int index = (SWS.random.nextInt() >>> 1) / (Integer.MAX_VALUE / this.count + 1);
            this.targetX = this.candidates[index].posX;
            this.targetY = this.candidates[index].posY;
            this.steps = this.candidates[index].steps;
            this.angle = this.candidates[index].angle;
            this.pivotX = this.candidates[index].pivot;
            // heightOffset and lastIndex reach the match through MatchScreen statics rather than
            // through getters.
            MatchScreen.heightOffset = this.candidates[index].heightOffset;
            MatchScreen.lastIndex = this.candidates[index].index;
        } else {
            System.out.println("Grrrr");
            // Without any plan: steps from 10 to 15, pivot at the middle of the enemy range, angle
            // from -5 to 5; targetX and targetY keep whatever the last spot finder set.
            this.steps = 10 + Math.abs(SWS.random.nextInt()) % 6;
            this.pivotX = this.rangeStart + this.rangeWidth / 2;
            this.angle = SWS.random.nextInt() % 6;
            MatchScreen.lastIndex = 0;
        }

    }

    private void kickStone(int stone) {
        System.out.println("kokiut start");
        // Aims 9 beyond the stone's posY with x shifted by -5 to 5; extraSteps is always 3 because
        // any int modulo 1 is 0, so planShot plans a slide past the target.
        this.targetX = stones[stone].getPosX() + SWS.random.nextInt() % 6;
        this.targetY = stones[stone].getPosY() + 9;
        this.extraSteps = 3 + SWS.random.nextInt() % 1;
        System.out.println("kokiut veg.");
    }

    /**
     * Reads the static distances, so stoneList must be in the same order as the array that filled
     * them; ties keep the lower index because the comparisons are strict.
     */
    private static void findNearest(Stone[] stoneList, int num, byte which) {
        System.out.println("legkozelebb meghat start");
        nearestOwn = -1;
        nearestEnemy = -1;
        int distanceToEnemy = Integer.MAX_VALUE;
        int distanceToOwn = Integer.MAX_VALUE;

        for (int i = 0; i < num; ++i) {
            if (distances[i] < 2178L) {
                if (stoneList[i].getColor() == which) {
                    if (distances[i] < distanceToOwn) {
                        nearestOwn = i;
                        distanceToOwn = distances[i];
                    }
                } else if (distances[i] < distanceToEnemy) {
                    nearestEnemy = i;
                    distanceToEnemy = distances[i];
                }
            }
        }

        System.out.println("legkmeghat. OK");
    }

    /**
     * Returns a signed count of the leading side's stones that lie closer to (53, 1029) than the
     * other side's best stone, positive when stoneType leads; index, unless -1, is left out of the
     * count.
     */
    public static int getScore(Stone[] stoneList, int num, byte stoneType, int index, boolean recompute) {
        System.out.println("getscore start");
        int sum;
        // With recompute, distances is rebuilt from stoneList in its own order.
        if (recompute) {
            distances = new int[num];

            for (sum = 0; sum < num; ++sum) {
                int dx = 53 - stoneList[sum].getPosX();
                int dy = 1029 - stoneList[sum].getPosY();
                distances[sum] = dx * dx + dy * dy;
            }
        }

        findNearest(stoneList, num, stoneType);

        for (sum = 0; sum < num; ++sum) {
            System.out.print(sum + ": ");
            stoneList[sum].describeColor();
            System.out.println("Tav: " + distances[sum]);
        }

        sum = 0;
        int neutral = 0;
        if (nearestEnemy == -1 && nearestOwn == -1) {
            sum = 0;
        } else if (nearestEnemy >= 0 && nearestOwn >= 0 && distances[nearestEnemy] == distances[nearestOwn]) {
            sum = 0;
        } else {
            int closest;
            byte direction;
            if (nearestEnemy >= 0 && nearestOwn >= 0) {
                // Example: own stones at 100 and 400 and the nearest enemy at 900 give closest 900
                // and direction 1, so the loop counts 2.
                if (distances[nearestEnemy] > distances[nearestOwn]) {
                    closest = distances[nearestEnemy];
                    direction = 1;
                } else {
                    closest = distances[nearestOwn];
                    direction = -1;
                }
            } else {
                // Only one side has a stone within 2178, so every stone below that bound belongs
                // to it and is counted.
                closest = 2178;
                if (nearestOwn >= 0) {
                    direction = 1;
                } else {
                    direction = -1;
                }
            }

            // Colour is not checked: a stone closer than the other side's best must belong to the
            // leading side.
            for (int j = 0; j < distances.length; ++j) {
                if (j != index && distances[j] < closest) {
                    sum += direction;
                }
            }
        }

        return sum;
    }

    /**
     * Grows an x interval from the nearest enemy stone over enemy stones at lower indices, so
     * smaller posY, whose x lies from 9 left of the interval start up to its end. Example: start
     * 40, width 9; an enemy at x 35 moves the start to 35, the width to 14 and the threshold to
     * 26.
     */
    private void findEnemyBlock() {
        System.out.println("ellensegvedelm start");
        if (nearestEnemy >= 0) {
            this.rangeStart = stones[nearestEnemy].getPosX();
            this.rangeWidth = 9;
            int threshold = this.rangeStart - 9;

            for (int i = nearestEnemy; i >= 0; --i) {
                if (stones[i].getColor() != this.side && stones[i].getPosX() >= threshold && stones[i].getPosX() <= this.rangeStart + this.rangeWidth) {
                    if (stones[i].getPosX() + 9 > this.rangeStart + this.rangeWidth) {
                        this.rangeWidth = stones[i].getPosX() + 9 - this.rangeStart;
                    }

                    if (stones[i].getPosX() < this.rangeStart) {
                        this.rangeWidth += this.rangeStart - stones[i].getPosX();
                        this.rangeStart = stones[i].getPosX();
                        threshold = this.rangeStart - 9;
                    }
                }
            }
        }

        System.out.println("ellensegved. OK");
    }

    /**
     * True when the centres are under 9 apart, a squared distance below 81.
     */
    private boolean isBlocked(int x, int y, Stone other) {
        int dx = x - other.getPosX();
        int dy = y - other.getPosY();
        return dx * dx + dy * dy < 81;
    }

    /**
     * True when both points have y up to 977 and the x intervals of width 9 starting at x and at
     * the stone overlap.
     */
    private boolean isCovered(int x, int y, Stone target) {
        return y <= 977 && target.getPosY() <= 977 && (x <= target.getPosX() && target.getPosX() <= x + 9 || target.getPosX() <= x && x <= target.getPosX() + 9);
    }

    /**
     * Searches circles around (53, 1029) for a point that has no stone centre within 9 and whose x
     * overlaps an own stone's span, stores up to 3 such spots, and returns whether any was stored.
     * The radius grows by 4 after each full turn and stops at the nearest enemy distance less 4,
     * or at 46 when no enemy is near.
     */
    private boolean findBestSpot(boolean allowAny) {
        System.out.println("getlegjobbhely start");
        boolean found = false;
        int index = 0;

        for (int i = 0; i < stones.length; ++i) {
            if (stones[i].getColor() == this.side && stones[i].getPosY() < 1011) {
                this.spanStart[index] = stones[i].getPosX();
                this.spanEnd[index] = stones[i].getPosX() + 9;
                System.out.print("[" + this.spanStart[index] + "," + this.spanEnd[index] + "] ");
                ++index;
            }
        }

        int radius;
        if (nearestEnemy >= 0) {
            radius = (int) SWS.isqrt(distances[nearestEnemy]) - 4;
        } else {
            radius = 46;
        }

        // The first point tested is (53, 1029) itself; later points come from the pointsX and
        // pointsY tables, whose values are scaled by 256.
        int spotX = 53;
        int spotY = 1029;
        int step = 4;
        int r = step;
        int angleIndex = 0;
        // Angle increment shrinks as the search circle grows.
        int angleStep = 829440 / (2 * Resources.scaledPi * r);

        // attempt counts only stored spots, so the loop also ends once r passes radius.
        for (int attempt = 0; attempt < 3 && r <= radius; ) {
            boolean freeSpace = true;

            for (int i = 0; i < stones.length && freeSpace; ++i) {
                if (this.isBlocked(spotX, spotY, stones[i])) {
                    freeSpace = false;
                }
            }

            if (freeSpace) {
                freeSpace = false;

                for (int i = 0; i < index && !freeSpace; ++i) {
                    if (this.spanStart[i] <= spotX && this.spanEnd[i] >= spotX || spotX <= this.spanStart[i] && this.spanStart[i] <= spotX + 9) {
                        freeSpace = true;
                        this.targetX = spotX;
                        this.targetY = spotY;
                    }
                }
            }

            // The next point is computed before planShot runs, but planShot reads targetX and
            // targetY, which still hold the point just tested.
            spotX = 53;
            int currentX = Resources.pointsX[angleIndex] * r;
            if (currentX != 0) {
                spotX += currentX / 256;
            }

            spotY = 1029;
            int currentY = Resources.pointsY[angleIndex] * r;
            if (currentY != 0) {
                spotY += currentY / 256;
            }

            angleIndex += angleStep;
            // After a full turn of 360 the radius grows and angleStep shrinks with it.
            if (angleIndex >= 360) {
                angleIndex = 0;
                r += step;
                angleStep = 829440 / (2 * Resources.scaledPi * r);
            }

            // planShot here runs with whatever extraSteps earlier calls left; it is reset to 0
            // only once a spot is stored.
            if (freeSpace && (this.planShot() || allowAny)) {
                found = true;
                this.extraSteps = 0;
                ++attempt;
                this.addCandidate();
            }
        }

        System.out.println("getljhely vege ok");
        return found;
    }

    /**
     * Finds the first point, starting at x and a random y from 893 to 947, that no stone with y up
     * to 977 covers. Candidates run x, x+1, x-1, x+2, x-2 and so on, and past 27 to the right the
     * search returns to x one row further on; because isCovered fails for y above 977 the loop
     * always ends.
     */
    private void findDefenseSpot(int x) {
        System.out.println("vedelmihely start");
        int candidateX = x;
        int candidateY = 920 + SWS.random.nextInt() % 28;
        int width = 1;
        boolean found = false;

        while (!found) {
            found = true;

            for (int i = 0; i < stones.length && found; ++i) {
                if (this.isCovered(candidateX, candidateY, stones[i])) {
                    found = false;
                }
            }

            if (!found) {
                // Alternate to the other side of x, stepping further out each time.
                candidateX = x - (candidateX - x);
                if (candidateX >= x) {
                    candidateX += width;
                }

                if (candidateX - x > 27) {
                    candidateX = x;
                    candidateY += width;
                }
            }
        }

        this.targetX = candidateX;
        this.targetY = candidateY;
        this.extraSteps = 0;
        System.out.println("vedelmihely. OK");
    }

    /**
     * Solves d = v*t + a*t^2/2 for the time t at which a stone sent at speed to slide distance has
     * covered reached, with deceleration -587 and a 128 scale.
     */
    public static int timeToReach(long speed, long distance, long reached) {
        // Speed still left after covering reached, from v^2 = 2*587*remaining distance on the 128
        // scale; time is the speed lost divided by 587. When reached equals distance, speedLeft is
        // 0 and the result is speed*128/587.
        long speedLeft = SWS.isqrt(1174L * (distance - reached) * 128L);
        long time = (-speed + speedLeft) * 128L / -587L;
        return (int) time;
    }

    /**
     * Derives steps, heightOffset and speed from the target distance, then searches for a pivot x
     * from 13 to 101 whose curved path misses every stone up to the target; sets angle from the
     * pivot offset and returns whether the path is clear.
     */
    private boolean planShot() {
        System.out.println("powrotx0 start");
        int flightY = 285;
        int distance = this.targetY - flightY;
        // Inverts distance = 372 + 744*steps/20 in tenths of a step. Example: targetY 1020 gives
        // distance 735 and tenths 97, so steps rounds up to 10 and heightOffset becomes 744 - 735
        // = 9.
        int tenths = 200 * (distance - 372) / 744;
        this.steps = tenths / 10;
        this.heightOffset = 0;
        if (tenths % 10 > 5) {
            ++this.steps;
            this.heightOffset = 372 + 744 * this.steps / 20 - distance;
            distance += this.heightOffset;
        }

        int speed;
        // Knock shots add extraSteps, capped at 20, and slide the full distance for that step
        // count instead of stopping at the target.
        if (this.extraSteps > 0) {
            this.steps += this.extraSteps;
            if (this.steps > 20) {
                this.steps = 20;
            }

            this.heightOffset = 0;
            distance = 372 + 744 * this.steps / 20;
            // Both forms give speed = sqrt(2*587*128*distance); the second takes the root before
            // multiplying by 587 and so rounds differently.
            speed = (int) SWS.isqrt(-2 * distance * 128 * -587);
        } else {
            speed = (int) (587L * SWS.isqrt(-2 * distance * 128 / -587));
        }

        int minPivot = 13;
        int maxPivot = 101;
        // stones is sorted by posY, so scanning down from the end finds the last stone at or
        // before targetY.
        this.lastIndex = stones.length - 1;

        while (this.lastIndex >= 0 && stones[this.lastIndex].getPosY() > this.targetY) {
            --this.lastIndex;
        }

        if (this.lastIndex >= 0) {
            this.times = new int[3][this.lastIndex + 1];

            for (int j = 0; j <= this.lastIndex; ++j) {
                this.times[0][j] = timeToReach(speed, distance, stones[j].getPosY() - flightY + this.heightOffset);
                this.times[1][j] = timeToReach(speed, distance, stones[j].getPosY() - 9 - flightY + this.heightOffset);
                this.times[2][j] = timeToReach(speed, distance, stones[j].getPosY() + 9 - flightY + this.heightOffset);
            }
        }

        // Random first side to shift the pivot; after passing 13 or 101 the other side is tried
        // from one step off targetX, and leaving the range a second time ends the search.
        int offsetDirection = SWS.random.nextInt() >= 0 ? 1 : -1;
        // With no stone to check, the path is clear and the pivot stays at targetX.
        boolean found = this.lastIndex < 0;
        byte sidesTried = 0;
        this.pivotX = this.targetX;

        while (!found && sidesTried <= 1) {
            found = true;
            int slope;
            if (this.extraSteps == 0) {
                // For a stopping shot the lateral drift at rest is targetX - pivotX; for a knock
                // shot it is scaled by speed over the speed lost at the target, so the stone is at
                // targetX when it reaches targetY.
                slope = this.targetX - this.pivotX;
            } else {
                int projected = speed + timeToReach(speed, distance, this.targetY - flightY + this.heightOffset) * -587 / 128;
                slope = (this.targetX - this.pivotX) * speed / (speed - projected);
            }

            // score restarts for each pivot, so it reflects the last one tried.
            this.score = 0;

            for (int j = this.lastIndex; j >= 0 && found; --j) {
                // Lateral position grows with the share of speed lost by each time, moving x from
                // pivotX toward pivotX + slope; the stone centre and the points 9 before and past
                // it must each stay more than 9 from the stone's x.
                int centerX = this.pivotX + (speed - (speed + this.times[0][j] * -587 / 128)) * slope / speed;
                int nearX = this.pivotX + (speed - (speed + this.times[1][j] * -587 / 128)) * slope / speed;
                int farX = this.pivotX + (speed - (speed + this.times[2][j] * -587 / 128)) * slope / speed;
                int stoneX = stones[j].getPosX();
                if (Math.abs(centerX - stoneX) <= 9 || Math.abs(nearX - stoneX) <= 9 || Math.abs(farX - stoneX) <= 9) {
                    found = false;
                }

                if (Math.abs(centerX - stoneX) < 18) {
                    ++this.score;
                }
            }

            if (!found) {
                this.pivotX += offsetDirection;
            }

            if (this.pivotX < minPivot || this.pivotX > maxPivot) {
                offsetDirection = -offsetDirection;
                this.pivotX = this.targetX + offsetDirection;
                ++sidesTried;
            }
        }

        ++this.score;
        // Each nearby stone adds 6, that is 9*2/3, to heightOffset; score is at least 1 here.
        this.heightOffset += this.score * 9 * 2 / 3;
        // Angle from the pivot offset using the same 109/10566/20 factors as Stone's curl formula;
        // capped at 10 only from above.
        this.angle = 20 * (this.targetX - this.pivotX) * 10566 / (speed * 109);
        if (this.angle > 10) {
            this.angle = 10;
        }

        System.out.println("pow_rot_x0 ok");
        return found;
    }

    /**
     * steps, angle and pivotX hold the chosen candidate only after chooseMove, as every planShot
     * overwrites them.
     */
    public int getSteps() {
        return this.steps;
    }

    public int getAngle() {
        return this.angle;
    }

    public int getPivot() {
        return this.pivotX;
    }
}
