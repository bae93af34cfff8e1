/*
 * Copies a time range of an MP3 file into a new file without decoding. A first random-access pass
 * finds where the audio data begins and ends. The file is then streamed: each four-byte header is
 * sized with getFrameLength and the two tables, and each frame's duration, from getSamples and
 * getSamplerate, is added to a running clock that decides whether the frame is written. Bytes that
 * form no valid header are skipped one at a time until frames line up again.
 */
package com.daldemex.player.mp3fenge;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Cuts a part of an MP3 file into a new file. The source is walked frame by frame along the
 * MPEG audio frame headers, so the cut lies on frame boundaries and works for constant and
 * variable bit rates alike. An ID3v2 tag at the start and an ID3v1 tag at the end are not
 * copied; a Xing/Info/VBRI header frame is left out, since its frame count no longer fits.
 */
public class Mp3Fenge {

	/**
	 * getBitrate picks the row from version and layer, and the column is the bitrate index in
	 * kbit/s; getFrameLength rejects indexes 0 and 15 before any lookup.
	 */
	private static final int[][] BITRATES = {
		// MPEG 1 layer 1, 2, 3
		{ 0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448 },
		{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384 },
		{ 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 },
		// MPEG 2 and 2.5 layer 1, layer 2 and 3
		{ 0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256 },
		{ 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 } };

	/**
	 * Indexed directly by the two version bits of the header; the null row is never read, because
	 * getFrameLength rejects version 1 first.
	 */
	private static final int[][] SAMPLERATES = {
		{ 11025, 12000, 8000 }, // MPEG 2.5
		null, // reserved
		{ 22050, 24000, 16000 }, // MPEG 2
		{ 44100, 48000, 32000 } }; // MPEG 1

	private final File source;

	public Mp3Fenge(File source) {
		this.source = source;
	}

	/**
	 * Writes the frames that start at or after beginMs and before endMs to target.
	 */
	public void generateNewMp3ByTime(File target, int beginMs, int endMs) throws IOException {
		long dataStart = 0;
		long dataEnd = source.length();

		RandomAccessFile raf = new RandomAccessFile(source, "r");
		try {
			// ID3v2: "ID3", version (2), flags (1), size (4 bytes of 7 bits) after the 10 byte header
			byte[] head = new byte[10];
			// A file shorter than 10 bytes can hold no tag. ID3v2 size example: size bytes 0, 0,
			// 2, 1 give 2 << 7 | 1 = 257, so the audio starts at 10 + 257 = 267.
			if (dataEnd >= 10) {
				raf.readFully(head);
				if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
					int size = ((head[6] & 0x7f) << 21) | ((head[7] & 0x7f) << 14)
							| ((head[8] & 0x7f) << 7) | (head[9] & 0x7f);
					dataStart = 10 + size;
					// a footer of another 10 bytes follows when flag bit 4 is set
					if ((head[5] & 0x10) != 0) {
						dataStart += 10;
					}
				}
			}
			// ID3v1: the last 128 bytes start with "TAG"
			if (dataEnd - dataStart >= 128) {
				byte[] tag = new byte[3];
				raf.seek(dataEnd - 128);
				raf.readFully(tag);
				if (tag[0] == 'T' && tag[1] == 'A' && tag[2] == 'G') {
					dataEnd -= 128;
				}
			}
		} finally {
			raf.close();
		}

		InputStream in = new BufferedInputStream(new FileInputStream(source));
		OutputStream out = new BufferedOutputStream(new FileOutputStream(target));
		try {
			// The second pass starts at dataStart. pos keeps the offset of the current header's
			// first byte so it can be checked against dataEnd.
			skipFully(in, dataStart);
			long pos = dataStart;
			// A double keeps fractions: a 44100 Hz Layer III frame lasts 1152 * 1000 / 44100 =
			// 26.12 ms, and whole milliseconds would drift by 0.12 ms per frame.
			double timeMs = 0;
			boolean firstFrame = true;
			byte[] header = new byte[4];
			byte[] frame = new byte[8192];

			if (!readFully(in, header, 0, 4)) {
				return;
			}
			while (pos + 4 <= dataEnd) {
				int frameLength = getFrameLength(header);
				if (frameLength < 0 || pos + frameLength > dataEnd) {
					// no frame header here (or a cut off last frame): search on byte by byte
					int b = in.read();
					if (b < 0) {
						break;
					}
					// Shifting keeps the last three bytes, so a header that starts at any byte
					// offset is found.
					header[0] = header[1];
					header[1] = header[2];
					header[2] = header[3];
					header[3] = (byte) b;
					pos++;
					continue;
				}
				if (frame.length < frameLength) {
					frame = new byte[frameLength];
				}
				// The header was read ahead, so it is copied to the front of the buffer and only
				// the rest of the frame is read.
				System.arraycopy(header, 0, frame, 0, 4);
				if (!readFully(in, frame, 4, frameLength - 4)) {
					break;
				}
				pos += frameLength;

				// Only the very first valid frame can count as a VBR header; it is neither written
				// nor added to timeMs.
				boolean isInfoFrame = firstFrame && isVbrHeader(frame, frameLength);
				firstFrame = false;
				if (!isInfoFrame) {
					// timeMs is this frame's start time: with beginMs 1000 and endMs 2000, frames
					// starting from 1000 ms up to just below 2000 ms are copied, and then reading
					// stops.
					if (timeMs >= endMs) {
						break;
					}
					if (timeMs >= beginMs) {
						out.write(frame, 0, frameLength);
					}
					timeMs += getSamples(header) * 1000.0 / getSamplerate(header);
				}

				if (!readFully(in, header, 0, 4)) {
					break;
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}

	/**
	 * Length of the frame in bytes including the header, or -1 if the bytes are no valid
	 * header (free bit rate is not supported).
	 */
	private static int getFrameLength(byte[] h) {
		if ((h[0] & 0xff) != 0xff || (h[1] & 0xe0) != 0xe0) {
			return -1;
		}
		int version = (h[1] >> 3) & 3;
		int layer = (h[1] >> 1) & 3;
		int bitrateIndex = (h[2] >> 4) & 0x0f;
		int samplerateIndex = (h[2] >> 2) & 3;
		if (version == 1 || layer == 0 || bitrateIndex == 0 || bitrateIndex == 15 || samplerateIndex == 3) {
			return -1;
		}
		int bitrate = getBitrate(h) * 1000;
		int samplerate = getSamplerate(h);
		int padding = (h[2] >> 1) & 1;
		if (layer == 3) {
			return (12 * bitrate / samplerate + padding) * 4;
		}
		if (layer == 1 && version != 3) {
			return 72 * bitrate / samplerate + padding;
		}
		// Example, MPEG 1 Layer III with bitrate index 9 and samplerate index 0: BITRATES[2][9] =
		// 128, so 144 * 128000 / 44100 = 417 bytes, or 418 with padding.
		return 144 * bitrate / samplerate + padding;
	}

	private static int getBitrate(byte[] h) {
		int version = (h[1] >> 3) & 3;
		int layer = (h[1] >> 1) & 3;
		int bitrateIndex = (h[2] >> 4) & 0x0f;
		int table;
		if (version == 3) {
			table = 3 - layer;
		} else {
			table = layer == 3 ? 3 : 4;
		}
		return BITRATES[table][bitrateIndex];
	}

	private static int getSamplerate(byte[] h) {
		return SAMPLERATES[(h[1] >> 3) & 3][(h[2] >> 2) & 3];
	}

	private static int getSamples(byte[] h) {
		int version = (h[1] >> 3) & 3;
		int layer = (h[1] >> 1) & 3;
		if (layer == 3) {
			return 384;
		}
		if (layer == 1 && version != 3) {
			return 576;
		}
		return 1152;
	}

	/**
	 * A Xing or Info tag after the side information, or a VBRI tag 32 bytes after the header.
	 */
	private static boolean isVbrHeader(byte[] frame, int frameLength) {
		int version = (frame[1] >> 3) & 3;
		boolean mono = ((frame[3] >> 6) & 3) == 3;
		int sideInfo;
		if (version == 3) {
			sideInfo = mono ? 17 : 32;
		} else {
			sideInfo = mono ? 9 : 17;
		}
		return hasTag(frame, frameLength, 4 + sideInfo, "Xing") || hasTag(frame, frameLength, 4 + sideInfo, "Info")
				|| hasTag(frame, frameLength, 36, "VBRI");
	}

	private static boolean hasTag(byte[] frame, int frameLength, int offset, String tag) {
		if (offset + 4 > frameLength) {
			return false;
		}
		for (int i = 0; i < 4; i++) {
			if (frame[offset + i] != tag.charAt(i)) {
				return false;
			}
		}
		return true;
	}

	private static boolean readFully(InputStream in, byte[] b, int off, int len) throws IOException {
		while (len > 0) {
			int n = in.read(b, off, len);
			if (n < 0) {
				return false;
			}
			off += n;
			len -= n;
		}
		return true;
	}

	/**
	 * skip may return 0 before the end of the stream, so one byte is read to tell a stall from the
	 * end; at the end the method returns quietly.
	 */
	private static void skipFully(InputStream in, long n) throws IOException {
		while (n > 0) {
			long skipped = in.skip(n);
			if (skipped <= 0) {
				if (in.read() < 0) {
					return;
				}
				skipped = 1;
			}
			n -= skipped;
		}
	}
}
