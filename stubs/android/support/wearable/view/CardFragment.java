/*
 * Stand-in for CardFragment of the Android Wear support library
 * (com.google.android.support:wearable), which no registry serves: a framework Fragment showing
 * a card with an icon, a title and a text. Only the members the code calls.
 */
package android.support.wearable.view;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CardFragment extends Fragment {

	private static final String KEY_TITLE = "title";
	private static final String KEY_TEXT = "text";
	private static final String KEY_ICON = "icon";

	public static CardFragment create(CharSequence title, CharSequence text, int iconRes) {
		CardFragment fragment = new CardFragment();
		Bundle args = new Bundle();
		args.putCharSequence(KEY_TITLE, title);
		args.putCharSequence(KEY_TEXT, text);
		args.putInt(KEY_ICON, iconRes);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Builds a plain vertical layout of icon, title and text; the library's CardFragment puts its
	 * content in a CardFrame inside a CardScrollView.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = inflater.getContext();
		Bundle args = getArguments();

		LinearLayout card = new LinearLayout(context);
		card.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
		card.setPadding(padding, padding, padding, padding);

		int iconRes = args.getInt(KEY_ICON);
		if (iconRes != 0) {
			ImageView icon = new ImageView(context);
			icon.setImageResource(iconRes);
			card.addView(icon);
		}
		TextView title = new TextView(context);
		title.setText(args.getCharSequence(KEY_TITLE));
		title.setTypeface(Typeface.DEFAULT_BOLD);
		card.addView(title);

		TextView text = new TextView(context);
		text.setText(args.getCharSequence(KEY_TEXT));
		card.addView(text);
		return card;
	}
}
