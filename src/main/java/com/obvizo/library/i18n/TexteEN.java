/*
 * Returns each key's English text, without any fallback.
 */
package com.obvizo.library.i18n;

/**
 * English texts.
 */
public class TexteEN extends Texte {

	@Override
	public String get(T key) {
		return key.getEnglisch();
	}
}
