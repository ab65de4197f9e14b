/*
 * Shared tile codes, colours and fonts, plus integer sine and cosine looked up by whole degree,
 * where 4096 stands for 1.
 */
import javax.microedition.lcdui.Font;

public class MathTables {
	static final short tileSpikes = -6;
	static final short tileWater = -7;
	static final short tileEmpty = -1;
	static final short tileSolid = -2;
	static final short tileDoor = -3;
	static final short tileExit = -4;
	static final short tileTrap = -5;
	
	static final int lineHeight = 20;
	
	static final int colorRed = 0xff0000;
	static final int colorWhite = 0xffffff;
	static final int colorBlack = 0x000000;
	
	static int backgroundColor = 0xc95814;
	
	static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static final Font largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	
	/**
	 * Cosine of 0 to 90 degrees by index, with cosTable[0] = 4096. sinTable holds the matching
	 * sines.
	 */
	static short[] cosTable = {
		4096, 4095, 4093, 4090, 4086,
		4080, 4073, 4065, 4056, 4045,
		4033, 4020, 4006, 3991, 3974,
		3956, 3937, 3917, 3895, 3872,
		3848, 3823, 3797, 3770, 3741,
		3712, 3681, 3649, 3616, 3582,
		3547, 3510, 3473, 3435, 3395,
		3355, 3313, 3271, 3227, 3183,
		3137, 3091, 3043, 2995, 2946,
		2896, 2845, 2793, 2740, 2687,
		2632, 2577, 2521, 2465, 2407,
		2349, 2290, 2230, 2170, 2109,
		2048, 1985, 1922, 1859, 1795,
		1731, 1665, 1600, 1534, 1467,
		1400, 1333, 1265, 1197, 1129,
		1060, 990, 921, 851, 781,
		711, 640, 570, 499, 428,
		356, 285, 214, 142, 71, 0
	};
	
	static short[] sinTable = {
		0, 71, 142, 214, 285, 356,
		428, 499, 570, 640, 711, 781,
		851, 921, 990, 1060, 1129, 1197,
		1265, 1333, 1400, 1467, 1534, 1600,
		1665, 1731, 1795, 1859, 1922, 1985,
		2047, 2109, 2170, 2230, 2290, 2349,
		2407, 2465, 2521, 2577, 2632, 2687,
		2740, 2793, 2845, 2896, 2946, 2995,
		3043, 3091, 3137, 3183, 3227, 3271,
		3313, 3355, 3395, 3435, 3473, 3510,
		3547, 3582, 3616, 3649, 3681, 3712,
		3741, 3770, 3797, 3823, 3848, 3872,
		3895, 3917, 3937, 3956, 3974, 3991,
		4006, 4020, 4033, 4045, 4056, 4065,
		4073, 4080, 4086, 4090, 4093, 4095, 4096
	};
	
	/**
	 * Folds the angle into 0..359, then into 0..90. From 180 on, the angle is mirrored as 360 -
	 * angle with a minus sign; past 90, it becomes 180 - angle. For -30 this gives 330, then 30
	 * with sign -1, so the result is -2047.
	 */
	static short sin(int angle){
		int sign = 1;
		
		// The loops take one pass per 360 degrees, so huge angles are slow.
		while(angle<0){
			angle += 360;
		}
		
		while(angle>=360){
			angle -= 360;
		}
		
		if(angle>=180){
			angle = 360 - angle;
			sign = -1;
		}
		if(angle>90){
			angle = 180 - angle;
		}
		
		return (short) (sign * sinTable[angle]);
	}
	
	/**
	 * The sign flips only on the 180 - angle step. cos(120) folds to 60 with sign -1 and returns
	 * -2048, and cos(240) goes 120, then 60, giving -2048 too.
	 */
	static short cos(int angle){
		int sign = 1;
		
		while(angle<0){
			angle += 360;
		}
		
		while(angle>=360){
			angle -= 360;
		}
		
		if(angle>=180){
			angle = 360 - angle;
		}
		if(angle>90){
			angle = 180 - angle;
			sign = -1;
		}
		return (short) (sign * cosTable[angle]);
	}
}
