/*
 * Lays a cover, a back button, a title and a play label over the parent's VideoView and drives
 * them from the state hooks. While the video plays, the cover and the play label are hidden; when
 * it stops, both return. The play label either starts from the url when the cover shows, or
 * resumes a video paused by a tap.
 */
package com.altero.shop.activity.video.jcvideoplayer_lib;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 带封面、标题、返回键和播放键的播放器；点画面暂停，播完回到封面
 */
public class JCVideoPlayerStandard extends JCVideoPlayer {
    /**
     * Public so the caller can set the cover image.
     */
    public ImageView thumbImageView;
    /**
     * Hidden by default; public so the caller can show it and give it an action.
     */
    public TextView backButton;
    private final TextView titleTextView;
    private final TextView startButton;

    public JCVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Added after the VideoView, so it is drawn over it and hides the video until
        // onStatePlaying.
        addView(thumbImageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        backButton = label("返回", Gravity.TOP | Gravity.LEFT);
        backButton.setVisibility(GONE);
        titleTextView = label("", Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        startButton = label("播放", Gravity.CENTER);
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible cover means not started or stopped, so play loads from the url;
                // otherwise the video was paused and resumes where it stopped.
                if (thumbImageView.getVisibility() == VISIBLE) {
                    startVideo();
                } else {
                    videoView.start();
                    onStatePlaying();
                }
            }
        });
        videoView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cover stays hidden, which is how the play label later knows to resume rather
                // than restart.
                videoView.pause();
                startButton.setVisibility(VISIBLE);
            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // At the end of the video the cover and play label return, so the next tap starts
                // it from the url.
                onStateStopped();
            }
        });
    }

    private TextView label(String text, int gravity) {
        TextView label = new TextView(getContext());
        label.setText(text);
        label.setTextColor(Color.WHITE);
        label.setTextSize(16);
        // 12 dp in pixels, e.g. 24 px at density 2; the text size of 16 is in sp.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        label.setPadding(padding, padding, padding, padding);
        addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, gravity));
        return label;
    }

    @Override
    public void setUp(String url, int screen, Object... objects) {
        super.setUp(url, screen, objects);
        // objects[0] is shown through String.valueOf, so any type works; with no objects the title
        // is cleared.
        titleTextView.setText(objects.length > 0 ? String.valueOf(objects[0]) : "");
    }

    @Override
    protected void onStatePlaying() {
        thumbImageView.setVisibility(GONE);
        startButton.setVisibility(GONE);
    }

    @Override
    protected void onStateStopped() {
        thumbImageView.setVisibility(VISIBLE);
        startButton.setVisibility(VISIBLE);
    }
}
