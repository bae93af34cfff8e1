/*
 * Returns a key's German text, falling back to English when it is null.
 */
package com.obvizo.library.i18n;

/**
 * German texts. A key whose German text is empty (see T) shows its English text.
 */
public class TexteDE extends Texte {

	@Override
	public String get(T key) {
		String text = key.getDeutsch();
		if (text == null || text.length() == 0) {
			text = key.getEnglisch();
		}
		return text;
	}
}
