// Stand-in for ScalableVideoView (not served by any registry): plays a raw resource through MediaPlayer on a TextureView.
package com.yqritc.scalablevideoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

import java.io.IOException;

/**
 * Plays a raw resource on this view's texture through one MediaPlayer: setRawData resets it,
 * prepare starts one async preparation, and start plays only once the player is prepared.
 * Center-crop scaling is redone when the video or view size changes, and detaching releases the
 * player.
 */
public class ScalableVideoView extends TextureView implements TextureView.SurfaceTextureListener {
    private MediaPlayer player;
    private ScalableType scalableType = ScalableType.CENTER_CROP;
    private boolean hasData, preparing, prepared;

    public ScalableVideoView(Context context) {
        this(context, null);
    }

    public ScalableVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScalableVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setRawData(int resId) throws IOException {
        if (player == null) {
            player = new MediaPlayer();
            player.setOnVideoSizeChangedListener((mp, w, h) -> applyScale());
        }
        player.reset();
        hasData = preparing = prepared = false;
        try {
            player.setDataSource(getContext(), Uri.parse("android.resource://" + getContext().getPackageName() + "/" + resId));
        } catch (RuntimeException e) {
            throw new IOException("cannot open raw resource " + resId, e);
        }
        hasData = true;
    }

    public void setScalableType(ScalableType type) {
        scalableType = type;
        applyScale();
    }

    /** Prepares once; later calls report the already prepared player at once. */
    public void prepare(final MediaPlayer.OnPreparedListener listener) throws IOException {
        if (!hasData) {
            throw new IOException("no video data set");
        }
        if (prepared) {
            listener.onPrepared(player);
            return;
        }
        player.setOnPreparedListener(mp -> {
            preparing = false;
            prepared = true;
            listener.onPrepared(mp);
        });
        if (!preparing) {
            preparing = true;
            player.prepareAsync();
        }
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    private void applyScale() {
        if (player == null || !prepared && !preparing) {
            return;
        }
        float vw = player.getVideoWidth(), vh = player.getVideoHeight(), w = getWidth(), h = getHeight();
        if (vw <= 0 || vh <= 0 || w <= 0 || h <= 0 || scalableType != ScalableType.CENTER_CROP) {
            return;
        }
        float scale = Math.max(w / vw, h / vh);
        Matrix m = new Matrix();
        m.setScale(vw * scale / w, vh * scale / h, w / 2, h / 2);
        setTransform(m);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        if (player != null) {
            player.setSurface(new Surface(texture));
        }
        applyScale();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
        applyScale();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (player != null) {
            player.setSurface(null);
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (player != null) {
            player.release();
            player = null;
            hasData = preparing = prepared = false;
        }
    }
}
