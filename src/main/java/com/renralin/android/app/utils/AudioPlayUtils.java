/*
 * Plays voice-message clips through one MediaPlayer while swapping an ImageView between an
 * animated and a still speaker image. play() toggles: called again with the same path while
 * playing, it ends playback through finish(); otherwise it records path, sender and view, starts
 * the animation and calls playSound(). playSound() takes audio focus, prefers a cached copy of the
 * clip, prepares it synchronously and starts it in the prepared callback. Each clip's completion
 * handler plays the shared sound-pool sound, then pulls the next message from soundList and plays
 * it, so a queue chains clips. When the queue is empty or a clip fails, finish() notifies
 * listeners; losing audio focus for good releases the player.
 */
package com.renralin.android.app.utils;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;

import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.bean.NewMessageBean;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 语音播放以及播放动画帮助类
 */
public class AudioPlayUtils {

    /**
     * Created in the constructor, set to null by release() and recreated by play() when null.
     */
    public MediaPlayer mediaPlayer;
    // 上次播放声音的路径
    public String currentPath;
    // 是否正在播放
    public boolean isRunning;
    // 停播
    public boolean clickStop = false;
    public ImageView animationImageView;

    /**
     * Animated views for queued messages, keyed by message position; held softly, so get() may
     * return null and that message then plays without animation.
     */
    public HashMap<Integer, SoftReference<ImageView>> imageViewList = new HashMap<Integer, SoftReference<ImageView>>();

    public HashMap<Integer, SoftReference<View>> pointViewList = new HashMap<Integer, SoftReference<View>>();

    /**
     * Sender of the current clip; compared with the current user id to pick the "my" or "other"
     * images.
     */
    public String currentPid;

    /**
     * Set by each play() call and invoked only from finish(), not by MediaPlayer itself.
     */
    private MediaPlayer.OnCompletionListener onCompletionListener;
    private OnPlayStartListener onPlayStart;
    private OnPlayFinishedListener onPlayFinished;

    public void setOnPlayStartListener(OnPlayStartListener onPlayStart) {
        this.onPlayStart = onPlayStart;
    }

    public void setOnPlayFinishedListener(OnPlayFinishedListener onPlayFinished) {
        this.onPlayFinished = onPlayFinished;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener onCompletionListener) {
        this.onCompletionListener = onCompletionListener;
    }

    public interface OnPlayStartListener {
        public void onPlayStart(String msgId);
    }

    public interface OnPlayFinishedListener {
        public void onPlayFinished();
    }

    /**
     * Set by replay() and not read elsewhere in this class.
     */
    public boolean isReplay;

    // 播放动画
    public AnimationDrawable playSoundAnimation(ImageView imageView) {
        // The cast below needs both chosen resources to be AnimationDrawables; callers set
        // currentPid first so the image matches the sender.
        if (MyApplication.getCurrentUserId().equals(currentPid)) {
            imageView.setImageResource(R.drawable.animation_my);
        } else {
            imageView.setImageResource(R.drawable.animation_other);
        }
        AnimationDrawable drawable = (AnimationDrawable) imageView.getDrawable();
        drawable.start();
        return drawable;
    }

    /**
     * Uses currentPid, so play() calls this before setSoundInfo() changes it; the previous view
     * then gets the still image of its own sender.
     */
    public void stopAnimation() {
        if (animationImageView != null) {
            // 播放完毕停止动画
            if (MyApplication.getCurrentUserId().equals(currentPid)) {
                animationImageView.setImageResource(R.drawable.mysound);
            } else {
                animationImageView.setImageResource(R.drawable.other1);
            }
        }
    }

    /**
     * Safe to call repeatedly; isRunning is cleared even when nothing was playing.
     */
    public void stop() {
        stopAnimation();
        // 停止音频的播放 (stop() throws on a player that was never prepared)
        if (mediaPlayer != null && mediaPlayer.isPlaying())
            mediaPlayer.stop();
        isRunning = false;
    }


    /**
     * After this, play() builds a new player, while replay() does nothing until then.
     */
    public void release() {
        stop();
        // 释放播放器
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
    }

    /**
     * Restarts currentPath from the beginning only while a clip is actually playing; the new
     * completion handler carries no prepared listener, so later queued clips get none either.
     */
    public void replay(boolean isReplay) {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            try {
                playSound(currentPath, null);
            } catch (IOException e) {
                e.printStackTrace();
            }
            this.isReplay = isReplay;
        }
    }

    public AudioPlayUtils() {
        mediaPlayer = new MediaPlayer();
    }

    private ArrayList<NewMessageBean> soundList;

    /**
     * The list is kept by reference, and the completion handler removes items from its head.
     */
    public void setSoundList(ArrayList<NewMessageBean> messageList) {

        soundList = messageList;
    }

    // 播放声音
    public boolean play(final String path,
                        final String pid,
                        final ImageView imageView,
                        MediaPlayer.OnCompletionListener onCompletionListener,
                        final MediaPlayer.OnPreparedListener onPreparedListener) {
        // Returns true once playback was requested, false when this call stopped the same clip or
        // any step threw.
        boolean result = false;
        try {
            stopAnimation();
            this.onCompletionListener = onCompletionListener;
            // 判断是否正在播放
            if (path.equals(currentPath) && mediaPlayer != null) {
                // A failing isPlaying() check is ignored, so playback then restarts instead of
                // toggling off.
                try {
                    // Second tap on the playing clip: clearing soundList stops chaining, and
                    // finish() runs the listener this call just stored.
                    if (mediaPlayer.isPlaying() || isRunning) {
                        clickStop = true;
                        soundList = null;
                        finish(mediaPlayer);
                        return false;
                    }
                } catch (Exception e) {
                }
            }
            isRunning = true;
            clickStop = false;
            setSoundInfo(path, pid, imageView);
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }
            playSound(path, onPreparedListener);
            if (onPlayStart != null)
                onPlayStart.onPlayStart("");
            result = true;
        } catch (Exception e) {
            stopAnimation();
        }
        return result;


    }

    /**
     * Keeps the old animationImageView when imageView is null, so stopAnimation() may later reset
     * that older view.
     */
    private void setSoundInfo(String path, String pid, ImageView imageView) {
        currentPath = path;
        currentPid = pid;
        if (imageView != null) {
            animationImageView = imageView;
            playSoundAnimation(imageView);
        }
    }

    /**
     * If focus is refused, nothing is loaded and the player keeps its previous state.
     */
    private void playSound(String path, final MediaPlayer.OnPreparedListener onPreparedListener) throws IOException {
        int result = mAudioManager.requestAudioFocus(afChangeListener,
                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            // Needed so a used player can take a new data source.
            mediaPlayer.reset();
            // 优先使用本地缓存的语音文件
            File file = new File(MyApplication.getSoundSourcePath(), String.valueOf(path.hashCode()));
            // The cache file is named by the decimal hashCode of the path, e.g. "-1234567"; an
            // empty file is skipped and the path itself is used.
            if (file.exists() && file.length() > 0) {
                mediaPlayer.setDataSource(file.getAbsolutePath());
            } else {
                mediaPlayer.setDataSource(path);
            }
            // Playback begins only here; the caller's prepared listener runs after start().
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                    if (onPreparedListener != null) {
                        onPreparedListener.onPrepared(mp);
                    }
                }
            });

            // The stream type must be set before prepare().
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // 同步装载媒体资源
            mediaPlayer.prepare();
            // Installed anew for every clip, so each chained clip schedules the next one.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    try {
                        stopAnimation();
                        // Left channel at full volume, right at half, priority 1, no loop, normal
                        // rate.
                        MyApplication.soundPool.play(MyApplication.soundId, 1.0f, 0.5f, 1, 0, 1.0f);
                        if (soundList != null && soundList.size() > 0) {
                            // Consumes the head of the queue, so each message plays once.
                            NewMessageBean messageEntity = soundList.remove(0);
                            ImageView imageView = null;
                            // Uses the message's userId below so the animation matches that
                            // sender.
                            if (imageViewList.containsKey(messageEntity.position)) {
                                imageView = imageViewList.get(messageEntity.position).get();
                            }
                            if (onPlayStart != null)
                                onPlayStart.onPlayStart(messageEntity.msgId);
                            // a voice message's msg is {"path":…,"length":…}; the clip is at its path
                            String path = new JSONObject(messageEntity.msg).getString("path");
                            setSoundInfo(path, messageEntity.userId, imageView);
                            playSound(path, onPreparedListener);
                        } else {
                            finish(mp);
                            if (onPlayStart != null)
                                onPlayStart.onPlayStart(null);
                        }
                    } catch (Exception e) {
                        // the next clip could not be loaded: end the chain as when the queue runs out
                        finish(mp);
                    }
                }
            });
        }
    }

    /**
     * Order matters: listeners see isRunning already false, and stop() then resets the animation
     * and halts the player.
     */
    protected void finish(MediaPlayer mp) {
        isRunning = false;
        if (onCompletionListener != null) {
            onCompletionListener.onCompletion(mp);
        }

        if (onPlayFinished != null) {
            onPlayFinished.onPlayFinished();
        }
        // The finished listener is one-shot and must be set again for the next playback.
        onPlayFinished = null;
        stop();
    }


    /**
     * Only permanent loss is handled; transient loss codes are printed and playback continues.
     */
    AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            System.out.println(focusChange);
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                mAudioManager.abandonAudioFocus(afChangeListener);
                release();
                // Stop playback
            }
        }
    };
    /**
     * Fetched at construction through MyApplication.getInstance(), which must exist by then;
     * playSound() needs it for the focus request.
     */
    private AudioManager mAudioManager = (AudioManager) MyApplication.getInstance().getSystemService(Context.AUDIO_SERVICE);

}
