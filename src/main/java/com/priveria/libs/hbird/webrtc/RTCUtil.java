/*
 * Provides SDP and buffer helpers. preferCodec rewrites an SDP so that a named codec's payload
 * type is listed first on its audio or video m-line. The two copy methods duplicate a ByteBuffer
 * into new storage of the same kind and leave the source's position and limit as they were.
 */
package com.priveria.libs.hbird.webrtc;

import com.priveria.libs.hbird.util.LOG;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * WebRTC 유틸
 *
 */
public class RTCUtil {

	// Moves the given codec's payload type to the front of the audio or video m-line.
	public static String preferCodec(
			String sdpDescription, String codec, boolean isAudio) {
		final String[] lines = sdpDescription.split("\r\n");
		// The codec name goes into the pattern unescaped, and the rtpmap line must include a clock
		// rate, e.g. "a=rtpmap:96 VP8/90000".
		final String mLineRegex = "^a=rtpmap:(\\d+) " + codec + "(/\\d+)+[\r]?$";
		final Pattern codecPattern = Pattern.compile(mLineRegex);

		String mediaDescription = "m=video ";
		if (isAudio) {
			mediaDescription = "m=audio ";
		}

		String codecNumber = null;
		int mLineIndex = -1;
		// Stops once both the m-line and an rtpmap line have been seen; rtpmap lines are matched
		// in every media section, not only the chosen one.
		for (int i = 0; i < lines.length && (mLineIndex == -1 || codecNumber == null); ++i) {
			if (lines[i].startsWith(mediaDescription)) {
				mLineIndex = i;
				continue;
			}

			Matcher codecMatcher = codecPattern.matcher(lines[i]);
			if (codecMatcher.matches()) {
				codecNumber = codecMatcher.group(1);
			}
		}

		if (mLineIndex == -1) {
			LOG.w("No " + mediaDescription + " line, so can't prefer " + codec);
			return sdpDescription;
		}
		if (codecNumber == null) {
			LOG.w("No rtpmap for " + codec);
			return sdpDescription;
		}
		LOG.d("Found " + codec + " rtpmap " + codecNumber + ", prefer at " + lines[mLineIndex]);

		String[] origLineParts = lines[mLineIndex].split(" ");
		// Example: "m=video 9 UDP/TLS/RTP/SAVPF 96 98 100" with the codec on 98 becomes "m=video 9
		// UDP/TLS/RTP/SAVPF 98 96 100".
		if (origLineParts.length > 3) {
			StringBuilder newMLine = new StringBuilder();
			int origPartIndex = 0;
			// Format is: m=<media> <port> <proto> <fmt> ...
			newMLine.append(origLineParts[origPartIndex++]).append(" ");
			newMLine.append(origLineParts[origPartIndex++]).append(" ");
			newMLine.append(origLineParts[origPartIndex++]).append(" ");
			newMLine.append(codecNumber);
			for (; origPartIndex < origLineParts.length; ++origPartIndex) {
				if (!origLineParts[origPartIndex].equals(codecNumber)) {
					newMLine.append(" ").append(origLineParts[origPartIndex]);
				}
			}
			lines[mLineIndex] = newMLine.toString();
			LOG.d("Change media description: " + lines[mLineIndex]);
		} else {
			LOG.e("Wrong SDP media description format: " + lines[mLineIndex]);
		}

		StringBuilder newSdpDescription = new StringBuilder();
		// Every line, the last included, is rejoined with CRLF; split drops trailing empty
		// strings, so the result ends in exactly one CRLF.
		for (String line : lines) {
			newSdpDescription.append(line).append("\r\n");
		}
		return newSdpDescription.toString();
	}

	/**
	 * Copies the whole capacity, not just position to limit, then gives the copy the source's
	 * position and limit; the finally block restores the source even if copying throws.
	 */
	public static ByteBuffer deepCopy(ByteBuffer buffer) {
		int position = buffer.position();
		int limit = buffer.limit();
		try {
			((Buffer) buffer).position(0).limit(buffer.capacity());
			final ByteBuffer copy = deepCopyVisible(buffer);
			((Buffer) copy).position(position).limit(limit);
			return copy;
		} finally {
			((Buffer) buffer).position(position).limit(limit);
		}
	}

	/**
	 * Copies only the remaining bytes into a direct or heap buffer matching the source, with the
	 * same byte order and position 0; the source position is put back afterwards.
	 */
	public static ByteBuffer deepCopyVisible(ByteBuffer buffer) {
		final int position = buffer.position();
		try {
			final ByteBuffer copy;
			if (buffer.isDirect()) {
				copy = ByteBuffer.allocateDirect(buffer.remaining());
			} else {
				copy = ByteBuffer.allocate(buffer.remaining());
			}
			copy.put(buffer);
			copy.order(buffer.order());
			return (ByteBuffer) ((Buffer) copy).position(0);
		} finally {
			((Buffer) buffer).position(position);
		}
	}

}
