/*
 * Percent-encodes a URL string byte by byte so it can be handed to java.net.URL.
 */
package Requests.helpers;

import java.io.UnsupportedEncodingException;

/**
 * Percent-encodes non-ASCII bytes (UTF-8) and unsafe URI characters.
 */

public class UriToWebHelper 
{
	public String Transform(String uri) {

		String result = new String();
		try {
			byte[] utf8Bytes = uri.getBytes("UTF-8");
			for (byte b : utf8Bytes) {
				// Negative bytes are the high-bit bytes of multi-byte UTF-8 sequences, so é
				// becomes %C3%A9; a space is handled by the next branch and becomes %20.
				if (b < 0) {
					result += "%" + Integer.toHexString(b & 0x000000FF).toUpperCase();
				} else 
					if (URICharacterNeedEscape((char) b)) {
						result += String.format("%%%02X", b);
					} else {
						result += (char) b;
					}
			}
		} catch (UnsupportedEncodingException ex) {
			System.out.println(ex);
		}
		return result;
	}

	/**
	 * '%' is in the set, so input must not already be percent-encoded: "%20" would turn into
	 * "%2520".
	 */
	private boolean URICharacterNeedEscape(char param) {
		return Character.isISOControl(param)
				|| param == ' '
				|| param == '<'
				|| param == '>'
				|| param == '#'
				|| param == '%'
				|| param == '\"'
				|| param == '{'
				|| param == '}'
				|| param == '|'
				|| param == '\\'
				|| param == '^'
				|| param == '['
				|| param == ']'
				|| param == '`';
	}
}
