package cn.telvobex.android.library.component;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Holds the latest FEActivity. getDrawable throws until setContext has run.
 */
public class ContextHolder {
	private static Context context;

	public static Drawable getDrawable(int id) {
		return context.getResources().getDrawable(id);
	}

	public static void setContext(Context c) {
		context = c;
	}
}
