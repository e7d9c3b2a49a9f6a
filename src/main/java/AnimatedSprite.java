/*
 * Loads packed animation data into static tables shared by every sprite, then drives up to three
 * registered sprites over it. Each tick, updateAll advances the steps of each active sprite's
 * current frame. tickAll runs a per-type phase machine that switches frames when they finish, and
 * drawAll renders each step's cell group at the sprite's position plus its parents'. Positions are
 * 8.8 fixed point. loadAll must run before any sprite is constructed, because construction reads
 * the tables to pick a sheet and a frame.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class AnimatedSprite 
{
    
    /**
     * Per animation, a 4-byte header: byte 0 selects the SpriteSheet, byte 2 counts cell groups
     * and byte 3 counts frames.
     */
    private static byte[][] sequenceHeaders;
    
    /**
     * Per animation, an (offset, count) byte pair per cell group into cellData; the offset is kept
     * as a byte and read back with & 0xff.
     */
    private static byte[][] stepOffsets;
    
  	/**
  	 * Per animation, three bytes per cell: sheet frame id, x offset and y offset.
  	 */
  	private static byte[][] cellData;
    
    /**
     * Per animation, three bytes per frame: loop limit (-1 loops forever), index of its first
     * timing entry, and number of steps.
     */
    private static byte[][] frameMap;
    
    /**
     * Per animation, four bytes per step: cell group index, x offset, y offset and duration in
     * ticks.
     */
    private static byte[][] timings;
    
    /**
     * Number of used slots at the front of instances; every loop stops here, so slots past it are
     * ignored.
     */
    public static int activeCount;

    /**
     * Fixed capacity of three; addInstance drops any further sprite.
     */
    public static AnimatedSprite[] instances = new AnimatedSprite[3];
    
    private int animType;
    
    public int animIndex;
    
    private int frameIndex;
    
    private int stepIndex;
    
    private int tick;
    
    private int loopCount;
    
    private int cellIndex;
    
    private int duration;
    
    private int stepCount;
    
    private int loopLimit;
    
    /**
     * Set once the current frame has played all its passes; while set, updateFrame does nothing.
     */
    private boolean finished;
    
    /**
     * True only after an updateFrame call that moved past a step's duration.
     */
    public boolean frameChanged;
    
    private SpriteSheet tileRenderer;
    
    public int xFixed;
    
    public int yFixed;
    
    public AnimatedSprite parent;
    
    /**
     * Bit 0 picks between paired frames in tickIdle and tickHold.
     */
    private int flags;
    
    private int phase;
    
    public boolean active;

    public AnimatedSprite(int type, AnimatedSprite parent, int x, int y, int [] params)
    {
		this.parent = parent;
		// Pixel coordinates become 8.8 fixed point, so x = 10 is stored as 2560.
		xFixed = x << 8;
		yFixed = y << 8;
		// -1 matches no frame, so the first setFrame call always initializes.
		frameIndex = -1;
		active = true;
        
		setAnimation(type, params);
    }
    

	public static void loadAll(InputStream in) throws IOException
	{
		// One count byte, then that many animation records back to back.
		int count = (in.read() & 0xff);
        
		sequenceHeaders = new byte[count][];
        
		stepOffsets = new byte[count][];
        
		cellData = new byte[count][];
        
		frameMap = new byte[count][];
        
		timings = new byte[count][];

		for (int i = 0; i < count; i++)
			loadAnimation(in, i);
	}
    

	private static void loadAnimation(InputStream in, int index) throws IOException
	{
		byte[] header = new byte[4];
        
		new DataInputStream(in).readFully(header);
        
		sequenceHeaders[index] = header;
        
		// parse step offsets
		byte[] stepOffsetsData = new byte[2 * header[2]];

		// Running total of cells, so each group's offset is the sum of the earlier counts; counts
		// 2 and 3 give offsets 0 and 2.
		int offset = 0;

		for (int i = 0; i < header[2]; i++)
		{
			byte steps = (byte) in.read();
            
			stepOffsetsData[i * 2 + 0] = (byte) offset;
            
			stepOffsetsData[i * 2 + 1] = steps;
            
			offset += steps;
		}
        
		stepOffsets[index] = stepOffsetsData;

		// parse cell data
		byte[] cellData = new byte[3 * offset];
       
  		new DataInputStream(in).readFully(cellData);
        
		AnimatedSprite.cellData[index] = cellData;

		// parse frame map
		byte[] frameMapData = new byte[3 * header[3]];

		// Running total of steps, so each frame's timing entries start after those of all earlier
		// frames.
		int timingOffset = 0;

		for (int i = 0; i < header[3]; i++)
		{
			frameMapData[i * 3 + 0] = (byte) in.read();
            
			// This byte is the frame's step count, not a tick duration.
			byte duration = (byte) in.read();
            
			frameMapData[i * 3 + 1] = (byte) timingOffset;
            
			frameMapData[i * 3 + 2] = duration;
            
			timingOffset += duration;
		}
        
		frameMap[index] = frameMapData;

		// parse timings
		byte[] timingData = new byte[4 * timingOffset];
        
		// Four bytes for every step of every frame in this animation.
		new DataInputStream(in).readFully(timingData);
        
		AnimatedSprite.timings[index] = timingData;
	}
    
	private void setAnimation(int type, int [] params)
	{
		animType = type;

		// Type 1 takes its phase and frame from params, and type 2 starts at phase 0, frame 0. Any
		// other type keeps a null tileRenderer, so drawInstance skips it, but it is still
		// registered.
		switch (type)
		{
            case 1:
                animIndex = 0;
                tileRenderer = SpriteSheet.sheets[sequenceHeaders[animIndex][0]];
                setPhase(params[0]);
                setFrame(params[1]);
                break;
            case 2:
                animIndex = 3;
                tileRenderer = SpriteSheet.sheets[sequenceHeaders[animIndex][0]];
                setPhase(0);
                setFrame(0);
                break;
		}

		addInstance(this);
    }
    
	private void setFrame(int frame)
	{
		// Requesting the current frame is a no-op, so tick handlers can ask for the same frame
		// every tick without restarting it.
		if (frameIndex != frame)
		{
			frameIndex = frame;
            
			stepCount = frameMap[animIndex][frameIndex * 3 + 2];
            
			loopLimit = frameMap[animIndex][frameIndex * 3 + 0];
            
			loopCount = 0;

			setStep(0);
			// Cleared so a check later in the same tick does not treat the frame switch as a step
			// advance.
			frameChanged = false;

			finished = (tick == duration && (stepIndex + 1) == stepCount && (loopLimit == -1 || (loopCount + 1) == loopLimit));
		}
	}

	public static void updateAll()
	{
		// Only active sprites advance; drawAll and tickAll still visit inactive ones.
		for (int i = 0; i < activeCount; i++)
		{
			if (instances[i].active)
				instances[i].updateFrame();
		}
	}

	public void updateFrame()
	{
		frameChanged = false;

		if (finished)
			return;

		tick++;

		// setStep resets tick to 0 and the advance waits for tick > duration, so a step with
		// duration 2 advances on the third update after it began.
		if (tick > duration)
		{
			if ((stepIndex + 1) < stepCount)
				setStep(stepIndex + 1);
			else
			{
				// After the last step, loopCount counts completed passes: with loopLimit 2 the
				// frame restarts once, then holds on its last step.
				if (++loopCount < loopLimit || loopLimit == -1)
					setStep(0);
			}

			frameChanged = true;
		}

		// Turns true on the update that ends the final pass; with loopLimit -1 it never does.
		finished = (tick >= duration && (stepIndex + 1) == stepCount && (loopLimit != -1 && loopCount >= loopLimit));
	}


	public void updateBackward()
	{
		frameChanged = false;

		if (finished)
			return;

		tick++;

		if (tick > duration)
		{
			// Mirror of updateFrame: steps count down, and a pass wraps to the last step while the
			// decremented loopCount stays positive or loopLimit is -1.
			if ((stepIndex - 1) >= 0)
				setStep(stepIndex - 1);
			else
			{
				if (--loopCount > 0 || loopLimit == -1)
					setStep(stepCount - 1);
			}

			frameChanged = true;
		}

		finished = (tick >= duration && stepIndex == 0 && (loopLimit != -1 && loopCount == 0));
	}

	private void setStep(int step)
	{
		tick = 0;
		stepIndex = step;
		// Turns the frame-relative step into an index into this animation's timings table.
		cellIndex = (frameMap[animIndex][frameIndex * 3 + 1] & 0xff) + stepIndex;
		duration = timings[animIndex][cellIndex * 4 + 3];
	}
    

	public static void drawAll(Graphics g, int offsetX, int offsetY)
	{
		for (int i = 0; i < activeCount; i++)
			instances[i].drawInstance(g, offsetX, offsetY);
	}

	public void drawInstance(Graphics g, int offsetX, int offsetY)
	{
		if (tileRenderer == null)
			return;

		// Shifting right by 8 drops the fraction bits of the 8.8 position.
		int x = xFixed >> 8;

        int y = yFixed >> 8;

		AnimatedSprite p = parent;

		// Each ancestor's position is added, so a child is placed relative to its whole parent
		// chain.
		while (p != null)
		{
			x += p.xFixed >> 8;

			y += p.yFixed >> 8;

			p = p.parent;
		}

		int cell = (frameMap[animIndex][frameIndex * 3 + 1] & 0xff) + stepIndex;

		// The step's timing entry supplies the cell group to draw and an extra offset for it.
		drawCells(g, timings[animIndex][cell * 4 + 0], x + timings[animIndex][cell * 4 + 1], y + timings[animIndex][cell * 4 + 2]);
	}


	public void drawCells(Graphics g, int sequenceIndex, int posX, int posY)
	{
		byte count = stepOffsets[animIndex][sequenceIndex * 2 + 1];
		int offset = stepOffsets[animIndex][sequenceIndex * 2 + 0] & 0xff;

		SpriteSheet.setGraphics(g);

		for (int i = 0; i < count; i++)
		{
			byte frameId = cellData[animIndex][(offset + i) * 3 + 0];
			byte cx = cellData[animIndex][(offset + i) * 3 + 1];
			byte cy = cellData[animIndex][(offset + i) * 3 + 2];

			// zeroOffset always returns 0, so the anchor stays LEFT | TOP whatever flags holds.
			int anchor = (Graphics.LEFT | Graphics.TOP) | (zeroOffset(flags) << 8);

			tileRenderer.drawFrame(frameId, posX + cx, posY + cy, anchor);
		}
	}

    
	public static void addInstance(AnimatedSprite inst)
	{
		// When full, the sprite is not registered and so is never updated, ticked or drawn.
		if (activeCount == instances.length)
			return;

		instances[activeCount++] = inst;
	}

	public static void clearInstances()
	{
		activeCount = 0;

		for (int i = 0; i < instances.length; i++)
			instances[i] = null;

		// Requests a collection now that no slot references the sprites.
		System.gc();
	}

	private int zeroOffset(int index)
	{
		return 0;
	}

	public static void tickAll()
	{
		for (int i = 0; i < activeCount; i++)
			instances[i].tickPhase();
	}

	private void tickPhase()
	{
		switch (animType)
		{
            case 1:
                tickMove();
                break;
            case 2:
                tickSequence();
                break;
		}
	}

	private void tickSequence()
	{
		// Phases 1 and 3 are entered from outside through setPhase. Each waits for its frame to
		// finish, then returns to phase 0 through phase 2 or phase 4.
		switch (phase)
		{
            case 0:
                tickIdle();
                break;
            case 1:
                if (finished)
                {
                    setFrame(2);
                    setPhase(2);
                }
                break;
            case 2:
                if (finished)
                {
                    // Setting bit 0 makes tickIdle pick frame 3 instead of 0 from now on.
                    flags |= 1;
                    setPhase(0);
                }
                break;
            case 3:
                if (finished)
                {
                    setPhase(4);
                    setFrame(5);
                }
                break;
            case 4:
                if (finished)
                    setPhase(0);
                break;
		}
	}


	private void tickIdle()
	{
		if ((flags & 1) != 0)
			setFrame(3);
		else
			setFrame(0);
	}

	private void tickMove()
	{
		switch (phase)
		{
            case 0:
                tickHold();
                break;
            case 2:
                // Moves 12 pixels (3072 in 8.8) per step advance until x reaches 78 pixels
                // (19968).
                if (frameChanged)
                    xFixed += 3072;
                if (xFixed >= 19968)
                {
                    setFrame(1);
                    setPhase(3);
                }
                break;
            case 3:
                if (finished)
                {
                    flags |= 1;
                    setPhase(5);
                    setFrame(2);
                    active = false;
                    // This sprite and the engine's target are both marked inactive, so updateAll
                    // stops advancing their frames.
                    GameEngine.target.setPhase(1);
                    GameEngine.target.setFrame(1);
                    GameEngine.target.active = false;
                    GameEngine.reset();
                }
                break;
            case 5:
                if (finished)
                {
                    setFrame(3);
                    setPhase(6);
                    // Clearing bit 0 returns tickHold to frame 4.
                    flags &= ~1;
                    active = true;
                    GameEngine.target.active = true;
                }
                break;
            case 6:
                if (finished)
                    setPhase(0);
                break;
            case 8:
                if (frameChanged)
                    xFixed += 3072;		
                // Same walk as phase 2, with a farther stop at 88 pixels (22528).
                if (xFixed >= 22528)
                {
                    setFrame(7);
                    setPhase(9);
                }
                break;
                case 9:
                // tick is 0 only between setStep and the next updateFrame, so this fires as step 4
                // begins rather than throughout it.
                if (stepIndex == 4 && tick == 0)
                {
                    GameEngine.target.setPhase(3);
                    GameEngine.target.setFrame(4);
                }
                if (finished)
                {
                    setPhase(11);
                    setFrame(9);
                    GameEngine.reset();
                }
                break;
            case 11:
                if (finished)
                {
                    // Phase 10 has no case, so the sprite stays there until setPhase is called.
                    setPhase(10);
                    setFrame(8);
                    active = false;
                    GameEngine.target.active = false;
                }
                break;
		}
    }	

	private void tickHold()
	{
		// Bit 0 chooses frame 5 over frame 4.
		if ((flags & 1) != 0)
			setFrame(5);
		else
			setFrame(4);
	}

    public void setPhase(int phase)
    {
        this.phase = phase;
    }
}
