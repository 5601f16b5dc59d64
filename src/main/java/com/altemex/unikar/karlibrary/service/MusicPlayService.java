/*
 * A bound Android service that plays a list of tracks through one MediaPlayer, keeps an ongoing
 * notification with pause, next and close buttons, and reports playback to one MusicPlayListener.
 * Clients get the instance through MusicBinder, set the track list and listener, then start a
 * track either by its stored URL (playMusicUrl), by a raw URL (playMusic), or by id (playMusicId).
 * The id path requests an encrypted URL from a server, decrypts it and hands it to playMusic.
 * Preparation is asynchronous: onPrepared starts playback, and onCompletion advances the index and
 * fetches the next track by id. A one-second timer posts to a main-thread handler that sends
 * position and duration while startFlag is set. A phone-state listener pauses playback for ringing
 * or an active call and resumes it on idle.
 */
package com.altemex.unikar.karlibrary.service;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.altemex.unikar.karlibrary.R;
import com.altemex.unikar.karlibrary.interf.MusicPlayListener;
import com.altemex.unikar.karlibrary.model.MediaUrlBean;
import com.altemex.unikar.karlibrary.model.MusicPlayData;
import com.altemex.unikar.karlibrary.okhttp.HttpUtils;
import com.altemex.unikar.karlibrary.okhttp.OkHttpUtils;
import com.altemex.unikar.karlibrary.util.DesUtils;
import com.altemex.unikar.karlibrary.util.JsonParseUtil;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The lint suppression covers the anonymous Handler subclass held in mHandler.
 */
@SuppressLint("HandlerLeak")
public class MusicPlayService extends Service implements MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
    /**
     * One id serves notify, cancel and the content PendingIntent's request code, so each notify
     * replaces the previous notification rather than adding a second one.
     */
    private static final int notifiId = 11;
    private MusicBinder musicBinder = new MusicBinder();

    /**
     * Created lazily in several places and set to null by cancelManager and onDestroy, so callers
     * check it for null before use.
     */
    public MediaPlayer mediaPlayer;
    /**
     * -1 means no track selected yet; the getters below treat any index outside the list as no
     * track.
     */
    public int play_index = -1;
    private MusicPlayListener onMusicPlayListener;
    private List<MusicPlayData> musicPlayDatas;
    /**
     * Gates the timer's progress reports: set true when a track is started or resumed, false on
     * pause and stop.
     */
    private boolean startFlag = false;
    /**
     * When true, onCompletion does not advance to the next track, so playback stops at the end of
     * the current one.
     */
    private boolean play_one_flag = false;
    private Timer timer;
    public int class_flag = 1;
    /**
     * 专辑列表标值
     **/
    public final static int ALBUMCLASSFLAG = 1;
    /**
     * 专辑详情列表标值
     **/
    public final static int ALBUMDETAILCLASSFLAG = 2;
    private NotificationManager mNotificationManager;
    private Notification mNotification;
    /**
     * is_start drives the pause/play icon and the notification button's toggle; is_play records
     * whether this service last started or paused the player, and stop(int) reads it.
     */
    private boolean is_start;
    private boolean is_play;
    /**
     * Request tag for the media URL call; okCallBack.onResponse ignores responses carrying any
     * other tag.
     */
    private final String GET_MEDIA_URL = "get_media_url";
    /**
     * Milliseconds of the last start request; onCompletion ignores completions that arrive within
     * 1000 ms of it.
     */
    public long previousTime = 0;

    /**
     * Like the three getters below, this returns the field of the current track, or an empty value
     * ("" or 0) when no list is set or play_index is out of range, e.g. -1 before the first play.
     */
    public String getTitle() {
        if (musicPlayDatas != null && play_index >= 0 && play_index < musicPlayDatas.size()) {
            return musicPlayDatas.get(play_index).getTitle();
        } else {
            return "";
        }
    }

    public String getCategory() {
        if (musicPlayDatas != null && play_index >= 0 && play_index < musicPlayDatas.size()) {
            return musicPlayDatas.get(play_index).getCategory();
        } else {
            return "";
        }
    }

    public String getArtist() {
        if (musicPlayDatas != null && play_index >= 0 && play_index < musicPlayDatas.size()) {
            return musicPlayDatas.get(play_index).getArtist();
        } else {
            return "";
        }
    }

    public long getId() {
        if (musicPlayDatas != null && play_index >= 0 && play_index < musicPlayDatas.size()) {
            return musicPlayDatas.get(play_index).getId();
        } else {
            return 0;
        }
    }

    /**
     * The null check keeps the task from being scheduled twice; it fires at once and then every
     * 1000 ms on the Timer's own thread.
     */
    private void startTime() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(task, 0, 1000);
        }
    }

    /**
     * Built without a Looper argument, the handler binds to the thread that creates the service,
     * so listener progress callbacks run there rather than on the Timer thread.
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    if (onMusicPlayListener != null && mediaPlayer != null) {
                        // Both values are in milliseconds.
                        onMusicPlayListener.onProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                    }
                    break;
                }
            }
        }
    };
    /**
     * 判断程序是否已退到后台
     */
    public static boolean isApplicationBroughtToBackground(final Context context) {
        // Compares the package of the front task's top activity with this app's package; it
        // returns false when the task list is empty.
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (!tasks.isEmpty()) {
            ComponentName topActivity = tasks.get(0).topActivity;
            if (!topActivity.getPackageName().equals(context.getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the upper bound is wrapped: with 3 tracks, index 3 becomes 0. With an empty list the
     * index becomes 0 and the lookup throws IndexOutOfBoundsException, which the catch below
     * swallows.
     */
    public void playMusicUrl(int index, boolean is_need_over) {
        if (musicPlayDatas == null) {
        } else {
            if (index >= musicPlayDatas.size()) {
                play_index = 0;
            } else {
                play_index = index;
            }
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnPreparedListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnErrorListener(this);
            }
            if (mediaPlayer != null) {
                try {
                    is_play = true;
                    // Stamped before the new source is set so onCompletion can ignore completions
                    // that arrive right after this start request.
                    previousTime = new Date().getTime();

                    mediaPlayer.stop();
                    // reset returns the player to the idle state, which setDataSource requires
                    // when a source was already loaded.
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(musicPlayDatas.get(play_index).getUrl());
                    // Returns at once; playback begins in onPrepared once the source is ready.
                    mediaPlayer.prepareAsync();
                    startFlag = true;
                    is_start = true;
                    // The category fills the author text view of the notification.
                    setUpNotification(musicPlayDatas.get(play_index).getId(), musicPlayDatas.get(play_index).getTitle(), musicPlayDatas.get(play_index).getCategory());
                    // The listener hears of the new index only when the caller asks for it.
                    if (is_need_over && onMusicPlayListener != null) {
                        onMusicPlayListener.onMusicPlayPosition(play_index);
                    }
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null rather than zeros when nothing is playing, so callers must check it; otherwise
     * it holds position and duration in milliseconds.
     */
    public int[] getMusicProcess() {
        int[] retProcess = new int[2];
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            retProcess[0] = mediaPlayer.getCurrentPosition();
            retProcess[1] = mediaPlayer.getDuration();
        } else {
            retProcess = null;
        }
        return retProcess;
    }

    public void playMusicId(String musicId, int index) {
        // The index is stored before the network request; the decrypted URL arrives later in
        // okCallBack.onResponse, which passes it to playMusic.
        play_index = index;
        HttpUtils.getMediaUrl(musicId, MusicPlayService.this, GET_MEDIA_URL, okCallBack);
    }

    /**
     * Same start sequence as playMusicUrl, but it leaves play_index and the notification
     * unchanged.
     */
    public void playMusic(String musicUrl) {
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }
        if (mediaPlayer != null) {
            try {
                is_play = true;
                previousTime = new Date().getTime();

                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(musicUrl);
                mediaPlayer.prepareAsync();
                startFlag = true;
                is_start = true;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * play and pause resume or hold the current source without preparing it again, and they
     * refresh and post the notification.
     */
    public void play() {
        if (musicPlayDatas == null) {
        } else {
            startFlag = true;
            if (mediaPlayer != null) {
                is_play = true;
                mediaPlayer.start();
            }
            is_start = true;
            setUpNotification(musicPlayDatas.get(play_index).getId(), musicPlayDatas.get(play_index).getTitle(), musicPlayDatas.get(play_index).getCategory());
        }
    }

    public void pause() {
        if (musicPlayDatas == null) {
        } else {
            // Clearing startFlag stops the timer's progress reports until play is called again.
            startFlag = false;
            if (mediaPlayer != null) {
                is_play = false;
                mediaPlayer.pause();
            }
            is_start = false;
            setUpNotification(musicPlayDatas.get(play_index).getId(), musicPlayDatas.get(play_index).getTitle(), musicPlayDatas.get(play_index).getCategory());
        }
    }

    /**
     * Pauses only when this service's own is_play flag says it started playback; the player stays
     * prepared, so play() can resume it.
     */
    public void stop(int index) {
        startFlag = false;
        if (mediaPlayer != null && is_play) {
            is_play = false;
            mediaPlayer.pause();
        }
    }

    public void stop() {
        if (mediaPlayer != null) {
            startFlag = false;
            boolean isPlay = false;
            try {
                // isPlaying can throw when the player is in an invalid state; the exception is
                // swallowed and treated as not playing.
                isPlay = mediaPlayer.isPlaying();
            } catch (Exception e) {
            }
            if (mediaPlayer != null && isPlay) {
                is_play = false;
                mediaPlayer.pause();
            }
        }
    }

    /**
     * Runs on the Timer thread, so instead of calling the listener it posts message 0 to mHandler.
     */
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            if (startFlag && mediaPlayer != null) {
                boolean isPlay = false;
                try {
                    isPlay = mediaPlayer.isPlaying();
                } catch (Exception e) {
                }
                if (mediaPlayer != null && isPlay) {
                    Message message = new Message();
                    message.what = 0;
                    mHandler.sendMessage(message);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // unregisterReceiver throws for a receiver that is not registered; both attempts are
        // wrapped so that case does not abort creation.
        try {
            unregisterReceiver(onClickReceiver);
        } catch (Exception e) {

        }
        try {
            unregisterReceiver(receiveBroadCast);
        } catch (Exception e) {

        }
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist from API 26; the id "music" matches the channel id passed to
        // the builder, and low importance keeps it silent.
        if (Build.VERSION.SDK_INT >= 26) {
            mNotificationManager.createNotificationChannel(new NotificationChannel("music", "Music", NotificationManager.IMPORTANCE_LOW));
        }
        // One filter covers the three broadcasts that the notification buttons send through their
        // PendingIntents.
        IntentFilter previousFilter = new IntentFilter();
        previousFilter.addAction(PAUSE_CLICK_ACTION);
        previousFilter.addAction(NEXT_CLICK_ACTION);
        previousFilter.addAction(CANCLE_CLICK_ACTION);
        registerReceiver(onClickReceiver, previousFilter);

        // The receiver is created here because the receiveBroadCast field starts out null.
        receiveBroadCast = new PhoneReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(receiveBroadCast, filter);

        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
        }

        // Nothing plays and no progress is reported until a track is started.
        is_play = false;
        startFlag = false;

        // The timer runs from creation until onDestroy cancels it.
        startTime();
    }

    /**
     * Builds the notification once and afterwards only edits its existing RemoteViews, so the
     * pause/play icon and texts follow is_start, and posts it. mId is not used.
     */
    private void setUpNotification(long mId, String songTitle, String songAuthor) {
        if (mNotification == null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                    this, "music").setSmallIcon(getApplicationInfo().icon).setWhen(System.currentTimeMillis()).setAutoCancel(false).setOngoing(true);

            Intent intent = new Intent();
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            ComponentName cn = new ComponentName(getPackageName(),
                    "com.taltalor.robot.ui.MusicActivity");
            intent.setComponent(cn);
            // NEW_TASK is needed to start an activity from a notification rather than from an
            // activity; RESET_TASK_IF_NEEDED brings an existing task to the front.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, notifiId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.setContentIntent(pendingIntent);
            mNotification = mBuilder.build();

            RemoteViews remoteView = new RemoteViews(getPackageName(), R.layout.notification_layout);

            if (is_start) {
                remoteView.setImageViewResource(R.id.iv_muisc_pause, R.drawable.player_button_pause);
            } else {
                remoteView.setImageViewResource(R.id.iv_muisc_pause, R.drawable.player_button_play);
            }
            remoteView.setImageViewResource(R.id.iv_music_image, R.drawable.ic_launcher);
            remoteView.setTextViewText(R.id.tv_songName, songTitle);
            remoteView.setTextViewText(R.id.tv_author, songAuthor);

            addPauseListener(remoteView);
            addNextListener(remoteView);
            addCancleListener(remoteView);

            // The custom view is assigned straight to the built notification; FLAG_NO_CLEAR
            // together with setOngoing keeps it from being swiped or cleared away.
            mNotification.contentView = remoteView;
            mNotification.contentIntent = pendingIntent;
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
            // Posting a fresh notification clears the flag that cancelManager sets.
            setIs_cancle(false);
        } else {
            if (is_start) {
                mNotification.contentView.setImageViewResource(R.id.iv_muisc_pause, R.drawable.player_button_pause);
            } else {
                mNotification.contentView.setImageViewResource(R.id.iv_muisc_pause, R.drawable.player_button_play);
            }
            mNotification.contentView.setTextViewText(R.id.tv_songName, songTitle);
            mNotification.contentView.setTextViewText(R.id.tv_author, songAuthor);
            mNotification.flags |= Notification.FLAG_NO_CLEAR;
        }
        mNotificationManager.notify(notifiId, mNotification);
    }

    /**
     * Handles the three notification buttons. The pause button toggles on is_start: playing goes
     * to pause, paused goes to play, and the updated notification is posted.
     */
    private BroadcastReceiver onClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(PAUSE_CLICK_ACTION)) {
                // The icon is set here before pause() or play(), which then rewrite it from the
                // new is_start and post the notification themselves.
                if (is_start) {
                    if (mNotification != null && mNotification.contentView != null) {
                        mNotification.contentView.setImageViewResource(R.id.iv_muisc_pause, R.drawable.player_button_play);
                    }
                    if (onMusicPlayListener != null) {
                        onMusicPlayListener.onMusicAction(false);
                    }
                    pause();
                } else {
                    if (mNotification != null && mNotification.contentView != null) {
                        mNotification.contentView.setImageViewResource(R.id.iv_muisc_pause, R.drawable.player_button_pause);
                    }
                    if (onMusicPlayListener != null) {
                        onMusicPlayListener.onMusicAction(true);
                    }

                    play();
                }
                // Posted again so the icon change shows even when pause() or play() returned early
                // because no list was set.
                if (mNotification != null) {
                    mNotificationManager.notify(notifiId, mNotification);
                }
                setIs_cancle(false);
            } else if (intent.getAction().equals(CANCLE_CLICK_ACTION)) {
                if (onMusicPlayListener != null) {
                    onMusicPlayListener.onMusicCancel();
                }
                cancelManager();
            } else if (intent.getAction().equals(NEXT_CLICK_ACTION)) {
                playNext();
            }
        }
    };

    private void addPauseListener(RemoteViews remoteView) {
        Intent previousIntent = new Intent(PAUSE_CLICK_ACTION);
        // All three buttons use request code 0, but their intents carry different actions, so the
        // PendingIntents stay distinct and do not overwrite one another.
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(this, 0, previousIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.iv_muisc_pause, prePendingIntent);
    }

    private static final String PAUSE_CLICK_ACTION = "pause_click_action";

    private void addNextListener(RemoteViews remoteView) {
        Intent previousIntent = new Intent(NEXT_CLICK_ACTION);
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(this, 0, previousIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.id_muisc_next, prePendingIntent);
    }

    private static final String NEXT_CLICK_ACTION = "next_click_action";

    private void addCancleListener(RemoteViews remoteView) {
        Intent previousIntent = new Intent(CANCLE_CLICK_ACTION);
        PendingIntent prePendingIntent = PendingIntent.getBroadcast(this, 0, previousIntent, 0);
        remoteView.setOnClickPendingIntent(R.id.id_muisc_cancle, prePendingIntent);
    }

    private static final String CANCLE_CLICK_ACTION = "cancle_click_action";

    /**
     * Wraps at the end: with 3 tracks, index 2 goes to 0, and -1 goes to 0 as well. The listener
     * hears of the new index before the URL request has finished.
     */
    public void playNext() {
        if (musicPlayDatas == null) {
        } else {
            if (play_index >= musicPlayDatas.size() - 1) {
                play_index = 0;
            } else {
                play_index = play_index + 1;
            }
            playMusicId(String.valueOf(musicPlayDatas.get(play_index).getId()), play_index);
            if (onMusicPlayListener != null) {
                onMusicPlayListener.onMusicPlayPosition(play_index);
            }
        }
    }

    public void playPrevious() {
        if (musicPlayDatas == null) {
        } else {
            // Wraps at the start: with 3 tracks, index 0 goes to 2.
            if (play_index == 0) {
                play_index = musicPlayDatas.size() > 0 ? musicPlayDatas.size() - 1 : 0;
            } else {
                play_index = play_index - 1;
            }
            playMusicId(String.valueOf(musicPlayDatas.get(play_index).getId()), play_index);
            if (onMusicPlayListener != null) {
                onMusicPlayListener.onMusicPlayPosition(play_index);
            }
        }
    }

    /**
     * Seeks only while playing and returns the position read right after the seek; otherwise it
     * returns 0.
     */
    public int seekToProcess(int process) {
        int currentPosition = 0;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(process);
            is_play = true;
            currentPosition = mediaPlayer.getCurrentPosition();
        }
        return currentPosition;
    }

    /**
     * After release the field is nulled, so the next playMusicUrl or playMusic builds a new
     * player; mNotification is kept, and the next setUpNotification edits and reposts it.
     */
    private void cancelManager() {
        if (mediaPlayer != null) {
            is_play = false;
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            setIs_cancle(true);
            mNotificationManager.cancel(notifiId);
        }
    }

    /**
     * Returns the service object itself, so the binding works only for clients in the same
     * process.
     */
    public class MusicBinder extends Binder {
        public MusicPlayService getService() {
            return MusicPlayService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return musicBinder;
    }

    public void setOnMusicPlayListener(
            MusicPlayListener onMusicPlayListener) {
        this.onMusicPlayListener = onMusicPlayListener;
    }

    /**
     * Starts as soon as preparation ends, then sends one progress report and a playing action so
     * the UI updates without waiting for the next timer tick.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        Log.v("onprepared", "onPrepared");
        if (onMusicPlayListener != null) {
            onMusicPlayListener.onProgress(mediaPlayer.getCurrentPosition(),
                    mediaPlayer.getDuration());
            onMusicPlayListener.onMusicAction(true);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (musicPlayDatas != null) {
            Log.v("oncompletion", "onCompletion");
            Log.v("oncompletionSize",
                    String.valueOf(mp.getCurrentPosition()));
            Date newDate = new Date();
            // Completions within 1000 ms of the last start request are ignored: one that arrives
            // 300 ms after previousTime does not advance, one at 1500 ms does.
            if(newDate.getTime()-previousTime>1000l){
                if (!play_one_flag && musicPlayDatas != null && musicPlayDatas.size() > 0) {

                    // Same wrap rule as playNext: with 3 tracks, index 2 goes to 0.
                    if (play_index >= musicPlayDatas.size() - 1) {
                        play_index = 0;
                    } else {
                        play_index = play_index + 1;
                    }
                    playMusicId(String.valueOf(musicPlayDatas.get(play_index).getId()), play_index);
                    if (onMusicPlayListener != null) {
                        onMusicPlayListener.onMusicPlayPosition(play_index);
                    }

                }
            }

        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (onMusicPlayListener != null) {
            onMusicPlayListener.onError("播放器出现错误");
        }
        // Returning false makes MediaPlayer call onCompletion after the error, so the next track
        // is fetched unless the 1000 ms guard or play_one_flag stops it.
        return false;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {

    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate, so unregistering them here is expected to
        // succeed.
        unregisterReceiver(onClickReceiver);
        unregisterReceiver(receiveBroadCast);
        onMusicPlayListener = null;
        musicPlayDatas = null;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // The cancel has to happen before the manager field is nulled on the line below.
        mNotificationManager.cancel(notifiId);
        mNotification = null;
        mNotificationManager = null;
        // Cancelling the timer ends the repeating progress task.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        System.gc();
        super.onDestroy();
    }

    public boolean isMusicPlay() {
        // Reports false when no player exists, e.g. after the close button released it.
        return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
    }

    /**
     * True after the close button released the player; posting a new notification sets it back to
     * false.
     */
    private boolean is_cancle;
    /**
     * Set only by the phone listener: it records whether a call paused playback, so on hang-up
     * only playback it paused is resumed.
     */
    boolean isPlay = false;

    private PhoneReceiver receiveBroadCast;

    public class PhoneReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The call state is read through the listener below rather than from the broadcast's
            // extras.
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Service.TELEPHONY_SERVICE);
            tm.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    PhoneStateListener listener = new PhoneStateListener() {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            // 0, 1 and 2 match TelephonyManager's CALL_STATE_IDLE, CALL_STATE_RINGING and
            // CALL_STATE_OFFHOOK.
            switch (state) {
                case 0:
                    System.out.println("挂断");
                    if (mediaPlayer != null && isPlay) {
                        // Resumes through the player directly, so is_start, startFlag and the
                        // notification icon keep their values from before the call.
                        mediaPlayer.start();
                    }
                    break;
                case 1:
                    System.out.println("响铃:来电号码" + incomingNumber);
                    if (mediaPlayer != null
                            && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        isPlay = true;
                    } else {
                        isPlay = false;
                    }
                    break;
                case 2:
                    System.out.println("接听");
                    if (mediaPlayer != null
                            && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        isPlay = true;
                    } else {
                        isPlay = false;
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Receives the media URL request started in playMusicId; onBefore and onAfter do nothing.
     */
    private OkHttpUtils.OkCallBack okCallBack = new OkHttpUtils.OkCallBack() {

        @Override
        public void onBefore(Request request, Object tag) {
        }

        @Override
        public void onAfter(Object tag) {
        }

        @Override
        public void onError(Call call, Response response, Exception e,
                            Object tag) {
            // Network or HTTP failures reach the listener as an error message and start no
            // playback.
            if (onMusicPlayListener != null) {
                onMusicPlayListener.onError("播放地址解析错误");
            }
        }

        @Override
        public void onResponse(Object response, Object tag) {
            if (tag.toString().equals(GET_MEDIA_URL)) {
                if (response != null) {
                    MediaUrlBean mediaUrlBean = JsonParseUtil.json2Object(
                            response.toString(), MediaUrlBean.class);
                    // The URL in the result is encrypted; DesUtils decrypts it and playMusic
                    // starts preparing it, and any decrypt failure is reported as an error.
                    if (mediaUrlBean != null && mediaUrlBean.getResult() != null
                            && mediaUrlBean.getResult().getUrl() != null) {
                        try {
                            playMusic(DesUtils.getInstance().decrypt(
                                    mediaUrlBean.getResult().getUrl()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            onMusicPlayListener.onError("播放失败");
                        }
                    } else {
                        // When the server answered without a URL, its own message is forwarded as
                        // the error text.
                        if (mediaUrlBean != null) {
                            onMusicPlayListener.onError(mediaUrlBean
                                    .getMessage());
                        } else {
                            onMusicPlayListener.onError("播放器出现错误");
                        }
                    }

                } else {
                    onMusicPlayListener.onError("播放器出现错误");
                }
            }
        }
    };

    public boolean isStartFlag() {
        return startFlag;
    }

    public void setStartFlag(boolean startFlag) {
        this.startFlag = startFlag;
    }

    public boolean isPlay_one_flag() {
        return play_one_flag;
    }

    public void setPlay_one_flag(boolean play_one_flag) {
        this.play_one_flag = play_one_flag;
    }

    public boolean isIs_cancle() {
        return is_cancle;
    }

    public void setIs_cancle(boolean is_cancle) {
        this.is_cancle = is_cancle;
    }

    public int getPlay_index() {
        return play_index;
    }

    public List<MusicPlayData> getMusicPlayDatas() {
        return musicPlayDatas;
    }

    public void setMusicPlayDatas(List<MusicPlayData> musicPlayDatas) {
        // The list is stored by reference and play_index is not reset, so the caller should start
        // a track after replacing the list.
        this.musicPlayDatas = musicPlayDatas;
    }

}
