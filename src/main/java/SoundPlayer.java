/*
 * Wraps four device audio clips built from engine-decoded sound data. playClip and playLoop stop
 * the previous clip before starting another, gated by the engine's sound and music switches.
 */
import com.samsung.util.AudioClip;

import java.io.IOException;
import java.io.InputStream;

public class SoundPlayer 
{
    
    private AudioClip[] clips;
    

    private int currentClip = -1;
    

  public void loadClips(InputStream in) throws IOException
	{
		// Any failure is printed and swallowed, so clips can stay null or partly filled.
		try 
		{
			Object[] data = GameEngine.readSoundData(in);

			clips = new AudioClip[4];

			for (int i = 0; i < clips.length; i++) 
			{
				byte[] bytes = (byte[]) data[i];
				clips[i] = new AudioClip(1, bytes, 0, bytes.length);
			}
		} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
  		}
	}
    

	public void release()
	{
		stopAll();
        
		clips = null;
        
		currentClip = -1;
    }
    
  
   	public void playClip(int index)
	{
		if(GameEngine.soundOn) 
		{
			try
			{
				if(currentClip >= 0)
					clips[currentClip].stop();
                
				clips[index].play(1, 4);
			}
			catch (Exception ex) 
			{
				// ignore
			}
		}
        
		// Recorded even when sound is off or play failed, so the next call still stops this clip.
		currentClip = index;
	}
    

	public void stopAll()
	{
		if(clips != null)
		{
			for(int i = 0; i < clips.length; i++)
			{
				clips[i].stop();
            }
        }
    }
    

	public void playLoop()
	{
		if (GameEngine.musicOn)
		{
			try
			{
				if (currentClip >= 0)
					clips[currentClip].stop();
                
				// Clip 3 is the one this method plays.
				clips[3].play(20, 3);
			}
			catch (Exception ex) 
			{
				// ignore
			}
		}
        
		currentClip = 3;
	}
    

	public void shutdown()
	{
		stopAll();
    }
    
}
