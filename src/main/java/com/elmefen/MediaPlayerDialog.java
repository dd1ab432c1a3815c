/*
 * Plays one media file in a full-screen dialog with its own controls. init builds the views: a top
 * frame that takes the spare height and holds the VideoView, a spinner, a logo and a close button,
 * and a 90dp bottom frame with a seek bar, time text, a play/pause button and a bar image. The
 * controls stay hidden until the player reports it is prepared. Styling then depends on whether
 * the path ends in .mp4 or .3gp. startPlay starts a loop on the handler that refreshes the seek
 * bar and time text every 500 ms, and dismiss removes that loop.
 */
package com.elmefen;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.io.FileInputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import unnamed.ForumHelper;

public class MediaPlayerDialog extends CustomDialog
{
	private VideoView		mVideoView;
	private LinearLayout	mlinearLayout;
	private ImageButton		mControlButton;
	private ImageButton		mCloseButton;
	private ProgressBar		mProgressBar;
	private FrameLayout		mLayoutTop;
	private FrameLayout		mLayoutBottom;
	private SeekBar			mSeekBar;
	private TextView		mTimeText;
	private ImageView imageLogo;
	private ImageView imageBar;
	/**
	 * True while the user drags the seek bar thumb; onProgressChanged uses it, with fromUser, to
	 * decide whether to seek.
	 */
	private boolean			isMoveingSeekBar	= false;
	/**
	 * Posts the position loop. dismiss and each updatePosition call remove any pending tick before
	 * a new one is scheduled.
	 */
	private final Handler	handler				= new Handler();

	public static AtomicBoolean isShown = new AtomicBoolean(false);
	/**
	 * These match the platform values of ViewGroup.LayoutParams.MATCH_PARENT (-1) and WRAP_CONTENT
	 * (-2).
	 */
	private static int FILL_PARENT = -1;
	private static int WRAP_CONTENT = -2;
	/**
	 * Holds the most recently constructed dialog; each new instance overwrites it.
	 */
	public static Dialog mediaDialog = null;
	/**
	 * The views are built at once, but nothing plays until a path is set through setVideoPath,
	 * setAudioPath or setMediaPath.
	 */
	public MediaPlayerDialog(final Context context, AdControl.OnDialogCreateListener onDialogCreateListener)
	{
		super(context, onDialogCreateListener);
		mediaDialog = this;
		init(context);
	}
	public void setVideoPath(String path)
	{
		setMediaPath(path);
	}
	/**
	 * The player listeners below refer to widgets created later in this method. That works because
	 * they fire only after a path is set and the player answers, by which time every field is
	 * assigned.
	 */
	private void init(final Context context)
	{
		setCancelable(true);
		setCanceledOnTouchOutside(true);

		mVideoView = new VideoView(context);
		mVideoView.setOnErrorListener(new OnErrorListener()
		{
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// retry a pre-cached local file through its file descriptor
				if(mediaPath.startsWith("file://"))
				{
					File f = new File(mediaPath.replace("file://", ""));
					try
					{
						Config.LogDebug("MediaPlayerDialog", "Load Pre Cached Media");
						FileInputStream fis = new FileInputStream(f);
                        mp.reset();
                        // Offset 0 with length available() passes the file from its start.
                        mp.setDataSource(fis.getFD(), 0, fis.available());
						mp.prepare();
						mp.start();
						return true;
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
				return false;
			}
		});
		mVideoView.setOnCompletionListener(new OnCompletionListener()
		{
			public void onCompletion(MediaPlayer mp)
			{
				// Closing on completion also goes through the overridden dismiss, so the position
				// loop stops with it.
				dismiss();
			}
		});
		mVideoView.setOnPreparedListener(new OnPreparedListener()
		{
			@SuppressLint("NewApi")
			public void onPrepared(final MediaPlayer mp)
			{
				// Swaps the loading spinner for the controls that were hidden when the views were
				// built.
				mProgressBar.setVisibility(View.GONE);
				mSeekBar.setVisibility(View.VISIBLE);
				mTimeText.setVisibility(View.VISIBLE);
				mVideoView.setVisibility(View.VISIBLE);
				imageBar.setVisibility(View.VISIBLE);
				
				
				// Video paths keep a transparent view and white time text so the frames show. Any
				// other path is treated as audio: the logo is shown on light backgrounds.
				if(mediaPath.endsWith(".mp4") || mediaPath.endsWith(".3gp"))
				{
					mVideoView.setBackgroundColor(Color.TRANSPARENT);
					mTimeText.setTextColor(Color.WHITE);
					Config.LogDebug("AA", mVideoView.getAlpha() + "," + mLayoutBottom.getAlpha());
				}
				else
				{
					imageLogo.setVisibility(View.VISIBLE);
					mVideoView.setBackgroundResource(android.R.color.background_light);
					mlinearLayout.setBackgroundResource(android.R.color.background_light);
				}
				
				mSeekBar.setProgress(0);
				// The seek bar range is in milliseconds, the same unit as seekTo and
				// getCurrentPosition, so progress maps one to one onto playback position.
				mSeekBar.setMax(mVideoView.getDuration());

				mControlButton.setVisibility(View.VISIBLE);
				// The button starts with the stop icon because playback is expected to be running.
				// Each click swaps the icon and toggles between pause and start.
				mControlButton.setImageBitmap(Commons.getImageBitmap(Base64Images.getBase64Image(context, "icon_stop")));
				mControlButton.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if(mVideoView.isPlaying())
						{
							mControlButton.setImageBitmap(Commons.getImageBitmap(Base64Images.getBase64Image(context, "icon_play")));
							mVideoView.pause();
						}
						else
						{
							mControlButton.setImageBitmap(Commons.getImageBitmap(Base64Images.getBase64Image(context, "icon_stop")));
							mVideoView.start();
						}
					}
				});

				mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener()
				{
					public void onBufferingUpdate(MediaPlayer mp, int percent)
					{
						mSeekBar.setSecondaryProgress(percent);
					}
				});

				mp.setOnSeekCompleteListener(new OnSeekCompleteListener()
				{
					public void onSeekComplete(MediaPlayer mp)
					{
						// When a seek ends while paused, the dialog's onStart hook is called.
						if(!mp.isPlaying())
						{
							MediaPlayerDialog.this.onStart();
						}
					}
				});
				// Keeps the screen awake only while the player is playing.
				mp.setScreenOnWhilePlaying(true);
			}
		});

		// mlinearLayout stacks mLayoutTop above mLayoutBottom.
		mlinearLayout = new LinearLayout(context);
		mLayoutTop = new FrameLayout(context);
		mLayoutBottom = new FrameLayout(context);

		mlinearLayout.setOrientation(LinearLayout.VERTICAL);

		FrameLayout.LayoutParams mVideoViewlp = new FrameLayout.LayoutParams( FILL_PARENT, FILL_PARENT);
		mVideoViewlp.gravity = Gravity.CENTER;
		mLayoutTop.addView(mVideoView, mVideoViewlp);

		mSeekBar = new SeekBar(context);
		mSeekBar.setVisibility(View.INVISIBLE);
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			public void onStartTrackingTouch(SeekBar seekBar)
			{
				isMoveingSeekBar = true;
			}

			public void onStopTrackingTouch(SeekBar seekBar)
			{
				isMoveingSeekBar = false;
			}

			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
			{
				// setProgress from updatePosition also fires this callback. Checking fromUser or
				// an active drag keeps the loop from seeking to the position it has just read.
				if(fromUser || isMoveingSeekBar)
				{
					mVideoView.seekTo(progress);
				}
			}
		});

		FrameLayout.LayoutParams mSeekBarlp = new FrameLayout.LayoutParams( FILL_PARENT, WRAP_CONTENT);
		mSeekBarlp.gravity = Gravity.BOTTOM;
		// dp are converted to pixels by screen density: at density 2.0 the side margins are 20px
		// and the bottom margin is 70px.
		mSeekBarlp.rightMargin = (int) (context.getResources().getDisplayMetrics().density * 10); 
		mSeekBarlp.leftMargin = (int) (context.getResources().getDisplayMetrics().density * 10); 
		mSeekBarlp.bottomMargin = (int) (context.getResources().getDisplayMetrics().density * 35); //35dp
		mLayoutBottom.addView(mSeekBar, mSeekBarlp);

		mCloseButton = new ImageButton(context);
		// With no background and no padding, only the bitmap shows, at the top right of the video
		// area.
		mCloseButton.setBackgroundDrawable(null);
		mCloseButton.setPadding(0, 0, 0, 0);
		mCloseButton.setImageBitmap(Commons.getImageBitmap(Base64Images.getBase64Image(context, "closeButton")));
		mCloseButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				dismiss();
			}
		});
		
		FrameLayout.LayoutParams mCloseButtonlp = new FrameLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT);
		mCloseButtonlp.gravity = Gravity.TOP | Gravity.RIGHT;
		mLayoutTop.addView(mCloseButton, mCloseButtonlp);

		mControlButton = new ImageButton(context);
		// Stays hidden until onPrepared shows it and attaches its click listener.
		mControlButton.setVisibility(View.INVISIBLE);
		mControlButton.setBackgroundDrawable(null);
		mControlButton.setPadding(0, 0, 0, 0);

		FrameLayout.LayoutParams mControlButtonlp = new FrameLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT);
		mControlButtonlp.gravity = Gravity.BOTTOM | Gravity.RIGHT;
		mControlButtonlp.rightMargin = (int) (context.getResources().getDisplayMetrics().density * 10);
		mControlButtonlp.bottomMargin = (int) (context.getResources().getDisplayMetrics().density * 5);
		mLayoutBottom.addView(mControlButton, mControlButtonlp);

		mProgressBar = new ProgressBar(context);
		// Spins in the centre of the video area until onPrepared hides it.
		mProgressBar.setIndeterminate(true);
		FrameLayout.LayoutParams mViewlp = new FrameLayout.LayoutParams( WRAP_CONTENT, WRAP_CONTENT);
		mViewlp.gravity = Gravity.CENTER;
		mLayoutTop.addView(mProgressBar, mViewlp);

		mTimeText = new TextView(context);
		mTimeText.setVisibility(View.INVISIBLE);
		// Dark grey suits the light audio background; onPrepared switches it to white for video.
		mTimeText.setTextColor(0xff424142);

	    FrameLayout.LayoutParams mTimeText_lp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
	    mTimeText_lp.gravity = Gravity.LEFT|Gravity.BOTTOM;
	    mTimeText_lp.leftMargin = (int) (context.getResources().getDisplayMetrics().density * 10); 
	    mTimeText_lp.bottomMargin = (int) (context.getResources().getDisplayMetrics().density * 5); 
	    mLayoutBottom.addView(mTimeText, mTimeText_lp);
	    
		imageLogo = new ImageView(context);
		imageLogo.setImageBitmap(Commons.getImageBitmap(Base64Images.getBase64Image(context, "pixel_logo")));
		// Becomes visible only for paths that are not .mp4 or .3gp.
		imageLogo.setVisibility(View.INVISIBLE);

	    FrameLayout.LayoutParams imageView_lp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
	    imageView_lp.gravity = Gravity.CENTER;
	    mLayoutTop.addView(imageLogo, imageView_lp);

		imageBar = new ImageView(context);
		imageBar.setImageBitmap(Commons.getImageBitmap(Base64Images.getBase64Image(context, "pixel_bar")));
		// Shown in onPrepared for every media type, 70dp above the bottom edge.
		imageBar.setVisibility(View.INVISIBLE);

	    FrameLayout.LayoutParams imageBar_lp = new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT);
	    imageBar_lp.gravity = Gravity.BOTTOM|Gravity.RIGHT;
	    imageBar_lp.rightMargin = (int) (context.getResources().getDisplayMetrics().density * 10); 
	    imageBar_lp.bottomMargin = (int) (context.getResources().getDisplayMetrics().density * 70); 
	    mLayoutBottom.addView(imageBar, imageBar_lp);

	    mlinearLayout.setBackgroundResource(android.R.color.background_dark);
	    mVideoView.setBackgroundResource(android.R.color.background_dark);
		// Height 0 with weight 1 gives the top frame all the height left after the bottom frame's
		// fixed 90dp.
		LinearLayout.LayoutParams mLayoutTop_lp = new LinearLayout.LayoutParams( FILL_PARENT, 0);
		mLayoutTop_lp.weight = 1;
		
		LinearLayout.LayoutParams mLayoutBottom_lv = new LinearLayout.LayoutParams( FILL_PARENT, FILL_PARENT);
		// Replaces the FILL_PARENT height with 90dp, for example 270px at density 3.
		mLayoutBottom_lv.height = (int) (context.getResources().getDisplayMetrics().density * 90); // 90dp
		
		
		mlinearLayout.addView(mLayoutTop, mLayoutTop_lp); 
		mlinearLayout.addView(mLayoutBottom, mLayoutBottom_lv);

		
		
		
		setContentView(mlinearLayout);
		// Stretches the dialog window to the full screen after the content is set.
		getWindow().setLayout(FILL_PARENT, FILL_PARENT);
	}

	/**
	 * Removing the pending callback first means repeated calls, such as startPlay run twice, never
	 * stack parallel loops. Each run reschedules itself 500 ms later until dismiss removes it.
	 */
	private void updatePosition()
	{
		handler.removeCallbacks(updatePositionRunnable);
		mSeekBar.setProgress(mVideoView.getCurrentPosition());

		mTimeText.setText(getTimeString(mVideoView.getCurrentPosition()));

		handler.postDelayed(updatePositionRunnable, 500);
	}

	/**
	 * 3725000 ms gives 3725 s, then 62 min and 5 s, then 1 h and 2 min. Hours wrap at 24, so 25
	 * hours shows as 1. Fields above 9 are appended as numbers; smaller ones are passed with "0"
	 * to ForumHelper.concatStringInt.
	 */
	public String getTimeString(int millis)
	{
		int seconds = millis / 1000;
		int minutes = seconds / 60;
		seconds = seconds % 60;
		int hours = minutes / 60;
		minutes = minutes % 60;
		hours = hours % 24;

		return ForumHelper.newBuilderFromString("")
				.append(hours > 9 ? hours : ForumHelper.concatStringInt("0",hours)).append(":")
				.append(minutes > 9 ? minutes : ForumHelper.concatStringInt("0",minutes)).append(":")
				.append(seconds > 9 ? seconds : ForumHelper.concatStringInt("0",seconds)).toString();
	}
	
	/**
	 * Each tick re-enters updatePosition, which schedules the next tick.
	 */
	private final Runnable	updatePositionRunnable	= new Runnable()
													{
														public void run()
														{
															updatePosition();
														}
													};

	@Override
	public void dismiss()
	{
		// Without this, a pending tick would keep reading the player after the dialog is gone.
		handler.removeCallbacks(updatePositionRunnable);
		super.dismiss();
	}

	public boolean isPlaying()
	{
		return mVideoView.isPlaying();
	}

	public void setAudioPath(String audioPath)
	{
		setMediaPath(audioPath);
	}

	/**
	 * onError and onPrepared read this to pick the retry path and the styling, so it must be set
	 * before the player reports back.
	 */
	private String mediaPath = "";
	public void setMediaPath(String mediaPath)
	{
		try
		{
			this.mediaPath = mediaPath;
			// Preparation runs asynchronously; onPrepared or onError fires later.
			mVideoView.setVideoPath(mediaPath);
		}
		catch(Exception e)
		{
			Config.LogDebug("MediaPlayerDialog", "setMediaPath Error");
			e.printStackTrace();
		}
	}

	public void startPlay()
	{
		try
		{
			mSeekBar.setProgress(0);
			mSeekBar.setMax(mVideoView.getDuration());
			mVideoView.stopPlayback();
			mVideoView.start();
		}
		catch(Exception e)
		{
			Config.LogDebug("MediaPlayerDialog", "startPlay Error");
		}
		// Runs outside the try, so the position loop starts even when starting playback throws.
		updatePosition();
	}
}
