/**
 * Constant tables for classes that implement this interface: coordinates, palettes, tile masks,
 * and rows of per-level numbers read by index.
 */
public interface GameTables
{	
     int[] tileSteps = {8, 8, 12, 8, 8, 8, 8, 8, 8, 0};
  
   	short[] frameCoords = {96, 45, 136, 71, 136, 97, 136, 123, 96, 149, 56, 123, 56, 97, 56, 71};
 
	short[] fontPaletteA = {-1093,  0};

	short[] fontPaletteB = {-256,  0};

	short[] fontPaletteC = {-1093,  0};

	short[] fontPaletteD = {-256,  0};
 
    byte[] tileMasks = {8,  8,  8,  8,  8,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  6,  7,  7,  6,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,
            0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  6,  7,  7,  6,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  0,  -8, -8, -8, -8,
            -8, 0,  0,  0,  0,  0,  6,  7,  7,  6,  0,  0,  0,  0,  0};
    
     /**
      * Integer division, so trailing entries that do not fill a row of six are not counted.
      */
     int maskRows = tileMasks.length / 6;
   
     /**
      * frameCoords[8] is 96, so this is 49; bonusOffsetY below is 149 - 9 = 140.
      */
     int bonusOffsetX = frameCoords[8] - 47;
 
     int bonusOffsetY = frameCoords[9] - 9;
    
    short[] sideCoords = {96,  170, 51,  65,  141, 65};

  
    int[] levelIds = {1,     2,     3};

    int[] levelCaps = {25600, 25600, 25600};
  
 	int[] speedSteps = {50,    75,    100};

 	int[] spacingPx = {70,    85,    100, 115, 130};

    /**
     * Entries rise by 3840 from 17920.
     */
    int[] thresholdsA = {17920, 21760, 25600, 29440, 33280};

  	int[] delaysA = {350,   350,   350,   350,   350};

   	int[] delaysB = {200,   225,   250,   275,   300};

  	int[] delaysC = {500,   450,   400,   350,   300};

 	int[] sizesA = {30, 40, 50};

   	int[] sizesB = {10, 15, 20, 25, 30};

  	int[] limitsA = {2560, 3840, 5120, 6400, 7680};

  	int[] delaysD = {350,   350,   350,   350,   350};

 	int[] delaysE = {200,   225,   250,   275,   300};

 	int[] gapsA = {40,   40,   40,   40,   40};

 	int[] sizesC = {100,   125,   150};

   	int[] sizesD = {350,   350,   350};

    int[] limitsB = {200,   250,   300};

 	int[] startsA = {0,  250,   500};

   
}
