package com.daldemex.player.ui;

import android.support.v4.app.Fragment;

/**
 * Placeholder that empties a container: it has no view.
 */
public class DummyFragment extends Fragment {
}
