/*
 * Static helpers that scale an int, build a one-off token from device ids, server time and random
 * UUIDs, read a gzip stream into a UTF-8 string, hash a string to a fixed-length prefix, and test
 * a collection for null or empty.
 */
package com.eldato.offersdk.android.util;

import com.eldato.offersdk.android.AdConfig;
import com.eldato.offersdk.android.data.DeviceInfo;
import com.eldato.offersdk.android.download.OfferClient;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public final class Utils {

	/**
	 * A factor of zero or less returns source unchanged; otherwise the cast truncates toward zero,
	 * so 10 × 1.5 gives 15 and 7 × 0.5 gives 3.
	 */
	public static int scaleValue(int source, double factor) {
		int item = source;
		if (factor > 0) {
			item = (int) (source * factor);
		}
		return item;
	}

	public static String generateToken() {
		String token = null;
		try {
			StringBuilder builder = new StringBuilder();
			builder.append(DeviceInfo.getInstance().getDeviceId()).append("|")
					.append(DeviceInfo.getInstance().getMacAddress()).append("|")
					.append(AdConfig.serverTime);
			// The loop interleaves the first 32 chars of two 36-char UUID strings (hyphens
			// included) with the MD5 text, giving 96 chars in groups of one[i], two[i],
			// certVals[i].
			char[] certVals = OfferClient.md5(builder.toString()).toCharArray();
			char[] one = UUID.randomUUID().toString().toCharArray();
			char[] two = UUID.randomUUID().toString().toCharArray();
			StringBuilder tmp = new StringBuilder();
			for (int i = 0; i < 32; i++) {
				tmp.append(one[i]).append(two[i]).append(certVals[i]);
			}
			// The two 48-char halves are swapped, so chars 48–95 come first; any exception leaves
			// token null.
			if (tmp.length() == 96) {
				token = new StringBuilder(tmp.substring(48, 96)).append(tmp.substring(0, 48))
						.toString();
			}
		} catch (Exception exc) {
			exc.printStackTrace();
		}
		return token;
	}

	public static String gunzipToString(InputStream gzipInput) {
		String json = null;
		if (gzipInput != null) {

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			GZIPInputStream zipin = null;
			try {
				zipin = new GZIPInputStream(gzipInput);
				byte[] buffer = new byte[256];
				int len = 0;
				// read returns -1 only at end of stream, so a zero-length read just writes nothing
				// and the loop continues.
				while ((len = zipin.read(buffer)) >= 0) {
					baos.write(buffer, 0, len);
				}
				// Stays null if decoding or reading fails.
				json = baos.toString("UTF-8");
			} catch (UnsupportedEncodingException ue) {
				ue.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Closing the GZIPInputStream also closes the stream it wraps; if construction
				// failed, the raw input is closed directly instead.
				try {
					if (zipin != null) {
						zipin.close();
					} else {
						gzipInput.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return json;
	}

	public static String hashPrefix(String source) {
		String output = null;
		try {
			if (source != null) {
				// Takes the first 27 chars of the MD5 of source and hashes them again; the return
				// then cuts the result to 27 chars.
				output = OfferClient.md5(OfferClient.md5(source).substring(0, 27));
			} else {
				output = "invalid";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// "invalid" is shorter than the prefix and is returned whole
		return output.length() > 27 ? output.substring(0, 27) : output;
	}

	public static boolean isEmpty(Collection<?> a) {
		return (a == null || a.isEmpty());
	}
}
