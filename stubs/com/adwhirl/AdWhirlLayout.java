/*
 * Stand-in for the ad mediation layout, an ad service that is not rebuilt here. It is an empty
 * RelativeLayout that shows no ad.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdWhirlLayout extends RelativeLayout {

	public int maxHeight;

	public AdWhirlLayout(Activity activity, String key) {
		super(activity);
	}

	public void setMaxHeight(int height) {
		maxHeight = height;
	}
}
