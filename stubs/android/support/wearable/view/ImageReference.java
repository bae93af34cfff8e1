/*
 * Stand-in for ImageReference of the early Android Wear support library
 * (com.google.android.support:wearable), which no registry serves: names a page background.
 * Only the member the code calls.
 */
package android.support.wearable.view;

public class ImageReference {

	/**
	 * Keeps no drawable id, unlike the library's reference.
	 */
	public static ImageReference forDrawable(int drawableId) {
		return new ImageReference();
	}
}
