/*
 * Checks SoundPlayer's clips against the lines AudioClip prints, loading them from a stream that
 * gives one byte per read.
 */
import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Test;

public class SoundPlayerTest
{

	@Test
	public void effectsAndLoopFollowTheSwitches() throws IOException
	{
		SoundPlayer player = new SoundPlayer();
		player.loadClips(Phone.trickle("/sounds.dat"));

		GameEngine.soundOn = true;
		assertEquals("AudioClip: play 16 bytes, loop 1, volume 4\n", Phone.sound(() -> player.playClip(0)));
		// Playing clip 1 first stops the clip that is still playing.
		assertEquals("AudioClip: stop 16 bytes\nAudioClip: play 24 bytes, loop 1, volume 4\n", Phone.sound(() -> player.playClip(1)));

		GameEngine.soundOn = false;
		assertEquals("", Phone.sound(() -> player.playClip(2)));

		GameEngine.musicOn = false;
		assertEquals("", Phone.sound(() -> player.playLoop()));
		GameEngine.musicOn = true;
		assertEquals("AudioClip: play 64 bytes, loop 20, volume 3\n", Phone.sound(() -> player.playLoop()));

		// Release stops only the clips still playing: the effect and the loop.
		assertEquals("AudioClip: stop 24 bytes\nAudioClip: stop 64 bytes\n", Phone.sound(() -> player.release()));
	}

}
