/*
 * Abstract lookup of a text for a key in one language.
 */
package com.obvizo.library.i18n;

/**
 * The texts of one language; the texts themselves are in T.
 */
public abstract class Texte {

	public abstract String get(T key);
}
