/**
 * Holds a fixed-size pool of actors as parallel arrays indexed by slot, and steps each one frame
 * by frame. The constructor allocates every array for count slots and runs resetDefaults on each.
 * configure reuses a slot: it resets the slot, marks it active, converts the pixel spawn point to
 * 8.8 fixed point and applies per-type boxes, timers and speeds. update then adds acceleration and
 * velocity into position and runs the type's movement and animation rules, reading GameCanvas for
 * screen size, frame count and random numbers. update never counts down cooldown or phaseCount, so
 * any countdown of those values has to happen outside update.
 */
public class ActorPool {
    /**
     * Column indices into each two-element position, leftTarget and rightTarget row: 0 holds x and
     * 1 holds y.
     */
    int xIndex = 0;
    int yIndex = 1;
    /**
     * Column indices into each four-element velocity row: vx and vy are added to position every
     * update, and ax and ay are added to vx and vy just before that.
     */
    int vxIndex = 0;
    int vyIndex = 1;
    int axIndex = 2;
    int ayIndex = 3;

    // positions, velocities and speeds are 8.8 fixed point
    int[][] position;
    /**
     * Two extra 8.8 points per slot; configure and the type 22 branch of update place them half a
     * screen left and right of the actor and move their y values independently of the actor's own
     * y.
     */
    int[][] leftTarget;
    int[][] rightTarget;
    int[][] velocity;
    /**
     * Multiplier in 8.8 fixed point used when type 7 picks a random heading; the default 768 is
     * 3.0.
     */
    int[] speedScale;
    /**
     * Behaviour selector for the switches in configure and update; resetDefaults stores -1, which
     * matches no case in either switch.
     */
    int[] type;

    int stateIndex = 0;
    int counterIndex = 1;

    /**
     * Pair read through stateIndex and counterIndex; update writes the animation frame to the
     * state column, and type 0 also uses the counter column to walk its frame sequence.
     */
    int[][] animState;

    /**
     * Each box row holds four signed pixel offsets from the position in the order left, top,
     * right, bottom, as the wall tests in update read [0] and [2] as the horizontal extents. Byte
     * storage limits each offset to -128..127.
     */
    byte[][] collisionBox;
    byte[][] hurtBox;
    byte[][] grazeBox;
    byte[][] bodyBox;
    byte[][] shieldBox;
    byte[][] dashBox;

    /**
     * life is reused as a countdown by several types (the type 2 pause, the type 4 budget, the
     * signed type 31 cycle), and maxLife is the value it is refilled from.
     */
    int[] maxLife;
    int[] life;
    /**
     * Set by type 4 when its x is clamped; within this class only resetDefaults clears it.
     */
    boolean[] bounced;
    int[] bounceCount;
    int[] phase;
    int[] timerReset;
    /**
     * timer counts down in update for types 13, 20, 21 and 22, and timerReset is the value it is
     * reloaded with.
     */
    int[] timer;
    int[] maxSpeed;
    int[] maxSpeedX;
    int[] maxSpeedY;
    int[] shotDelay;
    int[] duration;
    /**
     * update only compares or assigns cooldown, never counting it down; the type 7, 20 and 21
     * branches react once it falls below a threshold.
     */
    int[] cooldown;
    int[] phaseCount;
    int[] variant;
    boolean[] forced;
    int[] reward;

    /**
     * The -1 from resetDefaults selects the per-type branch of update; any value of zero or more
     * skips that branch and is only incremented each frame.
     */
    int[] age;
    /**
     * Both start at -1; once set to zero or more, update counts them up each frame, and for type
     * 22 a non-negative value stops the matching left or right target from moving.
     */
    int[] hitTimer;
    int[] hitTimerB;
    boolean[] hit;
    byte[] kind;
    /**
     * Frame countdown that update lowers by one while positive, stopping at zero.
     */
    int[] invulnerable;
    int[] points;
    boolean[] dead;
    /**
     * 0 after resetDefaults and 1 after configure.
     */
    int[] active;

    /**
     * Allocates every array for count slots, so the pool never grows and every index passed to the
     * other methods must lie in 0..count-1. Each slot is then filled with defaults, leaving it
     * inactive with type -1.
     */
    public ActorPool(int count) {
        position = new int[count][2];
        leftTarget = new int[count][2];
        rightTarget = new int[count][2];
        velocity = new int[count][4];
        speedScale = new int[count];
        type = new int[count];
        animState = new int[count][2];
        collisionBox = new byte[count][4];
        hurtBox = new byte[count][4];
        grazeBox = new byte[count][4];
        bodyBox = new byte[count][4];
        shieldBox = new byte[count][4];
        dashBox = new byte[count][4];
        maxLife = new int[count];
        life = new int[count];
        bounced = new boolean[count];
        bounceCount = new int[count];
        phase = new int[count];
        timerReset = new int[count];
        timer = new int[count];
        maxSpeed = new int[count];
        maxSpeedX = new int[count];
        maxSpeedY = new int[count];
        shotDelay = new int[count];
        duration = new int[count];
        cooldown = new int[count];
        phaseCount = new int[count];
        variant = new int[count];
        forced = new boolean[count];
        reward = new int[count];
        age = new int[count];
        hitTimer = new int[count];
        hitTimerB = new int[count];
        hit = new boolean[count];
        kind = new byte[count];
        invulnerable = new int[count];
        points = new int[count];
        dead = new boolean[count];
        active = new int[count];

        for(int index = 0; index < count; ++index) {
            resetDefaults(index);
        }

    }

    /**
     * Writes the shared defaults into every per-slot array for one slot, so a reused slot keeps
     * nothing from its previous actor. All six boxes default to the same 20 by 26 pixel rectangle
     * centred on the position, and the maxSpeed values here are whole units that configure later
     * shifts into 8.8.
     */
    private void resetDefaults(int index) {
        position[index][xIndex] = 0;
        position[index][yIndex] = 0;
        leftTarget[index][xIndex] = 0;
        leftTarget[index][yIndex] = 0;
        rightTarget[index][xIndex] = 0;
        rightTarget[index][yIndex] = 0;
        velocity[index][vxIndex] = 0;
        velocity[index][vyIndex] = 0;
        velocity[index][axIndex] = 0;
        velocity[index][ayIndex] = 0;
        // 768 is 3.0 in 8.8.
        speedScale[index] = 768;
        type[index] = -1;
        animState[index][stateIndex] = 0;
        animState[index][counterIndex] = 0;
        collisionBox[index][0] = -10;
        collisionBox[index][1] = -13;
        collisionBox[index][2] = 10;
        collisionBox[index][3] = 13;
        hurtBox[index][0] = -10;
        hurtBox[index][1] = -13;
        hurtBox[index][2] = 10;
        hurtBox[index][3] = 13;
        grazeBox[index][0] = -10;
        grazeBox[index][1] = -13;
        grazeBox[index][2] = 10;
        grazeBox[index][3] = 13;
        bodyBox[index][0] = -10;
        bodyBox[index][1] = -13;
        bodyBox[index][2] = 10;
        bodyBox[index][3] = 13;
        shieldBox[index][0] = -10;
        shieldBox[index][1] = -13;
        shieldBox[index][2] = 10;
        shieldBox[index][3] = 13;
        dashBox[index][0] = -10;
        dashBox[index][1] = -13;
        dashBox[index][2] = 10;
        dashBox[index][3] = 13;
        maxLife[index] = 15;
        life[index] = 0;
        bounced[index] = false;
        bounceCount[index] = 0;
        phase[index] = 0;
        timerReset[index] = 100;
        timer[index] = 100;
        maxSpeed[index] = 2;
        maxSpeedX[index] = 1;
        maxSpeedY[index] = 1;
        shotDelay[index] = 0;
        duration[index] = 90;
        cooldown[index] = 90;
        phaseCount[index] = 2;
        variant[index] = 3;
        forced[index] = false;
        reward[index] = 20;
        // -1 keeps the slot out of the aging branch of update.
        age[index] = -1;
        hitTimer[index] = -1;
        hitTimerB[index] = -1;
        hit[index] = false;
        kind[index] = 0;
        invulnerable[index] = 0;
        points[index] = 0;
        dead[index] = false;
        active[index] = 0;
    }

    /**
     * Resets the slot, marks it active and applies the type's overrides. x and y are whole pixels
     * and are shifted into 8.8, while vx, vy, ax and ay are stored as given and so must already be
     * 8.8. Types without a case, such as 9 or 10, keep every default apart from position, velocity
     * and type.
     */
    public void configure(int index, int type, int x, int y, int vx, int vy, int ax, int ay) {
        resetDefaults(index);
        active[index] = 1;
        this.type[index] = type;
        // Shifting by 8 converts pixels to 8.8: x = 40 becomes 10240.
        position[index][xIndex] = x << 8;
        position[index][yIndex] = y << 8;
        velocity[index][vxIndex] = vx;
        velocity[index][vyIndex] = vy;
        velocity[index][axIndex] = ax;
        velocity[index][ayIndex] = ay;
        switch (type) {
            case 0:
                collisionBox[index][0] = -5;
                collisionBox[index][1] = -8;
                collisionBox[index][2] = 5;
                collisionBox[index][3] = 8;
                reward[index] = 10;
                kind[index] = 0;
                points[index] = 10;
                break;
            case 1:
                collisionBox[index][0] = -10;
                collisionBox[index][1] = -9;
                collisionBox[index][2] = 10;
                collisionBox[index][3] = 9;
                duration[index] = 20;
                // With duration 20, duration >> 1 is 10, so the remainder lies in 0..9 and
                // cooldown starts between 15 and 24, spreading out when actors of this type first
                // act.
                cooldown[index] = Math.abs(GameCanvas.random.nextInt()) % (duration[index] >> 1) + 15;
                phaseCount[index] = 1;
                shotDelay[index] = 3;
                kind[index] = 1;
                points[index] = 20;
                break;
            case 2:
                collisionBox[index][0] = -10;
                collisionBox[index][1] = -6;
                collisionBox[index][2] = 10;
                collisionBox[index][3] = 6;
                duration[index] = 8;
                cooldown[index] = duration[index];
                phaseCount[index] = 2;
                shotDelay[index] = 10;
                kind[index] = 0;
                maxSpeed[index] = 20;
                points[index] = 30;
                break;
            case 3:
                collisionBox[index][0] = -15;
                collisionBox[index][1] = -10;
                collisionBox[index][2] = 15;
                collisionBox[index][3] = 10;
                maxSpeed[index] = 55;
                duration[index] = 8;
                // cooldown starts at a random value in 0..7, the remainder by duration 8.
                cooldown[index] = Math.abs(GameCanvas.random.nextInt()) % duration[index];
                // Here phase is the pixel y at which update ends the descent and turns the actor
                // sideways; this gives 40 to 69.
                phase[index] = 40 + Math.abs(GameCanvas.random.nextInt()) % 30;
                bounceCount[index] = 0;
                kind[index] = 1;
                points[index] = 40;
                break;
            case 4:
                // Compares the spawn x in pixels with half the screen width: on the left half the
                // collision box reaches 90 pixels to the left of the position, on the right half
                // 90 pixels to the right.
                if (position[index][xIndex] >> 8 < GameCanvas.screenWidth >> 1) {
                    collisionBox[index][0] = -90;
                    collisionBox[index][1] = -10;
                    collisionBox[index][2] = 10;
                    collisionBox[index][3] = 10;
                } else {
                    collisionBox[index][0] = -10;
                    collisionBox[index][1] = -10;
                    collisionBox[index][2] = 90;
                    collisionBox[index][3] = 10;
                }

                maxSpeed[index] = 40;
                maxLife[index] = 100;
                life[index] = maxLife[index];
                kind[index] = 1;
                reward[index] = 20;
                points[index] = 60;
                break;
            case 5:
            case 30:
            case 31:
                collisionBox[index][0] = -13;
                collisionBox[index][1] = -13;
                collisionBox[index][2] = 13;
                collisionBox[index][3] = 13;
                maxSpeed[index] = 80;
                duration[index] = 30;
                // Type 31 shares this setup but with a shorter duration of 10, which also becomes
                // its starting cooldown.
                if (type == 31) {
                    duration[index] = 10;
                }

                cooldown[index] = duration[index];
                phase[index] = 40 + Math.abs(GameCanvas.random.nextInt()) % 30;
                bounceCount[index] = 0;
                kind[index] = 1;
                points[index] = 40;
                break;
            case 6:
                collisionBox[index][0] = -7;
                collisionBox[index][1] = -9;
                collisionBox[index][2] = 7;
                collisionBox[index][3] = 9;
                maxSpeed[index] = 100;
                reward[index] = 20;
                kind[index] = 1;
                points[index] = 10;
                break;
            case 7:
                collisionBox[index][0] = -10;
                collisionBox[index][1] = -5;
                collisionBox[index][2] = 10;
                collisionBox[index][3] = 5;
                duration[index] = 50;
                cooldown[index] = duration[index];
                maxSpeed[index] = 80;
                shotDelay[index] = 10;
                reward[index] = 20;
                kind[index] = 1;
                maxLife[index] = 15;
                life[index] = 0;
                points[index] = 60;
                break;
            case 8:
                collisionBox[index][0] = -4;
                collisionBox[index][1] = -3;
                collisionBox[index][2] = 4;
                collisionBox[index][3] = 3;
                kind[index] = 1;
                break;
            case 10:
            case 11:
            case 12:
            case 13:
                collisionBox[index][0] = -7;
                collisionBox[index][1] = -7;
                collisionBox[index][2] = 7;
                collisionBox[index][3] = 7;
                kind[index] = 3;
                if (type == 13) {
                    // Type 13 starts on frame 0 or 1 at random and flips frames every 25 updates
                    // through timer.
                    animState[index][stateIndex] = Math.abs(GameCanvas.random.nextInt()) % 2;
                    timerReset[index] = 25;
                    timer[index] = timerReset[index];
                }
                break;
            case 20:
                collisionBox[index][0] = -6;
                collisionBox[index][1] = -12;
                collisionBox[index][2] = 6;
                collisionBox[index][3] = 2;
                duration[index] = 30;
                timerReset[index] = 50;
                timer[index] = timerReset[index];
                cooldown[index] = duration[index];
                variant[index] = 2;
                maxSpeed[index] = 500;
                speedScale[index] = 768;
                reward[index] = 50;
                kind[index] = 2;
                bodyBox[index][0] = -35;
                bodyBox[index][1] = -35;
                bodyBox[index][2] = 35;
                bodyBox[index][3] = 35;
                points[index] = 200;
                break;
            case 21:
                collisionBox[index][0] = -8;
                collisionBox[index][1] = -15;
                collisionBox[index][2] = 8;
                collisionBox[index][3] = 15;
                duration[index] = 80;
                cooldown[index] = duration[index];
                timerReset[index] = 20;
                timer[index] = timerReset[index];
                variant[index] = 3;
                maxSpeed[index] = 800;
                speedScale[index] = 768;
                reward[index] = 50;
                kind[index] = 2;
                bodyBox[index][0] = -50;
                bodyBox[index][1] = -30;
                bodyBox[index][2] = 50;
                bodyBox[index][3] = 30;
                points[index] = 300;
                break;
            case 22:
                // The targets start half a screen width either side of the actor and 1280 (5
                // pixels) below it. The shifts group left to right, so with a width of 240 the
                // offset is 120 << 8 = 30720.
                leftTarget[index][xIndex] = position[index][xIndex] - (GameCanvas.screenWidth >> 1 << 8);
                leftTarget[index][yIndex] = position[index][yIndex] + 1280;
                rightTarget[index][xIndex] = position[index][xIndex] + (GameCanvas.screenWidth >> 1 << 8);
                rightTarget[index][yIndex] = position[index][yIndex] + 1280;
                maxSpeed[index] = 800;
                maxSpeedX[index] = 500;
                maxSpeedY[index] = 500;
                kind[index] = 2;
                reward[index] = 50;
                collisionBox[index][0] = -12;
                collisionBox[index][1] = -32;
                collisionBox[index][2] = 12;
                collisionBox[index][3] = -16;
                hurtBox[index][0] = 0;
                hurtBox[index][1] = 16;
                hurtBox[index][2] = 74;
                hurtBox[index][3] = 40;
                grazeBox[index][0] = -74;
                grazeBox[index][1] = 16;
                grazeBox[index][2] = 0;
                grazeBox[index][3] = 40;
                bodyBox[index][0] = -70;
                bodyBox[index][1] = -25;
                bodyBox[index][2] = 70;
                bodyBox[index][3] = 25;
                shieldBox[index][0] = 0;
                shieldBox[index][1] = 0;
                shieldBox[index][2] = 84;
                shieldBox[index][3] = 46;
                dashBox[index][0] = -84;
                dashBox[index][1] = 0;
                dashBox[index][2] = 0;
                dashBox[index][3] = 46;
                variant[index] = 3;
                points[index] = 500;
                break;
            case 32:
                collisionBox[index][0] = -13;
                collisionBox[index][1] = -13;
                collisionBox[index][2] = 13;
                collisionBox[index][3] = 13;
                maxSpeed[index] = 80;
                duration[index] = 30;
                cooldown[index] = duration[index];
                // Type 32 ends its descent lower than types 3, 5, 30 and 31: phase lies in
                // 80..109.
                phase[index] = 80 + Math.abs(GameCanvas.random.nextInt()) % 30;
                bounceCount[index] = 0;
                kind[index] = 1;
                points[index] = 40;
                break;
        }

        // Runs after the switch so per-type speeds can be written in whole units: 20 becomes 5120
        // and the default 2 becomes 512. A case that stored an 8.8 value would be scaled twice.
        maxSpeed[index] = maxSpeed[index] << 8;
        maxSpeedX[index] = maxSpeedX[index] << 8;
        maxSpeedY[index] = maxSpeedY[index] << 8;
    }

    /**
     * Advances one slot by one frame: acceleration goes into velocity, velocity into position, and
     * invulnerable counts down for every slot. Slots with age below zero then run their type's
     * rules, which may reflect, clamp or replace the motion just applied; slots with age of zero
     * or more only age.
     */
    public void update(int index) {
        // Velocity changes before position, so acceleration already affects this frame's step;
        // branches below that undo a step subtract the new velocity.
        velocity[index][vyIndex] += velocity[index][ayIndex];

        velocity[index][vxIndex] += velocity[index][axIndex];
        position[index][xIndex] += velocity[index][vxIndex];
        position[index][yIndex] += velocity[index][vyIndex];

        if (invulnerable[index] > 0) {
            --invulnerable[index];
        }
        if (age[index] < 0) {
            switch (type[index]) {
                case 0:
                    // Counter values 1..3 show frames 1..3, counter 4 shows frame 1 again and
                    // counter 5 wraps to 0, giving the five-frame loop 1, 2, 3, 1, 0.
                    ++animState[index][counterIndex];

                    if (animState[index][counterIndex] < 4) {
                        animState[index][stateIndex] = animState[index][counterIndex];
                    } else if (animState[index][counterIndex] == 4) {
                        animState[index][stateIndex] = 1;
                    } else {
                        animState[index][counterIndex] = 0;
                        animState[index][stateIndex] = animState[index][counterIndex];
                    }

                    return;
                case 1:
                    // Alternates frames 0 and 1 every update.
                    if (++animState[index][stateIndex] > 1) {
                        animState[index][stateIndex] = 0;
                    }

                    return;
                case 2:
                    // While life is positive it counts down with frame -1 shown. Afterwards the
                    // frame climbs to 2 while cooldown is positive and alternates 3 and 4 by
                    // frameCount parity once cooldown reaches zero. Once phaseCount reaches zero,
                    // the frame falls by one per update until it goes negative; then cooldown,
                    // phaseCount and life are refilled and the cycle starts over.
                    if (life[index] > 0) {
                        --life[index];
                        animState[index][stateIndex] = -1;
                    } else {
                        if (cooldown[index] > 0 && animState[index][stateIndex] < 2) {
                            ++animState[index][stateIndex];
                        }

                        if (cooldown[index] <= 0 && phaseCount[index] > 0) {
                            animState[index][stateIndex] = 3 + GameCanvas.frameCount % 2;
                        }

                        if (phaseCount[index] <= 0) {
                            --animState[index][stateIndex];
                            if (animState[index][stateIndex] < 0) {
                                cooldown[index] = duration[index];
                                phaseCount[index] = 2;
                                life[index] = maxLife[index];
                            }
                        }
                    }

                    return;
                case 3:
                case 5:
                case 30:
                case 31:
                case 32:
                    // Descent ends when y in pixels passes phase: y is clamped to phase and the
                    // actor turns sideways at 1024 (4 pixels per frame). Left is chosen only for
                    // negative draws that are not multiples of 6, so right is slightly more
                    // likely. After the clamp y equals phase, so the test stays false while
                    // vertical velocity stays zero.
                    if (position[index][yIndex] >> 8 > phase[index]) {
                        velocity[index][vyIndex] = 0;
                        position[index][yIndex] = phase[index] << 8;
                        if (GameCanvas.random.nextInt() % 6 < 0) {
                            velocity[index][vxIndex] = -1024;
                        } else {
                            velocity[index][vxIndex] = 1024;
                        }
                    }

                    // Walls reflect the actor at most three times; after the third bounce it is no
                    // longer turned back and can leave the screen. The limits keep the whole box
                    // on screen: with the ±13 box the walls are 13 and screenWidth - 13.
                    // Subtraction binds tighter than the shift, so the difference is what gets
                    // shifted.
                    if (bounceCount[index] < 3) {
                        if (velocity[index][vxIndex] > 0 && position[index][xIndex] >> 8 > GameCanvas.screenWidth - collisionBox[index][2]) {
                            velocity[index][vxIndex] = -velocity[index][vxIndex];
                            position[index][xIndex] = GameCanvas.screenWidth - collisionBox[index][2] << 8;
                            ++bounceCount[index];
                        }

                        if (velocity[index][vxIndex] < 0 && position[index][xIndex] >> 8 < 0 - collisionBox[index][0]) {
                            velocity[index][vxIndex] = -velocity[index][vxIndex];
                            position[index][xIndex] = -collisionBox[index][0] << 8;
                            ++bounceCount[index];
                        }
                    }

                    if (type[index] == 3 && ++animState[index][stateIndex] > 1) {
                        animState[index][stateIndex] = 0;
                    }

                    if (type[index] == 32) {
                        if (cooldown[index] <= 0) {
                            animState[index][stateIndex] = 1;
                        } else {
                            animState[index][stateIndex] = 0;
                        }
                    }

                    // While moving sideways, life runs a signed cycle. From 0 it goes negative;
                    // odd values show frame 4 when life is above -7 and cooldown is 1, or when
                    // life is between -18 and -10, and all other values show 0. cooldown becomes 0
                    // at -9 and 1 at -10, and at -19 life refills to maxLife (15 by default) and
                    // counts down to 0 before the negative run repeats. Before the turn, frames
                    // cycle 0 to 3.
                    if (type[index] == 31) {
                        if (velocity[index][vxIndex] != 0) {
                            if (life[index] > 0) {
                                --life[index];
                            } else {
                                if ((-life[index] + 1) % 2 == 0 && life[index] > -7 && cooldown[index] == 1 || (-life[index] + 1) % 2 == 0 && life[index] < -10 && life[index] > -18) {
                                    animState[index][stateIndex] = 4;
                                } else {
                                    animState[index][stateIndex] = 0;
                                }

                                --life[index];
                                if (life[index] == -9) {
                                    cooldown[index] = 0;
                                }

                                if (life[index] == -10) {
                                    cooldown[index] = 1;
                                }

                                if (life[index] == -19) {
                                    life[index] = maxLife[index];
                                    cooldown[index] = 1;
                                }
                            }
                        } else if (++animState[index][stateIndex] > 3) {
                            animState[index][stateIndex] = 0;
                        }
                    }

                    // Type 30 sets cooldown to 1 and cycles frames 0..3 only while its x is
                    // strictly inside the middle quarter of the screen, 3/8 to 5/8 of the width
                    // (90 to 150 pixels for a width of 240); elsewhere cooldown is held at 30 and
                    // frame 0 is shown.
                    if (type[index] == 30 && velocity[index][vxIndex] != 0) {
                        if (position[index][xIndex] >> 8 > GameCanvas.screenWidth * 3 / 8 && position[index][xIndex] >> 8 < GameCanvas.screenWidth * 5 / 8) {
                            cooldown[index] = 1;
                            if (++animState[index][stateIndex] > 3) {
                                animState[index][stateIndex] = 0;
                            }
                        } else {
                            cooldown[index] = 30;
                            animState[index][stateIndex] = 0;
                        }
                    }

                    return;
                case 4:
                    // life acts as a budget drained each frame by vy in whole pixels, starting
                    // from 100. While it stays positive, the x step and the ax change made at the
                    // top of update are undone, so the actor moves only vertically; with vy = 512
                    // that lasts 50 frames. If vy >> 8 is zero, life never drops.
                    if ((life[index] -= velocity[index][vyIndex] >> 8) > 0) {
                        position[index][xIndex] -= velocity[index][vxIndex];
                        velocity[index][vxIndex] -= velocity[index][axIndex];
                    }

                    // Once moving sideways, x is clamped at 100 pixels (25600) when moving right
                    // and at screenWidth - 100 when moving left, and bounced records the clamp; vx
                    // itself is left unchanged.
                    if (velocity[index][vxIndex] > 0 && position[index][xIndex] >> 8 > 100) {
                        position[index][xIndex] = 25600;
                        bounced[index] = true;
                    }

                    if (velocity[index][vxIndex] < 0 && position[index][xIndex] >> 8 < GameCanvas.screenWidth - 100) {
                        position[index][xIndex] = GameCanvas.screenWidth - 100 << 8;
                        bounced[index] = true;
                    }

                    return;
                case 6:
                    // Alternates frames 0 and 1; the break reaches the same return as the other
                    // cases.
                    if (++animState[index][stateIndex] > 1) {
                        animState[index][stateIndex] = 0;
                    }
                    break;
                case 7:
                    // The frame advances only on even frameCount values, so frames 0 and 1
                    // alternate every two updates.
                    if (GameCanvas.frameCount % 2 == 0) {
                        ++animState[index][stateIndex];
                    }

                    if (animState[index][stateIndex] > 1) {
                        animState[index][stateIndex] = 0;
                    }

                    // x is reflected inside 15..screenWidth - 15 pixels and y inside
                    // 15..screenHeight / 2, where 3840 is 15 << 8, which keeps this type in the
                    // top half of the screen.
                    if (position[index][xIndex] >> 8 < 15 || position[index][xIndex] >> 8 > GameCanvas.screenWidth - 15) {
                        velocity[index][vxIndex] = -velocity[index][vxIndex];
                        if (position[index][xIndex] >> 8 < 15) {
                            position[index][xIndex] = 3840;
                        } else {
                            position[index][xIndex] = GameCanvas.screenWidth - 15 << 8;
                        }
                    }

                    if (position[index][yIndex] >> 8 < 15 || position[index][yIndex] >> 8 > GameCanvas.screenHeight >> 1) {
                        velocity[index][vyIndex] = -velocity[index][vyIndex];
                        if (position[index][yIndex] >> 8 < 15) {
                            position[index][yIndex] = 3840;
                        } else {
                            position[index][yIndex] = GameCanvas.screenHeight >> 1 << 8;
                        }
                    }

                    // Below cooldown 6 the actor drops straight down at 512 (2 pixels per frame)
                    // on frame 1. At cooldown 1 this is overwritten by a random heading. The angle
                    // lies in -359..359 because % keeps the sign, and each component is speedScale
                    // times the table value divided by 4096. With speedScale 768, a table value of
                    // 4096 gives 768, or 3 pixels per frame.
                    if (cooldown[index] < 6) {
                        velocity[index][vxIndex] = 0;
                        velocity[index][vyIndex] = 512;
                        animState[index][stateIndex] = 1;
                    }

                    if (cooldown[index] == 1) {
                        int angle = GameCanvas.random.nextInt() % 360;
                        velocity[index][vxIndex] = speedScale[index] * MathTables.cos(angle) / 4096;
                        velocity[index][vyIndex] = speedScale[index] * MathTables.sin(angle) / 4096;
                    }

                    return;
                case 8:
                    // The frame flips only on every fourth frameCount value, so each frame shows
                    // for four updates.
                    if (GameCanvas.frameCount % 4 == 0) {
                        ++animState[index][stateIndex];
                    }

                    if (animState[index][stateIndex] > 1) {
                        animState[index][stateIndex] = 0;
                    }
                    break;
                case 13:
                    // timer counts down from 25 and on reaching zero reloads and flips the frame
                    // between 0 and 1.
                    --timer[index];
                    if (timer[index] <= 0) {
                        timer[index] = timerReset[index];
                        ++animState[index][stateIndex];
                        if (animState[index][stateIndex] > 1) {
                            animState[index][stateIndex] = 0;
                        }
                    }
                    break;
                case 20:
                    // phase sums the whole pixels moved downward until it reaches 50, so the entry
                    // descent covers about 50 pixels before the vertical limits apply.
                    if (phase[index] < 50) {
                        phase[index] += velocity[index][vyIndex] >> 8;
                    }

                    // timer counts down to zero and holds there; at zero the frame advances every
                    // update, otherwise only on every third frameCount, wrapping from 3 back to 0.
                    --timer[index];
                    if (timer[index] < 0) {
                        timer[index] = 0;
                    }

                    if (timer[index] == 0) {
                        ++animState[index][stateIndex];
                    } else if (GameCanvas.frameCount % 3 == 0) {
                        ++animState[index][stateIndex];
                    }

                    if (animState[index][stateIndex] > 2) {
                        animState[index][stateIndex] = 0;
                    }

                    // x is reflected inside 35..screenWidth - 35, where 8960 is 35 << 8.
                    if (position[index][xIndex] >> 8 < 35 || position[index][xIndex] >> 8 > GameCanvas.screenWidth - 35) {
                        velocity[index][vxIndex] = -velocity[index][vxIndex];
                        if (position[index][xIndex] >> 8 < 35) {
                            position[index][xIndex] = 8960;
                        } else {
                            position[index][xIndex] = GameCanvas.screenWidth - 35 << 8;
                        }
                    }

                    // After the entry, y is reflected between 50 and screenHeight - 30 pixels. At
                    // the top, setVelocity replaces the reflected vy with a sideways speed of ±768
                    // (dir * 3 << 8, 3 pixels per frame) and no vertical speed, and timer restarts
                    // at 50. Right is picked for positive draws that are not multiples of 360,
                    // left otherwise.
                    if (phase[index] >= 50 && (position[index][yIndex] >> 8 < 50 || position[index][yIndex] >> 8 > GameCanvas.screenHeight - 30)) {
                        velocity[index][vyIndex] = -velocity[index][vyIndex];
                        if (position[index][yIndex] >> 8 < 50) {
                            position[index][yIndex] = 12800;
                            int dir;
                            if (GameCanvas.random.nextInt() % 360 > 0) {
                                dir = 1;
                            } else {
                                dir = -1;
                            }

                            this.setVelocity(index, dir * 3 << 8, 0);
                            timer[index] = timerReset[index];
                        } else {
                            position[index][yIndex] = GameCanvas.screenHeight - 30 << 8;
                        }
                    }

                    // Under cooldown 10 the actor stops and shows frames 2 and 3 alternating with
                    // cooldown parity; forced then overrides the frame with 3 because it is
                    // checked last.
                    if (cooldown[index] < 10) {
                        velocity[index][vxIndex] = 0;
                        velocity[index][vyIndex] = 0;
                        animState[index][stateIndex] = 2 + cooldown[index] % 2;
                    }

                    if (forced[index]) {
                        animState[index][stateIndex] = 3;
                    }

                    return;
                case 21:
                    // Same entry as type 20, but phase is capped at 50, and at that moment the
                    // actor turns to a sideways speed of ±1280 (5 pixels per frame) in a random
                    // direction.
                    if (phase[index] < 50) {
                        phase[index] += velocity[index][vyIndex] >> 8;
                        if (phase[index] >= 50) {
                            phase[index] = 50;
                            int dir;
                            if (GameCanvas.random.nextInt() % 360 > 0) {
                                dir = 1;
                            } else {
                                dir = -1;
                            }

                            this.setVelocity(index, dir * 5 << 8, 0);
                        }
                    }

                    // Frame 1 is the default each update; the checks at the end may replace it
                    // with 0.
                    animState[index][stateIndex] = 1;
                    // x is reflected inside 50..screenWidth - 50, where 12800 is 50 << 8.
                    if (position[index][xIndex] >> 8 < 50 || position[index][xIndex] >> 8 > GameCanvas.screenWidth - 50) {
                        velocity[index][vxIndex] = -velocity[index][vxIndex];
                        if (position[index][xIndex] >> 8 < 50) {
                            position[index][xIndex] = 12800;
                        } else {
                            position[index][xIndex] = GameCanvas.screenWidth - 50 << 8;
                        }
                    }

                    // At the top limit the actor is turned sideways again and timer and cooldown
                    // reload. At screenHeight - 70, y is clamped every frame while timer counts
                    // down; timer-- tests the old value, so with timerReset 20 and no other change
                    // to timer the actor is held 21 frames before vy is reversed and timer
                    // reloads.
                    if (phase[index] >= 50 && (position[index][yIndex] >> 8 < 50 || position[index][yIndex] >> 8 > GameCanvas.screenHeight - 70)) {
                        if (position[index][yIndex] >> 8 < 50) {
                            position[index][yIndex] = 12800;
                            int dir;
                            if (GameCanvas.random.nextInt() % 360 > 0) {
                                dir = 1;
                            } else {
                                dir = -1;
                            }

                            this.setVelocity(index, dir * 5 << 8, 0);
                            timer[index] = timerReset[index];
                            cooldown[index] = duration[index];
                        } else {
                            if (timer[index]-- <= 0) {
                                velocity[index][vyIndex] = -velocity[index][vyIndex];
                                timer[index] = timerReset[index];
                            }

                            position[index][yIndex] = GameCanvas.screenHeight - 70 << 8;
                        }
                    }

                    if (cooldown[index] < 10) {
                    }

                    // Frame 0 is shown when cooldown is used up and timer is below timerReset, or
                    // when forced is set while cooldown is above 40.
                    if (cooldown[index] <= 0 && timer[index] < timerReset[index]) {
                        animState[index][stateIndex] = 0;
                    }

                    if (forced[index] && cooldown[index] > 40) {
                        animState[index][stateIndex] = 0;
                    }

                    return;
                case 22:
                    // During entry, phase sums the whole pixels moved down until 28, and then the
                    // actor stops; the targets' y follows 5 pixels (1280) below the actor
                    // throughout.
                    if (phase[index] < 28) {
                        phase[index] += velocity[index][vyIndex] >> 8;
                        if (phase[index] >= 28) {
                            phase[index] = 28;
                            this.setVelocity(index, 0, 0);
                        }

                        leftTarget[index][yIndex] = position[index][yIndex] + 1280;
                        rightTarget[index][yIndex] = position[index][yIndex] + 1280;
                    }

                    // Once settled, timer reloads from 0 to timerReset (100 by default), so it
                    // cycles through 100 values. The vertical step taken at the top of update is
                    // undone, so vy and ay move only the targets while the actor holds its y.
                    if (phase[index] == 28) {
                        --timer[index];
                        if (timer[index] == 0) {
                            timer[index] = timerReset[index];
                        }

                        position[index][yIndex] -= velocity[index][vyIndex];
                    }

                    // Non-negative hit timers count up each frame; -1 means not started, and only
                    // then do the matching target's moves below run.
                    if (hitTimer[index] >= 0) {
                        ++hitTimer[index];
                    }

                    if (hitTimerB[index] >= 0) {
                        ++hitTimerB[index];
                    }

                    // Left target: from timer 84 to 75 it shakes by 512 (2 pixels) on alternate
                    // frames. From 74 to 51 it follows vy, which is set to 1280 with acceleration
                    // 1024 at 75 and to -1280 and -1024 at 62, so it plunges and returns. The
                    // right target repeats this 50 frames later: shake from 34 to 25, plunge set
                    // at 25, return at 12, movement below 25.
                    if (timer[index] < 85 && timer[index] >= 75 && hitTimer[index] < 0) {
                        if (GameCanvas.frameCount % 2 == 0) {
                            leftTarget[index][yIndex] += 512;
                        } else {
                            leftTarget[index][yIndex] -= 512;
                        }
                    }

                    if (timer[index] == 75 || timer[index] == 25) {
                        velocity[index][vyIndex] = 1280;
                        velocity[index][ayIndex] = 1024;
                    }

                    if (timer[index] == 62 || timer[index] == 12) {
                        velocity[index][vyIndex] = -1280;
                        velocity[index][ayIndex] = -1024;
                    }

                    if (timer[index] > 50 && timer[index] < 75 && hitTimer[index] < 0) {
                        leftTarget[index][yIndex] += velocity[index][vyIndex];
                        if ((leftTarget[index][yIndex] >> 8) + hurtBox[index][3] > GameCanvas.screenHeight) {
                            leftTarget[index][yIndex] = GameCanvas.screenHeight - hurtBox[index][3] << 8;
                        }

                        if ((leftTarget[index][yIndex] >> 8) + collisionBox[index][1] < (position[index][yIndex] >> 8) + 5) {
                            leftTarget[index][yIndex] = position[index][yIndex] + 1280;
                        }
                    }

                    if (timer[index] < 35 && timer[index] >= 25 && hitTimerB[index] < 0) {
                        if (GameCanvas.frameCount % 2 == 0) {
                            rightTarget[index][yIndex] += 512;
                        } else {
                            rightTarget[index][yIndex] -= 512;
                        }
                    }

                    if (timer[index] < 25 && hitTimerB[index] < 0) {
                        rightTarget[index][yIndex] += velocity[index][vyIndex];
                        if ((rightTarget[index][yIndex] >> 8) + hurtBox[index][3] > GameCanvas.screenHeight) {
                            rightTarget[index][yIndex] = GameCanvas.screenHeight - hurtBox[index][3] << 8;
                        }

                        if ((rightTarget[index][yIndex] >> 8) + collisionBox[index][1] < (position[index][yIndex] >> 8) + 5) {
                            rightTarget[index][yIndex] = position[index][yIndex] + 1280;
                        }
                    }

                    return;
            }

            return;
        } else {
            ++age[index];
        }
    }

    /**
     * Replaces only vx and vy; acceleration is left as it was and keeps changing the new speed on
     * later updates.
     */
    public void setVelocity(int index, int vx, int vy) {
        velocity[index][vxIndex] = vx;
        velocity[index][vyIndex] = vy;
    }
}
