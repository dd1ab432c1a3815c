/*
 * Extends MediaPlayer with flags that track started, prepared, completed, muted and viewport
 * state, so callers can read playback state without querying the platform player. start rewinds
 * and mutes on the first start, and the listener setters wrap listeners so prepared and completed
 * are set before the caller's callback runs. release2 clears the flags, then stops, resets and
 * releases the player. Buffer, ready, paused and saved position values are stored fields this
 * class only gets and sets.
 */
package pelvarix;

import android.media.MediaPlayer;

public class VponMediaPlayer extends MediaPlayer {
	/**
	 * Starts true; the first start and the prepared wrapper both mute again, so playback begins
	 * silent.
	 */
	public boolean muted = true;
	public boolean started = false;
	public boolean prepared = false;
	public boolean completed = false;
	public boolean ready = false;
	public boolean paused = false;
	public boolean inViewport = false;
	public int bufferSize;
	public int bufferPosition;
	public int savedPosition;

    /**
     * Keeps the flag in step with the volume: 0 on both channels when muted, 1 when not.
     */
    public void setMuted(boolean m) {
        AdLogger.debug("VponMediaPlayer", "setMute(" + m + ") invoked!!");
        muted = m;
        if (m) {
            this.setVolume(0, 0);
        } else {
            this.setVolume(1, 1);
        }
    }
	
	public void setInViewport(boolean i) {
		inViewport = i;
	}
	
	public int getSavedPosition() {
		return savedPosition;
	}

	public boolean isCompleted() {
	    AdLogger.debug("VponMediaPlayer", "isCompleted.isStarted ? " + started);
		// Never complete before the first start; after that it is complete once the position
		// reaches the duration, and the flag stays true until start clears it.
		if (!started) {
			return false;
		}
		AdLogger.verbose("VponMediaPlayer", "getCurrentPosition() : " + this.getCurrentPosition());
		AdLogger.verbose("VponMediaPlayer", "getDuration() : " + this.getDuration());

		if(this.getCurrentPosition() >= this.getDuration()) {
			completed = true;
		}
		return completed;
	}

	public boolean isReady() {
		return ready;
	}
	
	public boolean isPaused() {
		return paused;
	}
	
	public boolean isMuted() {
		return muted;
	}
	
	@Override
	public boolean isPlaying() {
		// The platform call throws IllegalStateException in some player states; that is reported
		// as not playing.
		try {
			return super.isPlaying();
		} catch(IllegalStateException e) {
			return false;
		}
	}
	
	public boolean isPrepared() {
		return prepared;
	}
	
	public boolean isInViewport() {
		return inViewport;
	}

	public void resume(){
	    AdLogger.debug("VponMediaPlayer", "resume invoked!!");
		// A completed video is not restarted by resume; restart rewinds to 0 and plays again.
		if(!completed) {
			start();
		}
	}
	
	public void restart() {
		pause();
		seekTo(0);
		start();
	}

	@Override
	public void setOnCompletionListener(OnCompletionListener listener) {
        AdLogger.debug("VponMediaPlayer", "setOnCompletionListener(" + listener + ") invoked!!");
	    // A non-null listener is wrapped so the completed flag is set first; null removes the
	    // listener.
	    if (listener != null) {
	        super.setOnCompletionListener(new CompletionForwarder(listener));
	    } else {
	        super.setOnCompletionListener(null);
	    }
	}

	@Override
	public void setOnPreparedListener(OnPreparedListener listener) {
        AdLogger.debug("VponMediaPlayer", "setOnPreparedListener(" + listener + ") invoked!!");
	    if (listener != null) {
	        super.setOnPreparedListener(new PreparedForwarder(listener));
	    } else {
	        super.setOnPreparedListener(null);
	    }
	}

	@Override
	public void start() throws IllegalStateException {
	    AdLogger.debug("VponMediaPlayer", "start invoked!!");
	    AdLogger.verbose("VponMediaPlayer", "start.isStarted(before) ? " + started);
		// Only the first start after construction or release2 rewinds to 0 and mutes; later starts
		// go on from the current position. Every start clears completed.
		if(!started) {
			seekTo(0);
            setMuted(true);
		}
		started = true;	
		completed = false;
		super.start();
	}
	
	public double getAspectRatio() {
		// Height over width, so 1280 by 720 gives 720 / 1280 = 0.5625; 1 while either size is
		// still 0, which avoids dividing by zero.
		if (getVideoHeight() == 0 || getVideoWidth() == 0) {
			return 1;
		} else {
			return ((double)getVideoHeight()) / ((double)getVideoWidth());
		}
	}
	
	public void release2() {
		started = false;
		prepared = false;
		completed = false;
		muted = true;
		// stop throws in player states that do not allow it; that is logged and the release
		// continues.
		try {
			stop();
		} catch (IllegalStateException e) {
			AdLogger.warn("VponMediaPlayer", "stop failed: " + e);
		}
		setSurface(null);
		setOnPreparedListener(null);
		setOnCompletionListener(null);
		setOnErrorListener(null);
		setOnBufferingUpdateListener(null);
		this.reset();
		this.release();
	}
	
	public int getBufferSize() {
		return bufferSize;
	}
	
	public void setReady(boolean ready) {
		this.ready = ready;
	}
	
	public int getBufferPosition() {
		return bufferPosition;
	}
	
	public void setBufferPosition(int bufferPosition) {
		this.bufferPosition = bufferPosition;
	}

	public void setSavedPosition(int savedPosition) {
		this.savedPosition = savedPosition;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}
	
	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}
	
	/*
	 * updates the player state before forwarding to the wrapped listener
	 */
	public class CompletionForwarder implements OnCompletionListener {
		public OnCompletionListener listener;

		public CompletionForwarder(OnCompletionListener listener) {
			this.listener = listener;
		}
		
		@Override
		public void onCompletion(MediaPlayer mp) {
	        AdLogger.debug("InnerOnCompletionListener", "onCompletion invoked!!");
			completed = true;
			// Seeking to the duration leaves the position at the end, so isCompleted's position
			// check agrees with the flag.
			mp.seekTo(mp.getDuration());
			if (listener != null) {
				listener.onCompletion(mp);
			} else {
                AdLogger.warn("InnerOnCompletionListener", "listener is null");
			}
		}
	}

	public class PreparedForwarder implements OnPreparedListener {
		public OnPreparedListener listener;

		public PreparedForwarder(OnPreparedListener listener) {
			this.listener = listener;
			// Installing a prepared listener mutes the player at once.
			setMuted(true);
		}
		
		@Override
		public void onPrepared(MediaPlayer mp) {
            AdLogger.debug("InnerOnPreparedListener", "onPrepared invoked!!");
			prepared = true;
			if (listener != null) {
				listener.onPrepared(mp);
			} else {
                AdLogger.warn("InnerOnPreparedListener", "listener is null");
			}
		}
	}
	
}
