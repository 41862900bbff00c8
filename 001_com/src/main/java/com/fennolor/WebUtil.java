package com.fennolor;

import android.content.Context;

/**
 * Resource lookup by name for the web pages, whose layouts and ids ship with the host app.
 */
public class WebUtil {

	/**
	 * @param type resource type, e.g. "layout" or "id"
	 * @return the id in the host app's package, 0 when there is none
	 */
	public static int getResId(Context ctx, String name, String type) {
		return ctx.getResources().getIdentifier(name, type, ctx.getPackageName());
	}
}
