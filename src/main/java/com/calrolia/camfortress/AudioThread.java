package com.calrolia.camfortress;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Holds the sounds of one HUD: the main sound, a second one (crit, reload or spin-up), a third one
 * (spin-down) and the shouts. The views call it from their draw threads; it is a Thread only so
 * that they can interrupt it, and it is never started.
 */
public class AudioThread extends Thread {

	private Context ctx;

	private MediaPlayer mp;
	private MediaPlayer crit;
	private MediaPlayer mp2;
	private MediaPlayer[] shouts;

	// The sounds given so far, so that revive() can create their players again
	private int sound;
	private int critSound;
	private int mp2Sound;
	private int[] shoutSounds;

	public AudioThread(Context context, int sound, int[] shoutSounds) {
		ctx = context;
		this.sound = sound;
		this.shoutSounds = shoutSounds;
		// Sized once from the given sounds; revive() refills the same slots after kill()
		shouts = new MediaPlayer[shoutSounds.length];
		revive();
	}

	public AudioThread(Context context, int sound) {
		this(context, sound, new int[0]);
	}

	// Replaces the second sound; the player it had before is released
	public void setCritSound(int sound) {
		if (crit != null)
			crit.release();
		critSound = sound;
		crit = MediaPlayer.create(ctx, sound);
	}

	public void setMp2(int sound) {
		// Kept so that revive() creates this player again after kill()
		mp2Sound = sound;
		mp2 = MediaPlayer.create(ctx, sound);
	}

	// Creates the players of every sound given so far, as after kill() when the HUD's surface
	// comes back
	public void revive() {
		mp = MediaPlayer.create(ctx, sound);
		// A sound of 0 means none was given, so the player stays null and playCrit() or
		// critSeekTo() then throws
		crit = critSound == 0 ? null : MediaPlayer.create(ctx, critSound);
		mp2 = mp2Sound == 0 ? null : MediaPlayer.create(ctx, mp2Sound);
		for (int i = 0; i < shoutSounds.length; i++)
			shouts[i] = MediaPlayer.create(ctx, shoutSounds[i]);
	}

	public void mpSeekTo(int ms) {
		mp.seekTo(ms);
	}

	public void critSeekTo(int ms) {
		crit.seekTo(ms);
	}

	public void mp2SeekTo(int ms) {
		mp2.seekTo(ms);
	}

	public void playAudio() {
		mp.start();
	}

	public void playCrit() {
		crit.start();
	}

	public void playMp2() {
		mp2.start();
	}

	// Starts one of the shouts, picked at random
	public void playShout() {
		// Math.random() lies in [0, 1), so the index runs from 0 to length - 1; with no shouts,
		// index 0 is out of range
		shouts[(int) (Math.random() * shouts.length)].start();
	}

	public void loopAudio() {
		mp.setLooping(true);
		mp.start();
	}

	public Boolean isPlaying() {
		return mp.isPlaying();
	}

	// Ends the loop and pauses the main sound; the player stays usable
	public void stopLoop() {
		mp.setLooping(false);
		if (mp.isPlaying())
			mp.pause();
	}

	// Index 0 is the spin-down sound, 1 the main sound
	public Boolean checkNotNull(int player) {
		return (player == 0 ? mp2 : mp) != null;
	}

	public void release(int player) {
		// Player 0 must be non-null here; checkNotNull(0) tells
		if (player == 0) {
			mp2.release();
			mp2 = null;
		} else {
			mp.release();
			mp = null;
		}
	}

	// Releases every player still held
	public void kill() {
		for (MediaPlayer player : new MediaPlayer[] { mp, crit, mp2 })
			if (player != null)
				player.release();
		for (MediaPlayer shout : shouts)
			if (shout != null)
				shout.release();
		// The sound ids stay, so revive() can create every player again from them
		mp = null;
		crit = null;
		mp2 = null;
	}
}
