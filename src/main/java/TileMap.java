/*
 * Loads a level's tile grid and monster layout from bundled resources, and draws from an
 * off-screen image. The grid and its size are static, so every instance and the static tileFlagAt
 * see the last map loadMap read. loadMonsters reads a second file for the same number into per-row
 * records. buildImage makes the image that drawView copies to the screen.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TileMap {
	Image image = null;
	
	/**
	 * tileFlagAt reads the flag for tile value n at index n - 1.
	 */
	static byte[] tileFlags = new byte[50];
	byte[][] animFrames = {
			{1},{0},{2},{1},{0},{2}
		};

	
	static short[] tiles = null;
	static int mapWidth = 0;
	static int mapHeight = 0;
	
	static  int tileSize = 16;
	static  int blockSize = 16;
	
	static boolean imageReady = false;
	
	static int loadedMap = -1;
	
	/**
	 * loadMonsters subtracts the entry for the map number from each raw byte, so map numbers must
	 * index this array.
	 */
	int[] monsterOffsets = {49,49,41,49,49,41};
	
	int offsetX = 0;
	int offsetY = 0;
	int scrollX = 0;
	int scrollY = 0;
	int imageWidth = 0;
	int imageHeight = 0;

	boolean loadMap(int number){
		InputStream input = null;
		System.gc();
		
		try {
			input = getClass().getResourceAsStream("/map"+number+".map");  
	        DataInputStream dis = new DataInputStream(input);
	        // Sizes are 16-bit with the low byte first: bytes 40 and 1 give 40 + 256 = 296.
	        mapWidth = dis.readUnsignedByte() | dis.readUnsignedByte()<<8;
	        mapHeight = dis.readUnsignedByte() | dis.readUnsignedByte()<<8;
	        tiles = null;
	        
	        tiles = new short[mapWidth*mapHeight];
	        
	        for(int i=0;i<tiles.length;i++){
	        	// One unsigned byte per tile, row by row, the same order indexOf uses.
	        	tiles[i] = (short)dis.readUnsignedByte();
	        }
	        
	        dis.close();
	        dis = null;
	        input = null;
	        
	        return true;
		} catch (Exception e) {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e2) {
				}
			}
			input = null;
			System.out.println("load map error"+e);
		}
		return false;
	}
	
	int[][] loadMonsters(int number){
		InputStream input = null;
		
		int[][] info = null;
		
		try {
			// The number is repeated in the name, so map 3 reads /map33.map.
			input = this.getClass().getResourceAsStream("/map"+number+""+number+".map");
			DataInputStream dis = new DataInputStream(input);
			
			final int width = dis.readUnsignedByte() | dis.readUnsignedByte() << 8;
			final int height = dis.readUnsignedByte() | dis.readUnsignedByte() << 8;
			
			info = new int[height][];
			
			int found = 0;
			int[] exist = new int[width];
			
			for(int y=0;y<height;y++){
				int existCount = 0;
				
				for(int x=0;x<width;x++){
					exist[x] = -1;
					
					final short value = (short)dis.readUnsignedByte();
					
					if(value>0){
						// Raw bytes below the offset give negative values. These, and values past
						// 15, are left out by the exist check.
						final short newValue = (short) (value - monsterOffsets[number]);
						
						if(newValue<9){
							exist[x] = newValue;
						}else if(newValue>12){
							if(newValue == 13){
								exist[x] = 8 + 22;
							}
							if(newValue == 14){
								exist[x] = 8 + 23;
							}
							if(newValue == 15){
								exist[x] = 8 + 24;
							}
						}else{
							if(newValue == 9){
								exist[x] = 4 + 9;
							}
							if(newValue ==10){
								exist[x] = 4 + 6;
							}
							if(newValue ==11){
								exist[x] = 4 + 7;
							}
							if(newValue ==12){
								exist[x] = 4 + 8;
							}
						}
						if(exist[x]>=0){
							existCount++;
						}
					}
				}
				
				// Each row gets four ints per kept cell, in column order. Rows with none get an
				// empty array, so after a full read no row is null.
				if(existCount>0){
					info[y] = new int[4 * existCount];//[N,X,W,H]
					found=0;
					// For a cell in column 3, the x stored is 3 * 16 + 8 = 56.
					for(int i=0;i<exist.length;i++){
						if(exist[i]>=0){
							info[y][found*4] = exist[i];
							info[y][found*4+1] = i*tileSize + (tileSize >> 1);//position will be on the middle of tile
							
							// Kinds 0 and 1 get 6, 3 and 4, 4. Every other kind gets 0, 1.
							if(exist[i]==0){
								info[y][found*4+2] = 6;
								info[y][found*4+3] = 3;
							}else if(exist[i] == 1){
								info[y][found*4+2] = 4;
								info[y][found*4+3] = 4;
							}else{
								info[y][found*4+2] = 0;
								info[y][found*4+3] = 1;
							}
							
							found++;
						}
					}
				}else{
					info[y] = new int[0];
				}
			}
			
			dis.close();
			dis = null;
			input = null;
		} catch (Exception e) {
			if (input != null) {
				try {
					input.close();
				} catch (Exception e2) {
				}
			}
			System.out.println("load monsters data error");
		}
		return info;
	}
	
	void buildImage(){
		// A 320-pixel screen gives (320 / 16 + 2) * 16 = 352 pixels of height, and the width is
		// always 176.
		imageWidth = tileSize*11;
		imageHeight = (GameCanvas.screenHeight / blockSize + 2) * blockSize;
		
		image = null;
		System.gc();
		image = Image.createImage(imageWidth, imageHeight);
		
		imageReady = true;
	}
	
	/**
	 * Point (x, y) of the image lands at (plusX, plusY). The clip stays set after the call.
	 */
	void drawView(Graphics g,int x,int y,int width,int height,int plusX,int plusY){
		g.setClip(plusX, plusY, width, height);
        g.drawImage(image, plusX - x, plusY - y, Graphics.TOP | Graphics.LEFT);
	}
	
	int indexOf(int tx,int ty){
		// Returns -1 for any tile outside the map.
		if(tx<0||tx>=mapWidth||ty<0||ty>=mapHeight){
			return -1;
		}
		return mapWidth*ty+tx;
	}
	
	/**
	 * Outside the map counts as flag 1, and tile value 0 counts as flag 0.
	 */
	static byte tileFlagAt(int x,int y){
		if(x<0||x>=mapWidth||y<0||y>=mapHeight){
			return 1;
		}
		
		short tile = tiles[mapWidth*y+x];
		
		return (byte) (tile>0?tileFlags[tile-1]:0);
	}
}
