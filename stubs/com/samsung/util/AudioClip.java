// Stand-in for Samsung's sound device API (com.samsung.util.AudioClip), which no registry serves.
// It plays nothing: it keeps the clip's bytes and whether it is playing, and prints one line
// when a clip starts or stops, so that a run shows what the phone would sound.
package com.samsung.util;

public class AudioClip
{

	private byte[] data;

	private boolean playing;

	/**
	 * The type is ignored here; in Samsung's AudioClip it names the format.
	 */
	public AudioClip(int type, byte[] data, int offset, int length)
	{
		this.data = new byte[length];
		System.arraycopy(data, offset, this.data, 0, length);
	}

	public void play(int loop, int volume)
	{
		playing = true;
		System.out.println("AudioClip: play " + data.length + " bytes, loop " + loop + ", volume " + volume);
	}

	public void stop()
	{
		if (playing)
			System.out.println("AudioClip: stop " + data.length + " bytes");

		playing = false;
	}

}
