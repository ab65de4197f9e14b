/**
 * Keeps a fixed pool of projectiles as parallel arrays, one slot per index, so every method takes
 * a slot index instead of an object. initBullet, initTargeted or initWave fills a slot with
 * position, velocity and a box. move then advances the slot each frame. tick frees timed slots,
 * and moveTo or bounce shape the height of bouncing ones.
 */
public class Bullet {
	
	// characteristic index for bullet
	int indexX = 0;
	int indexY = 1;
	
	/**
	 * Rows of motion hold velocity in columns 0 and 1 and acceleration in columns 2 and 3.
	 */
	int indexVelX = 0;
	int indexVelY = 1;
	
	int indexAccX = 2;
	int indexAccY = 3;
	
	// bullet bounds
	byte[][] bounds;
	
	// bullet position
	int[][] positions;
	
	// bullet movement
	int[][] motion;
	
	int[] maxSpeed;
	
	// bullet types
	int[] types;
	
	// bullet bounce
	int[] bounceCounts;
	
	int[] phases;
	
	/**
	 * At -1, move applies motion. At 0 or more, the slot is frozen and the value counts up on each
	 * move.
	 */
	int[] hitTimers;
	
	// bullet states
	int[] states;
	
	int[] alive;
	
	int[] timers;
	
	int[] limitY;
	
	/**
	 * Constructor of bullet
	 * @param num number of bullet slots
	 */
	public Bullet(int num){
		try {
			bounds = new byte[num][4];
			
			positions = new int[num][2];
			
			motion = new int[num][4];
			
			maxSpeed = new int[num];
			
			types = new int[num];
			
			bounceCounts = new int[num];
			
			phases = new int[num];
			
			hitTimers = new int[num];
			
			states = new int[num];
			
			alive = new int[num];
			
			timers = new int[num];
			
			limitY = new int[num];
			
			for(int i=0;i<num;i++){
				reset(i);
			}
		} catch (Exception e) {
			System.out.println("create bullet errors "+e);
		}
	}
	
	/**
	 * Sets a 4 by 4 box, zero motion, type -1, hitTimers -1 so that move works, and marks the slot
	 * not alive.
	 */
	private void reset(int i) {
		bounds[i][0] = -2;
		bounds[i][1] = -2;
		bounds[i][2] = 2;
		bounds[i][3] = 2;
		
		positions[i][indexX] = 0;
		positions[i][indexY] = 0;
		
		motion[i][indexVelX] = 0;
		motion[i][indexVelY] = 0;
		
		motion[i][indexAccX] = 0;
		motion[i][indexAccY] = 0;
		
		maxSpeed[i] = 0;
		
		types[i] = -1;
		
		bounceCounts[i] = 0;
		
		phases[i] = 0;
		
		hitTimers[i] = -1;
		
		states[i] = 0;
		
		alive[i] = 0;
		
		timers[i] = 0;
		
		limitY[i] = 0;
	}
	
	/**
	 * Types 1 and 2 get bounceCounts 1, which moveTo and bounce need before they change y. Types
	 * outside 1 to 4 keep the reset box.
	 */
	public void initBullet(int index,int type,int nx,int ny,int velx,int vely){
		try {
			reset(index);
			
			alive[index] = 1;
			types[index] = type;
			
			positions[index][indexX] = nx;
			positions[index][indexY] = ny;
			
			motion[index][indexVelX] = velx;
			motion[index][indexVelY] = vely;
			
			switch (type) {
			case 1:
				bounceCounts[index] = 1;
				bounds[index][0] = -10;
				bounds[index][1] = -8;
				bounds[index][2] = 10;
				bounds[index][3] = 8;
				break;
				
			case 2:
				bounceCounts[index] = 1;
				bounds[index][0] = -6;
				bounds[index][1] = -6;
				bounds[index][2] = 6;
				bounds[index][3] = 6;
				break;
				
			case 3:
				bounds[index][0] = -7;
				bounds[index][1] = -7;
				bounds[index][2] = 7;
				bounds[index][3] = 7;
				break;
				
			case 4:
				bounds[index][0] = -15;
				bounds[index][1] = -10;
				bounds[index][2] = 15;
				bounds[index][3] = 10;
				break;

			default:
				break;
			}
		} catch (Exception e) {
			System.out.println("bullet init error "+e);
		}
	}
	
	public void initTargeted(int index,int type,int x1,int y1,int x2,int y2,int speed){
		// A slot that is already alive is not reset, so its box, bounce count and timers carry
		// over.
		if(alive[index]==0){
			reset(index);
		}
		
		alive[index] = 1;
		
		types[index] = type;
		
		positions[index][indexX] = x1;
		positions[index][indexY] = y1;
		
		maxSpeed[index] = speed;
		
		// Each axis gets speed times its share of the approximate length. From (0,0) to (300,400)
		// at speed 100, len is 400 + 150 = 550, so velocity becomes (54, 72). Equal points give
		// zero velocity.
		final int len = approxLength(x1 - x2, y1 - y2);
		
		if(len>0){
			motion[index][indexVelX] = (maxSpeed[index] * (x2 - x1)) / len;
			motion[index][indexVelY] = (maxSpeed[index] * (y2 - y1)) / len;
		}else{
			motion[index][indexVelX] = 0;
			motion[index][indexVelY] = 0;
		}
	}
	
	public void initWave(int index,int type,int x,int y,int fallDistance){
		reset(index);
		
		alive[index] = 1;
		
		bounds[index][0] = -25;
		bounds[index][1] = -23;
		bounds[index][2] = 25;
		bounds[index][3] = 23;
		
		types[index] = type;
		
		positions[index][indexX] = x;
		positions[index][indexY] = y;
		
		motion[index][indexVelX] = 0;
		motion[index][indexVelY] = 512;
		
		// Falls at 512 per step until it passes y + fallDistance, then tick() stops it; it lives 50
		// ticks.
		limitY[index] = y + fallDistance;
		
		timers[index] = 50;
	}
	
	/**
	 * A slot whose timer is still 0, as reset leaves it, drops to -1 and is freed on its first
	 * tick.
	 */
	public void tick(int index){
		if(limitY[index]<positions[index][indexY]){
			motion[index][indexVelY] = 0;
		}
		
		timers[index]--;
		
		if(timers[index]<=0){
			alive[index] = 0;
		}
	}
	
	/**
	 * lock the target
	 * @param index
	 * @param tx
	 * @param ty
	 */
	public void aimAt(int index, int tx, int ty) {
		// Keeps the current position and the approximate current speed, and changes only the
		// direction.
		final int len = approxLength(motion[index][indexVelX], motion[index][indexVelY]);
		initTargeted(index, types[index], positions[index][indexX], positions[index][indexY], tx, ty, len);
	}
	
	public void move(int index){
		// Acceleration goes into velocity before velocity moves the position.
		if(hitTimers[index]<0){
			motion[index][indexVelX] += motion[index][indexAccX];
			motion[index][indexVelY] += motion[index][indexAccY];
			positions[index][indexX] += motion[index][indexVelX];
			positions[index][indexY] += motion[index][indexVelY];
		}else{
			hitTimers[index]++;
		}
	}
	
	/**
	 * y changes only while bounceCounts is positive. With count 1 and velocity -512, y becomes
	 * newY - 1024, and it is clamped at 0.
	 */
	public void moveTo(int index,int newX,int newY){
		positions[index][indexX] = newX;
		
		if(bounceCounts[index]>0){
			bounceCounts[index]++;
			positions[index][indexY] = newY + bounceCounts[index] * motion[index][indexVelY];
			if(positions[index][indexY]<0){
				positions[index][indexY] = 0;
			}
		}
	}
	
	/**
	 * The offset grows until it passes maxHeight, then shrinks back. With velocity -512 and
	 * maxHeight 3, count 2 gives 1024 >> 8 = 4, which flips the count to -2 and the velocity to
	 * 512. Count -1 then gives offset 2, and count 0 gives 0, which ends the bounce.
	 */
	public void bounce(int index,int newX,int newY,int maxHeight){
		positions[index][indexX] = newX;
		
		if(bounceCounts[index]>0){
			bounceCounts[index]++;
			positions[index][indexY] = newY + bounceCounts[index] * motion[index][indexVelY];
			if((newY-positions[index][indexY])>>8>maxHeight){
				bounceCounts[index] = -bounceCounts[index];
				motion[index][indexVelY] = -motion[index][indexVelY];
			}
		}else if(bounceCounts[index]<0){
			bounceCounts[index]++;
			positions[index][indexY] = newY + bounceCounts[index] * motion[index][indexVelY];
			if((newY-positions[index][indexY])>>8<=0){
				bounceCounts[index] = 0;
			}
		}
	}
	
	/**
	 * The larger part plus half the smaller, with no square root: (3, 4) gives 4 + 1 = 5.
	 */
	public static int approxLength(int dx, int dy){
		dx = Math.abs( dx );
		dy = Math.abs( dy );
		
		return Math.max( dx , dy ) + ( Math.min( dx , dy ) >> 1 );
	}
}
