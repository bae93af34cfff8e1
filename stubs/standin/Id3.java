/*
 * Part of the stand-in servers (not of the player): reads what AmpacheStandIn needs from an MP3
 * file, the ID3 tags (v2.2 to v2.4 text frames TIT2/TPE1/TALB/TRCK/TYER|TDRC, else v1), the byte
 * range of the MPEG audio between the tags and the bit rate of its first frame. A missing title,
 * artist or album comes from the file name ("Artist - Title.mp3") and its folder.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

public class Id3 {

	public final File file;
	public String title;
	public String artist;
	public String album;
	public int track;
	public int year;
	/** first byte of the MPEG audio, behind an ID3v2 tag */
	public long audioStart;
	/** end of the MPEG audio, before an ID3v1 tag */
	public long audioEnd;
	/** kbit/s of the first MPEG Layer III frame, 0 if none was found */
	public int bitrate;

	private static final int[] BITRATE_V1 = { 0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320 };
	private static final int[] BITRATE_V2 = { 0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160 };

	private Id3(File file) {
		this.file = file;
	}

	public static Id3 read(File file) throws IOException {
		Id3 tag = new Id3(file);
		try (RandomAccessFile raf = new RandomAccessFile(file, "r")) {
			long length = raf.length();
			tag.audioEnd = length;
			byte[] head = new byte[10];
			if (length >= 10) {
				raf.readFully(head);
				if (head[0] == 'I' && head[1] == 'D' && head[2] == '3') {
					int size = syncsafe(head, 6);
					long end = 10L + size + ((head[5] & 0x10) != 0 ? 10 : 0);
					byte[] body = new byte[(int) Math.min(size, length - 10)];
					raf.readFully(body);
					tag.readV2(head[3], head[5], body);
					tag.audioStart = Math.min(end, length);
				}
			}
			if (length >= 128 + tag.audioStart) {
				byte[] v1 = new byte[128];
				raf.seek(length - 128);
				raf.readFully(v1);
				if (v1[0] == 'T' && v1[1] == 'A' && v1[2] == 'G') {
					tag.audioEnd = length - 128;
					tag.readV1(v1);
				}
			}
			tag.findBitrate(raf);
		}
		tag.fromFileName();
		return tag;
	}

	/** the length in seconds, from the audio size and the bit rate of the first frame */
	public int seconds() {
		return bitrate > 0 ? (int) ((audioEnd - audioStart) * 8 / (bitrate * 1000L)) : 0;
	}

	/**
	 * Frame flags are never read, so in a v2.4 tag a frame that the ID3v2.4 standard marks as
	 * unsynchronised, compressed or encrypted is decoded here as stored; the tag-level
	 * unsynchronisation flag is honoured only for v2.2 and v2.3, where the standard applies it to
	 * the whole tag body.
	 */
	private void readV2(int version, int flags, byte[] b) {
		if ((flags & 0x80) != 0 && version < 4) {
			b = unsynchronise(b);
		}
		int pos = 0;
		if ((flags & 0x40) != 0 && version >= 3 && b.length >= 4) {
			pos = version == 3 ? 4 + int32(b, 0) : syncsafe(b, 0);
		}
		int idLength = version == 2 ? 3 : 4;
		int headLength = version == 2 ? 6 : 10;
		while (pos + headLength <= b.length && b[pos] != 0) {
			String id = new String(b, pos, idLength, StandardCharsets.ISO_8859_1);
			int size;
			if (version == 2) {
				size = ((b[pos + 3] & 0xff) << 16) | ((b[pos + 4] & 0xff) << 8) | (b[pos + 5] & 0xff);
			} else if (version == 3) {
				size = int32(b, pos + 4);
			} else {
				size = syncsafe(b, pos + 4);
			}
			int start = pos + headLength;
			if (size < 0 || start + size > b.length) {
				break;
			}
			if (size > 1 && id.charAt(0) == 'T') {
				String text = text(b, start, size);
				switch (id) {
					case "TIT2": case "TT2": title = text; break;
					case "TPE1": case "TP1": artist = text; break;
					case "TALB": case "TAL": album = text; break;
					case "TRCK": case "TRK": track = number(text); break;
					case "TYER": case "TYE": case "TDRC": year = number(text.length() > 4 ? text.substring(0, 4) : text); break;
					default: break;
				}
			}
			pos = start + size;
		}
	}

	private void readV1(byte[] b) {
		if (empty(title)) title = latin1(b, 3, 30);
		if (empty(artist)) artist = latin1(b, 33, 30);
		if (empty(album)) album = latin1(b, 63, 30);
		if (year == 0) year = number(latin1(b, 93, 4));
		if (track == 0 && b[125] == 0 && b[126] != 0) track = b[126] & 0xff;
	}

	private void fromFileName() {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		if (dot > 0) name = name.substring(0, dot);
		int dash = name.indexOf(" - ");
		if (empty(title)) title = dash > 0 ? name.substring(dash + 3).trim() : name.trim();
		if (empty(artist)) artist = dash > 0 ? name.substring(0, dash).trim() : "Unknown Artist";
		if (empty(album)) album = file.getAbsoluteFile().getParentFile().getName();
	}

	private void findBitrate(RandomAccessFile raf) throws IOException {
		byte[] b = new byte[(int) Math.min(65536, Math.max(0, audioEnd - audioStart))];
		raf.seek(audioStart);
		raf.readFully(b);
		for (int i = 0; i + 3 < b.length; i++) {
			if ((b[i] & 0xff) != 0xff || (b[i + 1] & 0xe0) != 0xe0) continue;
			int version = (b[i + 1] >> 3) & 3;
			int layer = (b[i + 1] >> 1) & 3;
			int index = (b[i + 2] >> 4) & 0xf;
			int rate = (b[i + 2] >> 2) & 3;
			if (version == 1 || layer != 1 || index == 0 || index == 15 || rate == 3) continue;
			bitrate = version == 3 ? BITRATE_V1[index] : BITRATE_V2[index];
			audioStart += i;
			return;
		}
	}

	private static String text(byte[] b, int start, int size) {
		Charset cs;
		switch (b[start]) {
			case 1: cs = StandardCharsets.UTF_16; break;
			case 2: cs = StandardCharsets.UTF_16BE; break;
			case 3: cs = StandardCharsets.UTF_8; break;
			default: cs = StandardCharsets.ISO_8859_1; break;
		}
		String s = new String(b, start + 1, size - 1, cs);
		int nul = s.indexOf('\0');
		// v2.4 separates several values by NUL; the first one is kept
		return (nul >= 0 ? s.substring(0, nul) : s).trim();
	}

	private static String latin1(byte[] b, int start, int length) {
		String s = new String(b, start, length, StandardCharsets.ISO_8859_1);
		int nul = s.indexOf('\0');
		return (nul >= 0 ? s.substring(0, nul) : s).trim();
	}

	private static int number(String s) {
		StringBuilder digits = new StringBuilder();
		for (char c : s.trim().toCharArray()) {
			if (!Character.isDigit(c)) break;
			digits.append(c);
		}
		return digits.length() > 0 && digits.length() < 9 ? Integer.parseInt(digits.toString()) : 0;
	}

	private static byte[] unsynchronise(byte[] b) {
		byte[] out = new byte[b.length];
		int n = 0;
		for (int i = 0; i < b.length; i++) {
			out[n++] = b[i];
			if ((b[i] & 0xff) == 0xff && i + 1 < b.length && b[i + 1] == 0) i++;
		}
		byte[] result = new byte[n];
		System.arraycopy(out, 0, result, 0, n);
		return result;
	}

	private static int syncsafe(byte[] b, int off) {
		return ((b[off] & 0x7f) << 21) | ((b[off + 1] & 0x7f) << 14) | ((b[off + 2] & 0x7f) << 7) | (b[off + 3] & 0x7f);
	}

	private static int int32(byte[] b, int off) {
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	private static boolean empty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
