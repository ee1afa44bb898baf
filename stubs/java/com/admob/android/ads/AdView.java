/*
 * Stand-in for the AdMob ad banner (an ad service, not rebuilt here): an empty view group that
 * shows no ads.
 */
package com.admob.android.ads;

import android.content.Context;
import android.widget.LinearLayout;

public class AdView extends LinearLayout {

	public AdView(Context context) {
		super(context);
	}
}
