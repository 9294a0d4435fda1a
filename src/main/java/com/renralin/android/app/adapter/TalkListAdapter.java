/*
 * Adapts a list of NewMessageBean chat messages into list rows of seven kinds: a system notice, or
 * text, picture or sound, each either sent by the current user or received from someone else.
 * getItemViewType picks the kind from msgType and from whether the sender's userId equals the
 * current user id. getView then builds a matching holder or reuses the one tagged on a recycled
 * row, sets the time and calls setData. Holders chain setData upward: the concrete layout class,
 * then a content class (text, picture, sound), then the avatar/status base. Every holder reads the
 * one shared MyUtils instance, whose sound lists are rebuilt on each notifyDataSetChanged.
 */
package com.renralin.android.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ab.util.AbDateUtil;
import com.google.gson.Gson;
import com.renralin.android.app.MyApplication;
import com.renralin.android.app.R;
import com.renralin.android.app.activity.ViewImageActivity;
import com.renralin.android.app.bean.NewMessageBean;
import com.renralin.android.app.service.DownloadTask;
import com.renralin.android.app.service.DownloadTaskManager;
import com.renralin.android.app.service.DownloadTaskManagerThread;
import com.renralin.android.app.utils.AudioPlayUtils;
import com.renralin.android.app.utils.Constants;
import com.renralin.android.app.utils.ImageLoaderUtils;
import com.renralin.android.app.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * List adapter over NewMessageBean; the constructor does not set utils.audioPlayUtils or the click
 * listener, so callers assign both before rows are bound or tapped.
 */
public class TalkListAdapter extends ArrayListAdapter<NewMessageBean> {

	/**
	 * Worker for queued sound downloads; the constructor starts it on its own thread, once per
	 * adapter.
	 */
	public DownloadTaskManagerThread downloadTaskManagerThread = new DownloadTaskManagerThread();
    private final static int TYPE_SYSTEM = 0;
    /**
     * Static, so shared by every adapter; it holds the laid-out height of the first sound row and
     * stays 0 until that row has been measured.
     */
    public static int soundViewHeight = 0;
    /**
     * One bundle of shared state handed to every holder's setData, so static holder classes can
     * reach the loader, the player, the sound queues and the callback without referring back to
     * the adapter.
     */
    public static class MyUtils {
        public int name_setting;
        public AudioPlayUtils audioPlayUtils;
        /**
         * Sound messages split by sender, in list order; notifyDataSetChanged rebuilds them and
         * the play handlers use the order to queue the clips that follow.
         */
        ArrayList<NewMessageBean> mySoundList;
        ArrayList<NewMessageBean> yourSoundList;
        /**
         * Receives row clicks; the avatar and long-click handlers call it without a null check, so
         * set it before rows are touched.
         */
        OnTalkListViewClickListener onTalkListViewClickListener;
        public int e_type;
        ImageLoader imageLoader;
        DisplayImageOptions avatarOptions;
        DisplayImageOptions defaultOptions;
        DisplayImageOptions newsImgOptions;
        /**
         * Handed to each sound DownloadTask; when a download ends it refreshes the list so rows
         * re-check their cached file.
         */
        DownloadTask.OnFinishCallback onFinishCallback;
    }
    /**
     * Callbacks report the resource id of the touched child view and the row position that getView
     * stored in the bean.
     */
    public interface OnTalkListViewClickListener {
        public void onViewClickListener(int vid, int position);

        public void onViewLongClickListener(int vid, int position);

        public void onSoundPlayendListener(boolean right, int position);
    }

    /**
     * Stores the listener in utils, where every holder's click handler reads it.
     */
    public void setOnTalkListViewClickListener(
            OnTalkListViewClickListener onTalkListViewClickListener) {
        utils.onTalkListViewClickListener = onTalkListViewClickListener;
    }

   
    public MyUtils utils;
    public boolean isPinBroad;

    /**
     * Requires an Activity, because download callbacks must be posted to its UI thread with
     * runOnUiThread.
     */
    public TalkListAdapter(final Activity context) {
        super(context);
        new Thread(downloadTaskManagerThread).start();
        utils = new MyUtils();
        utils.imageLoader = ImageLoader.getInstance();
        utils.avatarOptions = ImageLoaderUtils.getHeadDefaultOptions();
        utils.defaultOptions = ImageLoaderUtils.getDefaultOptions();

        // onFinish runs on the download side, and adapter notifications must happen on the UI
        // thread, so the refresh is posted there.
        utils.onFinishCallback = new DownloadTask.OnFinishCallback() {

            @Override
            public void onFinish() {
                context.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                });
            }
        };
      
        gson = new Gson();
    }
    /**
     * Rebuilds the two sound queues before the usual refresh. For example, mList [A: my sound, B:
     * other text, C: other sound, D: my sound] gives mySoundList [A, D] and yourSoundList [C].
     */
    @Override
    public void notifyDataSetChanged() {
        if (utils.yourSoundList == null) {
            utils.yourSoundList = new ArrayList<NewMessageBean>();
        }
        if (utils.mySoundList == null) {
            utils.mySoundList = new ArrayList<NewMessageBean>();
        }
        // Both lists are cleared first, so repeated refreshes never add the same message twice.
        utils.mySoundList.clear();
        utils.yourSoundList.clear();
        // A null mList leaves both queues empty instead of failing.
        if (mList != null) {
            for (NewMessageBean pars : mList) {
                if (Constants.MessageType.SOUND == pars.msgType) {
                    if (MyApplication.getCurrentUserId().equals(
                            pars.userId)) {
                        utils.mySoundList.add(pars);
                    } else {
                        utils.yourSoundList.add(pars);
                    }
                }

            }
        }
        super.notifyDataSetChanged();
    }

    /**
     * Own-message types are 1 to 3, and the matching received types sit exactly 5 higher (6 to 8),
     * which is what the +5 in getItemViewType depends on.
     */
    private final static int TYPE_MY_TEXT = 1;
    private final static int TYPE_MY_PIC = 2;
    private final static int TYPE_MY_SOUND = 3;

    private final static int TYPE_YOUR_TEXT = 6;
    private final static int TYPE_YOUR_PIC = 7;
    private final static int TYPE_YOUR_SOUND = 8;

    /**
     * Starts from TYPE_SYSTEM, so an unmatched msgType renders as a system notice. If the lookup
     * throws, for example on a null current user id, the exception is caught and the value
     * computed so far is returned.
     */
    public int getItemViewType(int position) {
        NewMessageBean pars = mList.get(position);
        int type = TYPE_SYSTEM;
        try {
            switch (pars.msgType) {
                case Constants.MessageType.TEXT:
                    type = TYPE_MY_TEXT;
                    break;
                case Constants.MessageType.IMAGE:
                    type = TYPE_MY_PIC;
                    break;
                case Constants.MessageType.SOUND:
                    type = TYPE_MY_SOUND;
                    break;

                case Constants.MessageType.SYSTEM:
                    type = TYPE_SYSTEM;
                    break;
            }
            // messages from other users map to the TYPE_YOUR_* range
            if ((TYPE_SYSTEM != type)
                    && !MyApplication.getCurrentUserId().equals(
                            pars.userId)) {
                // Example: an IMAGE (2) from another user becomes 7, TYPE_YOUR_PIC; a SYSTEM
                // message keeps 0 whoever sent it.
                type = type + 5;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return type;
    }
 
    /**
     * ListView needs every type to fall in the range 0 up to this count minus 1; 18 covers the
     * largest value produced, 8.
     */
    @Override
    public int getViewTypeCount() {
        return 18;
    }

    /**
     * Every value getItemViewType can return (0, 1, 2, 3, 6, 7, 8) has a case below, so baseHolder
     * is set before createView is called.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        BaseHolder baseHolder = null;
        NewMessageBean pars = mList.get(position);
        // The position is written into the bean because click listeners capture the bean, not the
        // index, and report pars.position back to the listener.
        pars.position = position;

        int type = getItemViewType(position);
        if (convertView == null) {
            switch (type) {
                case TYPE_SYSTEM:
                    baseHolder = new SystemViewHolder();
                    break;
                case TYPE_MY_TEXT:
                    baseHolder = new MyViewHolderText();

                    break;
                case TYPE_MY_PIC:
                    baseHolder = new MyViewHolderPic();
                    break;
                case TYPE_MY_SOUND:
                    baseHolder = new MyViewHolderSound();
                    break;
                case TYPE_YOUR_TEXT:
                    baseHolder = new YourViewHolderText();
                    break;

                case TYPE_YOUR_PIC:
                    baseHolder = new YourViewHolderPic();
                    break;
                case TYPE_YOUR_SOUND:
                    baseHolder = new YourViewHolderSound();
                    break;
            }

            convertView = baseHolder.createView(inflater);
            convertView.setTag(baseHolder);
        } else {
            // A recycled row always comes from the same view type, so its tag is a holder of the
            // right subclass.
            baseHolder = (BaseHolder) convertView.getTag();
        }
        // If formatting the timestamp throws, the exception is caught so the row is still bound
        // below.
        try {
            baseHolder.timeView.setText(AbDateUtil
                    .getStringByFormat(pars.gmtCreateTime,
                            "MM-dd HH:mm"));
            baseHolder.timeView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        baseHolder.setData(pars, utils, mContext);
        return convertView;
    }

    /**
     * Root of the holder chain; subclasses must fill timeView inside createView or initShareItem,
     * because getView writes to it on every bind.
     */
    static abstract class BaseHolder {
        TextView timeView;
        TextView pincount;
        TextView depincount;

        public abstract View createView(LayoutInflater inflater);

        /**
         * Empty end of the setData chain that every subclass reaches through super.
         */
        public void setData(NewMessageBean pars, MyUtils utils,
                Context context) {
        }
    }

    /**
     * Adds the avatar, sender name, send spinner and resend button shared by text, picture and
     * sound rows.
     */
    static abstract class BaseHolderWithHead extends BaseHolder {
        CheckBox checkBox;
        TextView fromusername;
        TextView name;
        ImageView avatarView;
        ProgressBar progressBar;
        ImageButton resend;

        /**
         * Content subclasses override this to find their own views first and then call super, so
         * one call fills the whole chain.
         */
        protected void initShareItem(View convertView) {
            avatarView = (ImageView) convertView
                    .findViewById(R.id.listitem_avatar);
            timeView = (TextView) convertView.findViewById(R.id.listitem_time);
            progressBar = (ProgressBar) convertView
                    .findViewById(R.id.listitem_progressbar);
            resend = (ImageButton) convertView
                    .findViewById(R.id.listitem_resend);
            checkBox = (CheckBox) convertView.findViewById(R.id.listitem_check);
            fromusername = (TextView) convertView
                    .findViewById(R.id.listitem_fromusername);
            name = (TextView) convertView.findViewById(R.id.listitem_name);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void setData(final NewMessageBean pars, final MyUtils utils,
                Context context) {
            // For the user's own messages the stored avatar is replaced by the current profile
            // avatar before loading.
            if (MyApplication.getCurrentUserId().equals(
                    pars.userId)) {
                pars.avatar = MyApplication.getAvatar();
            }
            utils.imageLoader.displayImage(pars.avatar, avatarView,
                    utils.avatarOptions);

            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    utils.onTalkListViewClickListener.onViewClickListener(
                            R.id.listitem_avatar, pars.position);
                }
            });

            // Only other people's avatars get a long-press action; the handler returns false, so
            // the long press is not consumed.
            if (!MyApplication.getCurrentUserId().equals(
                    pars.userId)) {
                avatarView
                        .setOnLongClickListener(new OnLongClickListener() {

                            @Override
                            public boolean onLongClick(View v) {
                                utils.onTalkListViewClickListener
                                        .onViewLongClickListener(
                                                R.id.listitem_avatar,
                                                pars.position);
                                return false;
                            }
                        });
            }

            // Spinner rule: a msgId that parses above 0 means the server has accepted the message
            // and the spinner is hidden. Otherwise a message flagged disSended == 1 shows it only
            // while Utils.netState reports a connection; every other case leaves it hidden.
            boolean progressBarVisible = false;
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
                if (Utils.parseInt(pars.msgId) > 0) {
                    progressBar.setVisibility(View.GONE);
                } else if (pars.disSended == 1) {
                    if (Utils.netState(context)) {
                        if (Constants.MessageType.TEXT != pars.msgType) {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBarVisible = true;
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                            progressBarVisible = true;
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // The flag tells checkResend whether sending is still visibly under way.
                checkResend(pars, utils, progressBarVisible);
            }
        }

        /**
         * Shows resend only for a message with no positive id and no visible spinner. Example:
         * msgId "0", disSended 1 and no network gives no spinner, so resend appears; msgId "57"
         * hides both.
         */
        protected void checkResend(final NewMessageBean pars, final MyUtils utils,
                boolean progressBarVisible) {
            if (resend != null) {
                resend.setVisibility(View.GONE);
                if (Utils.parseInt(pars.msgId) <= 0) {
                    if (!progressBarVisible) {
                        showReSend(pars, utils);
                    }
                }
            }
        }

        /**
         * The resend tap reports R.id.listitem_resend and the row position; this handler checks
         * for a missing listener first.
         */
        protected void showReSend(final NewMessageBean pars, final MyUtils utils) {
            resend.setVisibility(View.VISIBLE);
            resend.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (utils.onTalkListViewClickListener != null) {
                        utils.onTalkListViewClickListener
                                .onViewClickListener(R.id.listitem_resend,
                                        pars.position);
                    }
                }
            });
        }

        @Override
        public abstract View createView(LayoutInflater inflater);
    }

    /**
     * A system row has no avatar or status views, only the notice text and the time.
     */
    static class SystemViewHolder extends BaseHolder {

        TextView systemInfoView;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.listitem_system_info, null);
            systemInfoView = (TextView) view.findViewById(R.id.system);

            timeView = (TextView) view.findViewById(R.id.listitem_time);
            return view;
        }

        @Override
        public void setData(NewMessageBean pars, MyUtils utils,
                Context context) {
            // The text is only set when msg is non-empty.
            if (!TextUtils.isEmpty(pars.msg)) {
                systemInfoView.setText(pars.msg);
            }
            super.setData(pars, utils, context);
        }
    }

    /**
     * Own text row: only the layout differs; link handling comes from ViewHolderText.
     */
    static class MyViewHolderText extends ViewHolderText {

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.listitem_my_text_with_time,
                    null);
            initShareItem(view);
            return view;
        }

    }

    /**
     * Own picture row; binding is entirely inherited from ViewHolderPic.
     */
    static class MyViewHolderPic extends ViewHolderPic {

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.listitem_my_pic_with_time,
                    null);
            initShareItem(view);
            return view;
        }

        @Override
        public void setData(NewMessageBean pars, MyUtils utils, Context context) {
            super.setData(pars, utils, context);
        }

    }

    /**
     * Own sound row; msg is expected to be JSON carrying "path" and "length".
     */
    static class MyViewHolderSound extends ViewHolderSound {

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.listitem_my_sound_with_time,
                    null);
            initShareItem(view);
            return view;
        }

        @Override
        public void setData(final NewMessageBean pars, final MyUtils utils,
                Context context) {
            // The icon is reset first because a recycled row may still show another clip's icon or
            // animation.
            soundView.setImageResource(R.drawable.mysound);
            try {
                JSONObject soundInfo = new JSONObject(pars.msg);
                pars.path = soundInfo.getString("path");
                pars.length = soundInfo.getInt("length");
                if (utils.audioPlayUtils.isRunning) {
                    if (utils.audioPlayUtils.currentPath.equals(pars.path)) {
                    }
                }

                // The tap is only wired if the JSON parses; on a parse failure the exception is
                // caught and the base binding still runs.
                soundBgView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playSound(pars, utils);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.setData(pars, utils, context);
        }

        /**
         * Queues the user's own clips that come after this one. Example: mySoundList [A, B, C] and
         * a tap on B gives [C]; if no msgId matches, the queue is empty.
         */
        protected void playSound(NewMessageBean pars,
                final MyUtils utils) {
            boolean flag = false;
            ArrayList<NewMessageBean> soundList = new ArrayList<NewMessageBean>();
            for (NewMessageBean soundPars : utils.mySoundList) {
                if (flag) {
                    soundList.add(soundPars);
                }
                if (TextUtils.equals(pars.msgId, soundPars.msgId)) {
                    flag = true;
                }
            }
            utils.audioPlayUtils.setSoundList(soundList);
            // soundView goes to the player so it can animate the icon; on completion the static
            // icon is restored.
            utils.audioPlayUtils.play(pars.path, pars.userId, soundView,
                    new OnCompletionListener() {

                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            soundView.setImageResource(R.drawable.mysound);
                            if (!utils.audioPlayUtils.clickStop) {
                                utils.audioPlayUtils.clickStop = false;
                            }
                        }
                    }, null);
        }

    }

    /**
     * Received text row; only the layout differs from the own-text row.
     */
    static class YourViewHolderText extends ViewHolderText {

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.listitem_your_text_with_time,
                    null);
            initShareItem(view);
            return view;
        }

    }

    /**
     * Received picture row; the self-tag is the same holder object that getView sets as the tag.
     */
    static class YourViewHolderPic extends ViewHolderPic {

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.listitem_your_pic_with_time,
                    null);
            initShareItem(view);
            view.setTag(this);
            return view;
        }

    }
    
    /**
     * Received sound row, with an extra point view that is hidden once the clip is tapped.
     */
    static class YourViewHolderSound extends ViewHolderSound {

        View point;

        @Override
        public View createView(LayoutInflater inflater) {
            View view = inflater.inflate(R.layout.listitem_your_sound_with_time,
                    null);
            initShareItem(view);
            point = view.findViewById(R.id.listitem_sound_point);
            return view;
        }

        @Override
        public void setData(final NewMessageBean pars,
                final MyUtils utils, Context context) {
            // Parsing happens before any listener is attached, so a malformed msg leaves the row
            // without play, long-press or base binding.
            try {
                JSONObject soundInfo = new JSONObject(pars.msg);
                pars.path = soundInfo.getString("path");
                pars.length = soundInfo.getInt("length");
                soundView.setImageResource(R.drawable.other1);
                soundBgView.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        point.setVisibility(View.GONE);
                        ArrayList<NewMessageBean> soundList = new ArrayList<NewMessageBean>();
                        boolean flag = false;
                        // Same queue rule as the own-sound row, but drawn from yourSoundList.
                        for (NewMessageBean soundPars : utils.yourSoundList) {
                            if (flag) {
                                soundList.add(soundPars);
                            }
                            if (TextUtils.equals(pars.msgId, soundPars.msgId)) {
                                flag = true;
                            }
                        }
                        utils.audioPlayUtils.setSoundList(soundList);
                        utils.audioPlayUtils.play(pars.path, pars.userId,
                                soundView, new OnCompletionListener() {

                                    @Override
                                    public void onCompletion(MediaPlayer mp) {
                                        soundView
                                                .setImageResource(R.drawable.other1);
                                    }
                                }, null);
                    }

                });
                // The base chain runs before the spinner check, because BaseHolderWithHead sets
                // the spinner from send state and this code must overwrite it.
                super.setData(pars, utils, context);
                if (progressBar != null) {
                    // For received clips the spinner instead means the cached file is missing or
                    // empty; the file name uses the same path hash that ViewHolderSound uses when
                    // queuing the download.
                    File file = new File(MyApplication.getSoundSourcePath(),
                            String.valueOf(pars.path.hashCode()));
                    if (file.exists() && file.length() > 0) {
                        progressBar.setVisibility(View.GONE);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Text bubble that turns web addresses and email-like strings inside the message into
     * clickable spans.
     */
    static abstract class ViewHolderText extends BaseHolderWithHead {

        TextView msgView;

        @Override
        protected void initShareItem(View convertView) {
            msgView = (TextView) convertView.findViewById(R.id.listitem_text_msg);
            super.initShareItem(convertView);
        }

        /**
         * Set by a long press so that the link click which may follow on release is ignored once.
         */
        boolean isLongClick;

        @Override
        public void setData(final NewMessageBean pars,
                final MyUtils utils, Context context) {
            // Caps the bubble at the screen width less 120 as converted by Utils.dip2px; only an
            // Activity context can supply the screen width.
            if (context instanceof Activity) {
                msgView.setMaxWidth(MyApplication
						.getScreenWidth((Activity) context)
						- Utils.dip2px(MyApplication
								.getInstance(), 120));
			}
            String msg = pars.msg;
            String regex = "(http://|ftp://|https://|www){0,1}[a-zA-Z0-9\\.\\-@]*?\\.(com|net|cn|me|tw|fr|org|edu|gov)[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(msg);
            SpannableString ss = new SpannableString(msg);
            try {
            	while (matcher.find()) {
            		final String url = matcher.group();
            		int start = matcher.start();
            		int end = matcher.end();
            		// Each match gets its own URLSpan subclass, which captures the matched text as
            		// url.
            		ss.setSpan(new URLSpan(url) {
            			@Override
            			public void onClick(View widget) {
            				if (isLongClick) {
            					isLongClick = false;
            				} else {
            					// A match containing "@" is treated as an email address and opened
            					// with a SENDTO mailto intent instead of a browser.
            					if (url.contains("@")) {
            						Uri uri = Uri.parse("mailto:" + url);
            						Intent it = new Intent(Intent.ACTION_SENDTO, uri);
            						context.startActivity(it);
            					} else {
            						super.onClick(widget);
            					}
            				}
            			}
            			
            			@Override
            			public String getURL() {
            				if (!url.toLowerCase().startsWith("http")) {
            					return "http://" + url;
            				}
            				return super.getURL();
            			}
            		}, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            	}
            } catch (Exception e) {
            }
            msgView.setText(ss);
            // Without LinkMovementMethod the spans are drawn but never receive touches.
            msgView.setMovementMethod(LinkMovementMethod.getInstance());

            msgView.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    isLongClick = true;
                    utils.onTalkListViewClickListener.onViewLongClickListener(
                            R.id.listitem_text_msg, pars.position);
                    return false;
                }
            });

            // The font size is stored in pixels under "fontSize" in the "textSetting" preferences,
            // with a default of 15sp as converted by Utils.sp2px; it is applied as COMPLEX_UNIT_PX
            // to match.
            SharedPreferences textSetting = context.getSharedPreferences(
                    "textSetting", Context.MODE_PRIVATE);
            int fontSize = textSetting.getInt("fontSize",
                    Utils.sp2px(context, 15));
            msgView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
            super.setData(pars, utils, context);
        }

        @Override
        public abstract View createView(LayoutInflater inflater);
    }

    /**
     * Voice bubble base: shows the duration, queues a download of missing clips, and re-attaches
     * the play animation on recycled rows.
     */
    static abstract class ViewHolderSound extends BaseHolderWithHead {

        View soundBgView;
        ImageView soundView;
        TextView secondsView;

        @Override
        protected void initShareItem(final View convertView) {
            soundBgView = convertView.findViewById(R.id.listitem_sound_bg);
            soundView = (ImageView) convertView
                    .findViewById(R.id.listitem_sound_sound);
            secondsView = (TextView) convertView
                    .findViewById(R.id.listitem_sound_seconds);

            // The height is only known after layout, so it is read in a posted runnable, and only
            // until the static value is non-zero.
            if (soundViewHeight == 0) {
                convertView.post(new Runnable() {
                    @Override
                    public void run() {
                        soundViewHeight = convertView.getHeight();
                    }
                });
            }
            super.initShareItem(convertView);
        }

        @Override
        public void setData(final NewMessageBean pars, final MyUtils utils,
                Context context) {
            try {
                // Label is the length followed by "秒", e.g. length 5 shows "5秒".
                secondsView.setText(new StringBuilder().append(pars.length)
                        .append("秒").toString());
                // Clips are cached under the hash of their path. A missing file queues a download
                // whose callback refreshes the list, so the row rebinds and then finds the file.
                File file = new File(MyApplication.getSoundSourcePath(),
                        String.valueOf(pars.path.hashCode()));
                if (!file.exists()) {
                    DownloadTaskManager.getInstance().addDownloadTask(
                            new DownloadTask(pars.path, utils.onFinishCallback));
                }
                // The bubble width is derived from the clip length, passed as a string to
                // Utils.setWidth.
                Utils.setWidth(String.valueOf(pars.length), soundBgView, context);

                // A recycled row bound to the clip that is currently playing restarts the
                // animation on its new icon view.
                if (pars.path.equals(utils.audioPlayUtils.currentPath)) {
                    if (utils.audioPlayUtils.isRunning) {
                        utils.audioPlayUtils.playSoundAnimation(soundView);
                    }
                }
                soundBgView.setOnLongClickListener(new OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        utils.onTalkListViewClickListener.onViewLongClickListener(
                                R.id.listitem_sound_bg, pars.position);
                        return false;
                    }
                });
                // The icon is registered under the row position in a soft reference, so the player
                // can reach it without the map keeping the view alive.
                utils.audioPlayUtils.imageViewList.put(pars.position, new SoftReference<ImageView>(soundView));
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.setData(pars, utils, context);
        }

        @Override
        public abstract View createView(LayoutInflater inflater);
    }

    /**
     * Picture bubble: reads path, thumbnail and size from JSON msg, sizes the view to the image's
     * aspect ratio and loads the thumbnail.
     */
    static abstract class ViewHolderPic extends BaseHolderWithHead {
        ImageView picView;
        RelativeLayout bg_layout;

        /**
         * Computed once when the class loads; caps both sides of the picture before padding.
         */
        public final static int MAX_HEIGHT = Utils.dip2px(MyApplication.getInstance(), 60);
        View loadProgress;

        @SuppressLint("DefaultLocale")
        @Override
        public void setData(final NewMessageBean pars, final MyUtils utils,
                final Context context) {
            // Both stay 0 if parsing fails, and changePicView then leaves the layout size
            // unchanged.
            int width = 0;
            int height = 0;
            try {
                JSONObject jsonObject = new JSONObject(pars.msg);
                pars.path = jsonObject.getString("path");
                pars.smallPicUrl = jsonObject.getString("thumb");
                width = jsonObject.getInt("width");
                height = jsonObject.getInt("height");
            } catch (Exception e) {
                e.printStackTrace();
            }
            picView.setMaxHeight(MAX_HEIGHT);
            picView.setMaxWidth(MAX_HEIGHT);
            changePicView(context, width, height);
            // The old bitmap is cleared so a recycled row does not show the previous picture while
            // the new one loads.
            picView.setImageDrawable(null);
            String uri = pars.smallPicUrl;

            if (uri != null && uri.startsWith("/")) {
                uri = "file://" + uri;
            }
            if (uri != null && !uri.startsWith("http") && uri.length() > 7) {
                File file = new File(uri.substring(7));
                if (!file.exists()) {
                }
            }
            // Uses loadImage rather than displayImage, so the bitmap is put into picView by hand
            // when loading completes, if the row still shows this uri (a recycled row may have
            // moved on). The loading spinner is hidden on every outcome.
            picView.setTag(uri);
            utils.imageLoader.loadImage(uri, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    loadProgress.setVisibility(View.VISIBLE);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view,
                        FailReason failReason) {
                    loadProgress.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String imageUri, View view,
                        Bitmap loadedImage) {
                    loadProgress.setVisibility(View.GONE);
                    if (TextUtils.equals(imageUri, (String) picView.getTag())) {
                        picView.setImageBitmap(loadedImage);
                    }
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    loadProgress.setVisibility(View.GONE);
                }
            });

            // Opens the full image screen, passing pars.path under "big_pic".
            picView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ViewImageActivity.class);
                    intent.putExtra("big_pic", pars.path);
                    if (pars.path.startsWith("http")
                            || new File(pars.path).exists()) {
                    } else {
                        intent.putExtra("big_pic", pars.path);
                    }
                    context.startActivity(intent);
                }
            });

            picView.setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    utils.onTalkListViewClickListener.onViewLongClickListener(
                            R.id.listitem_pic_pic, pars.position);
                    return false;
                }
            });

            super.setData(pars, utils, context);
        }

        /**
         * Scales the longer side to MAX_HEIGHT and keeps the aspect ratio, then adds 30dp to each
         * side. Example with MAX_HEIGHT 180: a 400x800 image gets realWidth 400*180/800 = 90 and
         * realHeight 180. Equal sides take the else branch and both become 180.
         */
        private void changePicView(Context context, int width, int height) {
            if (width > 0 && height > 0) {
                int baseLength = MAX_HEIGHT;
                ViewGroup.LayoutParams layoutParams = picView
                        .getLayoutParams();
                int realHeight = baseLength;
                int realWidth = baseLength;
                if (width < height) {
                    float proportion = (float) baseLength / height;
                    float compute = width * proportion;
                    realWidth = (int) compute;
                } else {
                    float proportion = (float) baseLength / width;
                    float compute = height * proportion;
                    realHeight = (int) compute;
                }
                layoutParams.height = Utils.dip2px(context, 30) + realHeight;
                layoutParams.width = Utils.dip2px(context, 30) + realWidth;
                picView.setLayoutParams(layoutParams);
            }
        }

        /**
         * Finds the picture views, then lets the base fill the avatar and status views.
         */
        @Override
        protected void initShareItem(View convertView) {
            picView = (ImageView) convertView.findViewById(R.id.listitem_pic_pic);
            bg_layout = (RelativeLayout) convertView
                    .findViewById(R.id.listitem_pic_bg);
            loadProgress = convertView.findViewById(R.id.load_progressbar);
            super.initShareItem(convertView);
        }

        @Override
        public abstract View createView(LayoutInflater inflater);
    }

    private Gson gson;

}
