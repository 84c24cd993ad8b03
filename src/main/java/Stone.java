/*
 * Simulates one stone on the sheet in 70 ms ticks. Forward motion comes from kickSpeed slowing
 * over elapsedTime, with lateral curl from spinLevel and the tallied positions; once collideWith
 * has passed speed to another stone, both move straight along collisionDirection in
 * stepWithVelocity. step divides by positionCount, so at least one tallyPosition must come before
 * it, and each tick pairs step with collideWith checks and isOutOfBounds before paint draws the
 * current rotation frame. The kick speed formula matches the one MoveChooser.planShot uses for a
 * step count.
 */
import javax.microedition.lcdui.Graphics;

/**
 * One stone in fixed-point coordinates: posX is x and posY is the distance along the sheet,
 * stepped in 70 ms ticks. A stone switches to stepWithVelocity once a collision has been
 * detected for it.
 */
public class Stone {
    public int startX;
    public int startY;
    /**
     * 1 draws the yellow frames and any other value the red ones.
     */
    public byte stoneType;

    public Stone(byte stoneType, int startX, int startY) {
        this.startX = startX;
        this.startY = startY;
        this.lastX = startX;
        this.posX = startX;
        // posY is 176 minus the given y, so a larger posY is farther along; lastPosY starts equal
        // to it.
        this.posY = this.lastPosY = 176 - startY;
        this.stoneType = stoneType;
        this.elapsedTime = 0;
        this.lastTraveledDistance = 0L;
        this.traveledDistance = 0L;
        // Default kick speed until setKickSpeed replaces it.
        this.kickSpeed = 10566L;
        this.lastCurlDistance = 0L;
        this.curlDistance = 0L;
        this.verticalSpeed = 0;
        this.horizontalSpeed = 0;
        this.spinLevel = 0;
        // With spinLevel 0 the product is zero, so the drift divide is skipped.
        this.driftSpeed = this.kickSpeed * 109L / 10566L * this.spinLevel;
        if (this.driftSpeed != 0L) {
            this.driftSpeed /= 20L;
        }

        this.collisionDetectedInTick = false;
        this.collidedStone = null;
    }

    public byte getColor() {
        return this.stoneType;
    }

    /**
     * Rotation frame from 0 to 23, chosen by updateFrame.
     */
    private int frame = 0;
    private boolean isMoving = false;

    /**
     * Per-tick displacement, the difference between consecutive cumulative distances.
     */
    private int verticalSpeed;
    private int horizontalSpeed;

    private int spinLevel;
    /**
     * Milliseconds since release or since the last collision, which resets it to 0.
     */
    private int elapsedTime;
    /**
     * Cumulative forward distance this tick and last tick; their difference is verticalSpeed.
     */
    private long traveledDistance;
    private long lastTraveledDistance;
    private long kickSpeed;
    private long driftSpeed;
    /**
     * Cumulative lateral curl; its change per tick becomes horizontalSpeed.
     */
    private long curlDistance;
    private long lastCurlDistance;

    private int posX;
    private int posY;
    private int lastX;
    private int lastPosY;
    private boolean collisionDetectedInTick = false;
    /**
     * Direction used after a collision; a stone that has not collided keeps (0, 1), straight along
     * posY.
     */
    private Vector2 collisionDirection = new Vector2(0, 1);
    private long lastCollisionVelocityY;
    private long collisionVelocityY;
    private long collisionVelocityX;
    private long lastCollisionVelocityX;
    /**
     * Partner of the last collision; collideWith ignores a repeat hit between the same pair.
     */
    public Stone collidedStone = null;
    /**
     * Milliseconds credited by tallyPosition, during which getSpeed applies the smaller
     * deceleration 513.
     */
    private long sweptTime = 0L;
    private int leftPos;
    private int centerPos;
    private int rightPos;
    private int positionCount = 0;
    /**
     * Once set, isOutOfBounds keeps returning true.
     */
    public boolean outOfPlay = false;
    private boolean markedForRemoval;
    private Vector2 collisionOffset = new Vector2(0, 0);

    public void describeColor() {
        String string = this.stoneType == 0 ? "PIROS" : "SARGA";
    }

    public void setKickSpeed(int speed) {
        // Same formula as MoveChooser.planShot: speed = sqrt(2*587*128*distance) with distance =
        // 372 + 744*speed/20. Example: 10 gives distance 744 and 10573, close to the default
        // 10566.
        this.kickSpeed = SWS.isqrt(-2L * (372 + 744 * speed / 20) * 128L * -587L);
    }

    public void setSpinLevel(int level) {
        this.spinLevel = level;
        // Resets the tallies, leaving positionCount 0; step divides by it, so tallyPosition must
        // run at least once before the next step.
        this.centerPos = this.leftPos = this.rightPos = this.positionCount = 0;
        this.driftSpeed = this.kickSpeed * 109L / 10566L * this.spinLevel;
        this.driftSpeed /= 10L;
    }

    public void tallyPosition(int x) {
        // Samples far from the stone count as centre; samples near it shift the left/right balance
        // that later bends the path, and each near sample also adds 70 to sweptTime, which
        // changes the deceleration used in getSpeed.
        if (x > this.posX + 13 || x < this.posX - 4) {
            this.centerPos++;
        } else {
            this.sweptTime += 70L;
            // Example with posX 50: x 47 counts left, x 60 right, x 55 centre, and x 70 centre
            // with no sweptTime added.
            if (x <= this.posX) {
                this.leftPos++;
            } else if (x >= this.posX + 9) {
                this.rightPos++;
            } else {
                this.centerPos++;
            }
        }

        this.positionCount++;
    }

    public void startMoving() {
        long speed = this.getSpeed();
        // Distance over one 70 ms tick at the mean of kick and current speed; 256 divides by 2 for
        // the mean and by 128 for the speed scale.
        this.verticalSpeed = (int) ((this.kickSpeed + speed) * 70L / 256L / 1000L);
        this.isMoving = true;
    }

    public void step() {
        if (this.collisionDetectedInTick) {
            this.stepWithVelocity();
        } else {
            this.elapsedTime += 70;
            long currentSpeed = this.getSpeed();
            // Same formula over the whole elapsedTime, so each tick's move is the difference from
            // the previous total.
            this.traveledDistance = (this.kickSpeed + currentSpeed) * this.elapsedTime / 256L / 1000L;
            this.verticalSpeed = (int) (this.traveledDistance - this.lastTraveledDistance);
            // A falling total means the speed has passed zero: the stone stops and posY no longer
            // changes.
            if (this.verticalSpeed < 0) {
                this.isMoving = false;
                this.verticalSpeed = 0;
            } else {
                this.isMoving = true;
            }

            this.lastTraveledDistance = this.traveledDistance;
            this.lastPosY = this.posY;
            this.posY += this.verticalSpeed;

            // Curl is the speed lost times 109/10566/20 times the balance spinLevel*count - 2*left
            // + 2*right, averaged over positionCount. Example: spin 0, left 0, right 3, centre 1
            // and 4000 speed lost give 4000*109*6/10566/20/4 = 3.
            this.curlDistance = (this.kickSpeed - currentSpeed) * 109L * (this.spinLevel * (this.leftPos + this.centerPos + this.rightPos) - 2 * this.leftPos + 2 * this.rightPos) / 10566L / 20L / this.positionCount;
            this.horizontalSpeed = (int) (this.curlDistance - this.lastCurlDistance);
            this.lastCurlDistance = this.curlDistance;
            this.lastX = this.posX;
            this.posX += this.horizontalSpeed;
            // Only this uncollided path advances the rotation frame.
            this.updateFrame();
        }
    }

    public int getStepY() {
        return this.verticalSpeed;
    }

    /**
     * Splits the cumulative distance along collisionDirection into x and y parts by the squared
     * component ratios, restores their signs, and moves by the change since the previous tick; the
     * stone counts as moving while its speed is above 127.
     */
    private void stepWithVelocity() {
        this.elapsedTime += 70;
        long currentSpeed = this.getSpeed();
        this.traveledDistance = (this.kickSpeed + currentSpeed) * this.elapsedTime / 256L / 1000L;
        int directionLengthSquared = Vector2.lengthSquared(this.collisionDirection);
        this.collisionVelocityX = SWS.isqrt(this.traveledDistance * this.traveledDistance * this.collisionDirection.x * this.collisionDirection.x / directionLengthSquared);
        this.collisionVelocityY = SWS.isqrt(this.traveledDistance * this.traveledDistance * this.collisionDirection.y * this.collisionDirection.y / directionLengthSquared);
        if (this.collisionDirection.y < 0) {
            this.collisionVelocityY = -this.collisionVelocityY;
        }

        if (this.collisionDirection.x < 0) {
            this.collisionVelocityX = -this.collisionVelocityX;
        }

        this.horizontalSpeed = (int) (this.collisionVelocityX - this.lastCollisionVelocityX);
        this.verticalSpeed = (int) (this.collisionVelocityY - this.lastCollisionVelocityY);
        this.lastCollisionVelocityX = this.collisionVelocityX;
        this.lastCollisionVelocityY = this.collisionVelocityY;
        this.posX += this.horizontalSpeed;
        this.posY += this.verticalSpeed;
        this.isMoving = currentSpeed > 127L;
    }

    public boolean isOutOfBounds() {
        // Out of play when already flagged, x outside 0 to 103, stopped before posY 872, or past
        // 1080.
        this.markedForRemoval = this.outOfPlay || this.posX <= -1 || this.posX >= 104 || !this.isMoving && this.posY < 872 || this.posY > 1080;
        if (this.markedForRemoval) {
            this.isMoving = false;
        }

        this.outOfPlay = this.markedForRemoval;
        return this.markedForRemoval;
    }

    /**
     * Example: after 1000 ms with sweptTime 0 the result is kickSpeed - 587; with all 1000 ms
     * swept it is kickSpeed - 513.
     */
    public long getSpeed() {
        // Current speed: kickSpeed less deceleration, where time past sweptTime slows at 587
        // and the time before it at 513.
        return this.kickSpeed + (-587L * (this.elapsedTime - this.sweptTime) + -513L * this.sweptTime) / 1000L;
    }

    public boolean isMoving() {
        return this.isMoving;
    }

    public int getPosY() {
        return this.posY;
    }

    public int getPosX() {
        return this.posX;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    // Picks one of 24 rotation frames; a larger spin level turns faster.
    private void updateFrame() {
        if (this.spinLevel != 0) {
            int i = this.spinLevel;
            if (i < 0) {
                i = -i;
            }

            // Turns one frame every (11 - |spinLevel|) ticks; spinLevel must stay between -10
            // and 10, since 11 gives a zero divisor.
            this.frame = this.elapsedTime / 70 / (11 - i) % 24;
            if (this.spinLevel < 0) {
                // Negative spin counts frames down from 23.
                this.frame = 23 - this.frame;
            }
        } else {
            this.frame = 0;
        }

    }

    public void paint(Graphics g) {
        // Drawn only when posY lies from horizon - 176 to horizon + 9; screen y is horizon - posY.
        if (this.posY <= MatchScreen.horizon + 9 && this.posY >= MatchScreen.horizon - 176) {
            if (this.stoneType == 1) {
                Resources.curlingYellow.drawFrame(g, this.posX, MatchScreen.horizon - this.posY, 0, this.frame);
            } else {
                Resources.curlingRed.drawFrame(g, this.posX, MatchScreen.horizon - this.posY, 0, this.frame);
            }

        }
    }

    /**
     * Centres closer than 9, a squared distance below 81, collide; the 18 box test is a cheaper
     * first check. Returns whether this stone has collided: the flag is set only here and never
     * cleared after construction, so from then on step always uses stepWithVelocity.
     */
    public boolean collideWith(Stone other) {
        int deltaX = other.posX - this.posX;
        int deltaY = other.posY - this.posY;
        boolean isColliding = Math.abs(deltaX) <= 18 && Math.abs(deltaY) <= 18 && deltaX * deltaX + deltaY * deltaY < 81 && this.collidedStone != other && other.collidedStone != this;
        // In an end's first four throws a stone striking one short of 978 is pushed back to touching
        // distance and taken out of play instead of transferring its speed.
        if (isColliding && MatchScreen.throwCount <= 4 && other.posY <= 978) {
            isColliding = false;
            this.outOfPlay = true;
            this.isMoving = false;
            this.collisionOffset.x = deltaX;
            this.collisionOffset.y = deltaY;
            Vector2.setLength(this.collisionOffset, 9);
            // Moves this stone back along the offset so the centres end exactly 9 apart.
            this.posX -= this.collisionOffset.x - deltaX;
            this.posY -= this.collisionOffset.y - deltaY;
        }

        if (isColliding) {
            this.collidedStone = other;
            other.collidedStone = this;
            this.collisionDetectedInTick = true;
            other.collisionDetectedInTick = true;
            other.elapsedTime = 0;
            other.sweptTime = 0L;
            long totalSpeed = this.getSpeed();
            // The struck stone moves forward with a sideways part twice the x offset; a head-on
            // hit gives (0, 9).
            other.collisionDirection.x = deltaX * 2;
            other.collisionDirection.y = 9;
            long collisionDot = Vector2.dot(this.collisionDirection, other.collisionDirection);
            // collisionFactor is 128 times the absolute cosine between the two directions.
            // Example: a stone still moving along (0, 1) striking dead centre gives dot 9 and
            // factor 128; with deltaX 4 the direction is (8, 9) and the factor 95.
            long collisionFactor = SWS.isqrt(16384L * collisionDot * collisionDot / ((long) Vector2.lengthSquared(this.collisionDirection) * (long) Vector2.lengthSquared(other.collisionDirection)));
            // The struck stone takes (900 - blendTable[factor])/900 of the current speed and this
            // stone keeps the rest, so the two speeds add up to the speed before the hit.
            other.kickSpeed = (900 - Resources.blendTable[(int) collisionFactor]) * totalSpeed / 900L;
            this.kickSpeed = totalSpeed - other.kickSpeed;
            other.isMoving = other.kickSpeed > 127L;
            this.isMoving = this.kickSpeed > 127L;
            Vector2.setLength(this.collisionDirection, 128);
            Vector2.setLength(other.collisionDirection, 64 * (900 - Resources.blendTable[(int) collisionFactor]) / 900);
            // This stone's new direction is its own scaled to 128 minus the struck stone's, scaled
            // by the same share.
            Vector2.subtract(this.collisionDirection, this.collisionDirection, other.collisionDirection);
            this.collisionOffset.x = deltaX;
            this.collisionOffset.y = deltaY;
            Vector2.setLength(this.collisionOffset, 9);
            // The struck stone is pushed forward so the centres end 9 apart.
            other.posX += this.collisionOffset.x - deltaX;
            other.posY += this.collisionOffset.y - deltaY;
            // Both stones restart their distance and velocity totals from 0, so their next
            // stepWithVelocity moves only by the new motion.
            this.elapsedTime = 0;
            this.lastTraveledDistance = 0L;
            this.traveledDistance = 0L;
            other.lastTraveledDistance = 0L;
            other.traveledDistance = 0L;
            this.sweptTime = 0L;
            this.lastCollisionVelocityY = 0L;
            this.lastCollisionVelocityX = 0L;
            this.collisionVelocityY = 0L;
            this.collisionVelocityX = 0L;
            other.lastCollisionVelocityY = 0L;
            other.lastCollisionVelocityX = 0L;
            other.collisionVelocityY = 0L;
            other.collisionVelocityX = 0L;
            GameScreen2.playSound(2);
        }

        return this.collisionDetectedInTick;
    }
}
