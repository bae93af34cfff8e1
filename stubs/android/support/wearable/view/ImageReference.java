/*
 * Stand-in for ImageReference of the early Android Wear support library
 * (com.google.android.support:wearable), which no registry serves: names a page background.
 * Only the member the code calls.
 */
package android.support.wearable.view;

public class ImageReference {

	private final int drawableId;

	private ImageReference(int drawableId) {
		this.drawableId = drawableId;
	}

	public static ImageReference forDrawable(int drawableId) {
		return new ImageReference(drawableId);
	}
}
