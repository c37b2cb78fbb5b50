/*
 * Records the projected screen on its own thread. run() builds a surface-input H.264 encoder, the
 * MPEG-4 muxer and a virtual display that draws into that surface, then polls the encoder until
 * the shared mQuit flag is set, either by quit() from another thread or by the projection's onStop
 * on the main looper. Each dequeued buffer goes through writeSample, which hands it to the muxer
 * only once the output format has arrived and the muxer has started. release() sits in the finally
 * block, so it runs whether the loop ends or setup throws.
 */
package com.elrovio.col;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records the projected screen into an MP4 file: the projection's virtual display draws into the
 * input surface of an H.264 encoder, whose output goes to a MediaMuxer. quit() ends the loop; the
 * thread then releases everything and ends by itself.
 */
public class RecorderScreen extends Thread {
	private static final String MIME_TYPE = "video/avc";
	private static final int FRAME_RATE = 30;
	/**
	 * KEY_I_FRAME_INTERVAL is in seconds, so at 30 fps a key frame comes about every 300 frames.
	 */
	private static final int IFRAME_INTERVAL = 10;
	/**
	 * Ten milliseconds per dequeue, which bounds how long the loop takes to notice quit().
	 */
	private static final long TIMEOUT_US = 10000;

	private final int mWidth, mHeight, mBitRate, mDpi;
	private final String mDstPath;
	private final MediaProjection mMediaProjection;
	/**
	 * Atomic because quit() is called from other threads, such as the main-looper onStop callback,
	 * while run() reads the flag.
	 */
	private final AtomicBoolean mQuit = new AtomicBoolean(false);
	/**
	 * One BufferInfo is reused: dequeueOutputBuffer fills it and writeSample reads it for that
	 * same index, so the two steps must stay in that order on this thread.
	 */
	private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	private MediaCodec mEncoder;
	private MediaMuxer mMuxer;
	private VirtualDisplay mVirtualDisplay;
	private boolean mMuxerStarted = false;
	private int mVideoTrackIndex = -1;

	public RecorderScreen(int width, int height, int bitrate, int dpi, MediaProjection mp, String dstPath) {
		super("RecorderScreen");
		mWidth = width;
		mHeight = height;
		mBitRate = bitrate;
		mDpi = dpi;
		mMediaProjection = mp;
		mDstPath = dstPath;
	}

	/**
	 * Only sets the flag. The loop sees it before its next dequeue, then leaves and releases
	 * everything.
	 */
	public final void quit() {
		mQuit.set(true);
	}

	@Override
	public void run() {
		try {
			MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
			// Surface input means frames reach the encoder through createInputSurface rather than
			// through queued buffers.
			format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
			format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
			format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
			format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
			mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
			mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
			// MediaCodec allows this only after configure and before start.
			Surface surface = mEncoder.createInputSurface();
			mEncoder.start();
			mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
			// The projection takes no capture without a callback; when it stops, so does the recording.
			mMediaProjection.registerCallback(new MediaProjection.Callback() {
				@Override
				public void onStop() {
					quit();
				}
			}, new Handler(Looper.getMainLooper()));
			mVirtualDisplay = mMediaProjection.createVirtualDisplay("RecorderScreen", mWidth, mHeight, mDpi,
					DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, surface, null, null);
			while (!mQuit.get()) {
				int index = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
				// The format change comes before the first encoded frame, and addTrack needs that
				// format, so the track is added and the muxer started here. Other negative codes,
				// such as try-again-later, fall through to the next poll.
				if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
					mVideoTrackIndex = mMuxer.addTrack(mEncoder.getOutputFormat());
					mMuxer.start();
					mMuxerStarted = true;
				} else if (index >= 0) {
					writeSample(index);
				}
			}
		} catch (IOException e) {
			// Both createEncoderByType and the MediaMuxer constructor throw IOException, which
			// run() cannot declare; it is wrapped after release() has run.
			throw new RuntimeException(e);
		} finally {
			release();
		}
	}

	private void writeSample(int index) {
		// Besides the codec-config case, the check skips empty buffers and anything before the
		// muxer started, since writeSampleData needs a started muxer.
		ByteBuffer encodedData = mEncoder.getOutputBuffer(index);
		// Codec config data already went to the muxer with the output format.
		if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && mBufferInfo.size != 0
				&& mMuxerStarted) {
			// Position and limit narrow the buffer to the bytes this sample actually holds.
			encodedData.position(mBufferInfo.offset);
			encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
			mMuxer.writeSampleData(mVideoTrackIndex, encodedData, mBufferInfo);
		}
		// Every dequeued index goes back to the encoder, written or not; otherwise it runs out of
		// output buffers.
		mEncoder.releaseOutputBuffer(index, false);
	}

	private void release() {
		if (mEncoder != null) {
			mEncoder.stop();
			mEncoder.release();
		}
		if (mVirtualDisplay != null) {
			mVirtualDisplay.release();
		}
		mMediaProjection.stop();
		if (mMuxer != null) {
			// MediaMuxer.stop is valid only after start, which happens only once a format change
			// arrived.
			if (mMuxerStarted) {
				mMuxer.stop();
			}
			mMuxer.release();
		}
	}
}
