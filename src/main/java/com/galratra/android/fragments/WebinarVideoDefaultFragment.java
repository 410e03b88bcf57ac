/*
 * Plays back a recorded (non-live) webinar in a PLDroid texture view inside the shared video
 * fragment, switching between the play layout and the normal layout. updatePlayback builds each
 * session and is reached from view creation, from message 277 in handleMessage2, from cloud-record
 * change events and from the error listener's retry path. The mute state received from the host
 * activity is kept in volumeMuted and reapplied whenever a session is built. Listeners on the
 * activity and on RecordManager are added and removed in matching lifecycle pairs.
 */
package com.galratra.android.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galratra.android.AppEntry;
import com.galratra.android.R;
import com.galratra.android.activities.MeetingHomeBaseActivity;
import com.galratra.android.activities.WebinarHomeAcitivty;
import com.galratra.android.bean.Webinar;
import com.galratra.android.manager.AudioEnergyManager;
import com.galratra.android.manager.MediaController;
import com.galratra.android.manager.MeetingManager;
import com.galratra.android.manager.RecordManager;
import com.galratra.android.manager.WebinarManager;
import com.galratra.android.nativeclass.ConfDataContainer;
import com.galratra.android.utils.LogUtil;
import com.galratra.android.utils.StringUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.widget.PLVideoTextureView;

public class WebinarVideoDefaultFragment extends VideoDefaultFragment implements MeetingHomeBaseActivity.BoolCallback, RecordManager.ManagerEventListener {

  /**
   * Computed once when the class loads, from the external storage root, and passed to the player
   * as its cache directory for every session.
   */
  public static final String CACHE_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/PLDroidPlayer";

  private PLVideoTextureView playerView;

  /**
   * Counts error-driven restarts, checked against 100 in errorListener and reset to 0 whenever
   * handleMessage2 sees message 277.
   */
  private int retryCount;

  private Handler handler2;

  private WebinarHomeAcitivty activity2;

  /**
   * Static, so every instance shares it; it is the volume set on both channels when not muted.
   */
  private static float defaultVolume = 1.0f;

  /**
   * Last mute state from onBoolResult, kept so that a player built later in updatePlayback starts
   * with the same volume.
   */
  private boolean volumeMuted = false;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View child = super.onCreateView(inflater, container, savedInstanceState);

    handler2 = new Handler();
    // The cast throws ClassCastException under any other activity type; getActivity() can be null,
    // which is why registration below checks for it.
    activity2 = (WebinarHomeAcitivty) getActivity();
    // Starts playback as soon as the view exists if a recording is already available, without
    // waiting for message 277.
    if (isPlaybackAvailable())
      updatePlayback(true);

    if (activity2 != null) {
      // Registers for mute callbacks into onBoolResult, paired with the removal in onDestroyView
      // so the activity stops calling into a destroyed view.
      activity2.addStateListener((MeetingHomeBaseActivity.BoolCallback) this);
    }
    return child;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Added here and removed in onStop, so cloud-record changes rebuild playback only while the
    // fragment is started.
    RecordManager.getInstance().addListener(this);
    // Resumes the session paused in onStop; playerView stays null until updatePlayback has built
    // one.
    if (isPlaybackAvailable() && playerView != null) {
      playerView.start();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    RecordManager.getInstance().removeListener(this);
    if (playerView != null)
      playerView.pause();
  }

  @Override
  public void onDestroyView() {
    if (handler2 != null)
      handler2.removeCallbacksAndMessages(null);
    if (playerView != null) {
      // Stops the native player and drops the reference so that applyVolume and the lifecycle
      // methods no longer reach a view from the destroyed layout.
      playerView.stopPlayback();
      playerView = null;
    }
    if (activity2 != null) {
      activity2.removeStateListener((MeetingHomeBaseActivity.BoolCallback) this);
    }
    super.onDestroyView();
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public boolean handleMessage2(Message msg) {
    if (msg.what == 277) {
      retryCount = 0;
      // Playback starts only when arg1 is 1, a current webinar exists and is not live, and
      // isActive() holds; any other combination stops the player and shows the normal layout. For
      // example, arg1 1 with a live webinar ends in updatePlayback(false).
      if (msg.arg1 == 1) {
        Webinar webinar = WebinarManager.getInstance().getCurrentWebinar();
        if (webinar != null && !webinar.isLiveWebinar()) {
          if (isActive()) {
            updatePlayback(true);
          } else {
            updatePlayback(false);
          }
        } else {
          updatePlayback(false);
        }
      } else {
        updatePlayback(false);
      }
    }
    // Always forwards to the parent so its own handling of this and other messages still runs.
    return super.handleMessage2(msg);
  }

  /**
   * With true and a non-empty play URL, stops any current session and sets up plv_webinar again:
   * options, controller, listeners, path and volume, then starts only if isActive(). With true and
   * an empty URL nothing changes, including the layouts. With false it stops the player and shows
   * rl_normal.
   */
  private void updatePlayback(boolean isStartPlay) {
    if (isStartPlay) {
      String url = MeetingManager.getInstance().getPlayUrl();
      if (!StringUtils.isEmpty(url)) {
        rootLayout.findViewById(R.id.rl_play).setVisibility(View.VISIBLE);
        rootLayout.findViewById(R.id.rl_normal).setVisibility(View.GONE);

        // The old session is stopped before the view is configured again, so the previous stream
        // does not keep running under the new one.
        if (playerView != null)
          playerView.stopPlayback();

        View buffer = rootLayout.findViewById(R.id.ll_loading);

        playerView = (PLVideoTextureView) rootLayout.findViewById(R.id.plv_webinar);
        playerView.setBufferingIndicator(buffer);

        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10);
        options.setInteger("live-streaming", 1);
        options.setInteger("mediacodec", 0);
        options.setInteger("fast-open", 1);
        options.setInteger("open-retry-times", 5);
        options.setInteger("cache-buffer-duration", 1000);
        options.setInteger("max-cache-buffer-duration", 4000);
        options.setInteger("log-level", AppEntry.checkProductionFlag() ? 0 : 5);
        options.setString("cache-dir", CACHE_DIR);

        // A new controller is built for each session and wired to speedListener, so its speed
        // buttons act on this player.
        MediaController controller = new MediaController(this.getContext(), false, true);
        controller.setOnClickSpeedAdjustListener(speedListener);
        playerView.setMediaController(controller);
        playerView.setAVOptions(options);

        playerView.setOnInfoListener(infoListener);
        playerView.setOnVideoSizeChangedListener(sizeChangedListener);
        playerView.setOnBufferingUpdateListener(bufferingListener);
        playerView.setOnCompletionListener(completionListener);
        playerView.setOnErrorListener(errorListener);
        playerView.setVideoPath(url);

        // Reapplies the stored mute state; without this, a rebuilt session would ignore a mute
        // received earlier.
        applyVolume(volumeMuted);
        // When inactive, the session is prepared but not started; onStart starts it later if
        // playback is still available.
        if (isActive())
          playerView.start();
      }
    } else {
      // playerView can be null if no session was ever built; the layouts switch either way.
      if (playerView != null)
        playerView.stopPlayback();
      rootLayout.findViewById(R.id.rl_play).setVisibility(View.GONE);
      rootLayout.findViewById(R.id.rl_normal).setVisibility(View.VISIBLE);
    }
  }

  // play speeds are passed as (numerator << 16) | denominator
  private MediaController.SpeedAdjustListener speedListener = new MediaController.SpeedAdjustListener() {

    @Override
    public void onNormalSpeedClick() {
      // 65537 = (1 << 16) | 1, a 1/1 ratio.
      playerView.setPlaySpeed(65537);
    }

    @Override
    public void onFastSpeedClick() {
      // 131073 = (2 << 16) | 1, a 2/1 ratio.
      playerView.setPlaySpeed(131073);
    }

    @Override
    public void onSlowSpeedClick() {
      // 65538 = (1 << 16) | 2, a 1/2 ratio.
      playerView.setPlaySpeed(65538);
    }
  };

  private PLOnInfoListener infoListener = new PLOnInfoListener() {
    @Override
    public void onInfo(int what, int extra) {
      Log.i("WebinarVideoDefaultFragment", "OnInfo, what = " + what + ", extra = " + extra);
      // Every case only logs; no info event changes playback or layout.
      switch (what) {
        case 3:
          Log.i("WebinarVideoDefaultFragment", "First video render time: " + extra + "ms");
          break;
        case 10002:
          Log.i("WebinarVideoDefaultFragment", "First audio render time: " + extra + "ms");
          break;
        case 10004:
          Log.i("WebinarVideoDefaultFragment", "video frame rendering, ts = " + extra);
          break;
        case 10005:
          Log.i("WebinarVideoDefaultFragment", "audio frame rendering, ts = " + extra);
          break;
        case 10003:
          Log.i("WebinarVideoDefaultFragment", "Gop Time: " + extra);
          break;
        case 802:
          Log.i("WebinarVideoDefaultFragment", "Hardware decoding failure, switching software decoding!");
          break;
        case 340:
          Log.i("WebinarVideoDefaultFragment", playerView.getMetadata().toString());
          break;
        case 20001:
        case 20002:
          Log.i("WebinarVideoDefaultFragment", playerView.getMetadata().toString());
          break;
        case 200:
          Log.i("WebinarVideoDefaultFragment", "Connected !");
          break;
        case 10001:
          Log.i("WebinarVideoDefaultFragment", "Rotation changed: " + extra);
          break;
        default:
          break;
      }
    }
  };

  private PLOnErrorListener errorListener = new PLOnErrorListener() {
    @Override
    public boolean onError(int errorCode) {
      Log.e("WebinarVideoDefaultFragment", "Error happened, errorCode = " + errorCode);
      // -4 returns true without a restart; -3 returns false, handing the error back to the player;
      // -2 and any other code fall through to the retry step.
      switch (errorCode) {
        case -2:
          LogUtil.logDebug("WebinarVideoDefaultFragment", "failed to open player !");
          break;
        case -4:
          LogUtil.logDebug("WebinarVideoDefaultFragment", "failed to seek !");
          return true;
        case -3:
          LogUtil.logDebug("WebinarVideoDefaultFragment", "IO Error !");
          return false;
        default:
          LogUtil.logDebug("WebinarVideoDefaultFragment", "unknown error !");
          break;
      }
      LogUtil.logDebug("WebinarVideoDefaultFragment", "retryCount = " + retryCount);
      // restart playback until the retry limit is exceeded
      if (retryCount <= 100) {
        updatePlayback(true);
      }
      // The count keeps increasing even after the limit, so restarts stay off once it is passed.
      retryCount++;
      return true;
    }
  };

  /**
   * The completion, buffering and size listeners only log; none of them changes playback state or
   * layout.
   */
  private PLOnCompletionListener completionListener = new PLOnCompletionListener() {
    @Override
    public void onCompletion() {
      Log.i("WebinarVideoDefaultFragment", "Play Completed !");
      LogUtil.logDebug("WebinarVideoDefaultFragment", "Play Completed !");
    }
  };

  private PLOnBufferingUpdateListener bufferingListener = new PLOnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(int percent) {
      LogUtil.logDebug("WebinarVideoDefaultFragment", "onBufferingUpdate: " + percent);
    }
  };

  private PLOnVideoSizeChangedListener sizeChangedListener = new PLOnVideoSizeChangedListener() {
    @Override
    public void onVideoSizeChanged(int width, int height) {
      LogUtil.logDebug("WebinarVideoDefaultFragment", "onVideoSizeChanged: width = " + width + ", height = " + height);
    }
  };

  /**
   * Empty override, so margin requests leave this fragment's layout unchanged.
   */
  @Override
  public void updateSwitchButtonTopMargin(int margin) {
  }

  @Override
  protected void showUserAvatar(long userId) {
    // Hides the webinar background logo before the parent shows the avatar, so the logo is not
    // left showing behind it.
    setBackgroundVisible(false);
    super.showUserAvatar(userId);
  }

  @Override
  protected void showUserVideo(long userId) {
    setBackgroundVisible(false);
    super.showUserVideo(userId);
  }

  /**
   * Does nothing when webinarLogo is null.
   */
  private void setBackgroundVisible(boolean visible) {
    if (webinarLogo != null)
      webinarLogo.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  @Override
  public void onBoolResult(boolean isMuted) {
    // Applies the state to the current player first, then stores it so updatePlayback reapplies it
    // to any session built later.
    applyVolume(isMuted);
    volumeMuted = isMuted;
  }

  private void applyVolume(boolean isMuted) {
    if (playerView != null) {
      // Muted sets both channels to 0.0; unmuted sets both to defaultVolume, which is 1.0.
      float volume = isMuted ? 0.0f : defaultVolume;
      playerView.setVolume(volume, volume);
    }
  }

  /**
   * All four conditions must hold: a current webinar exists, it is not live, the play URL is
   * non-empty, and the native room status equals 1. onCreateView, onStart and onCloudRecordChanged
   * all use this check.
   */
  private boolean isPlaybackAvailable() {
    Webinar webinar = WebinarManager.getInstance().getCurrentWebinar();
    String url = MeetingManager.getInstance().getPlayUrl();
    return webinar != null && !webinar.isLiveWebinar()
      && !StringUtils.isEmpty(url) && ConfDataContainer.getInstance().native_geRoomStatus() == 1;
  }

  /**
   * The state value is ignored; only isPlaybackAvailable decides whether the session is rebuilt.
   */
  @Override
  public void onCloudRecordChanged(int state) {
    // A change of the cloud recording reopens it, which restarts it from a fresh player.
    if (isPlaybackAvailable()) {
      updatePlayback(true);
    }
  }

  @Override
  protected void setSelfAvatarVisible(boolean isVisible) {
    // Does nothing while AudioEnergyManager reports an active user or while the fragment is
    // detached from its activity.
    if (!AudioEnergyManager.getInstance().isNoActiveUser() || getActivity() == null) {
      return;
    }
    // Showing the background also hides the video container and icon layout; hiding it touches
    // only the logo.
    if (isVisible) {
      container.setVisibility(View.GONE);
      iconLayout.setVisibility(View.GONE);
      webinarLogo.setVisibility(View.VISIBLE);
      Webinar webinar = WebinarManager.getInstance().getCurrentWebinar();
      if (webinar != null) {
        String imageUrl = webinar.getBackgroup_pic_url();
        boolean canLoad = webinarLogo != null && !TextUtils.isEmpty(imageUrl);
        if (canLoad) {
          // Caches on disk, scales exactly, decodes as RGB_565 (2 bytes per pixel instead of 4 for
          // ARGB_8888), honours EXIF orientation and fades in over 300 ms.
          DisplayImageOptions tempOptions = new DisplayImageOptions.Builder().cacheOnDisk(true).imageScaleType(ImageScaleType.EXACTLY)
            .bitmapConfig(Bitmap.Config.RGB_565).considerExifParams(true)
            .displayer(new com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer(300)).build();
          // ImageLoader has to be initialized before displayImage, so it is set up lazily here if
          // nothing else has done it.
          if (!ImageLoader.getInstance().isInited()) {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(getActivity());
            builder.threadPriority(Thread.NORM_PRIORITY - 2);
            builder.denyCacheImageMultipleSizesInMemory();
            builder.diskCacheFileNameGenerator(new Md5FileNameGenerator());
            // 50 * 1024 * 1024 = 52,428,800 bytes of disk cache, with MD5-named files; LIFO order
            // loads the most recent request first.
            builder.diskCacheSize(50 * 1024 * 1024);
            builder.tasksProcessingOrder(QueueProcessingType.LIFO);
            ImageLoader.getInstance().init(builder.build());
          }
          // Loads asynchronously into the logo; the plain listener does nothing on any load event.
          ImageLoader.getInstance().displayImage(imageUrl, webinarLogo, tempOptions,
            new com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener());
        }
      }
    } else {
      webinarLogo.setVisibility(View.GONE);
    }
  }
}
