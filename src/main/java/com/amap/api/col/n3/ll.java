/*
 * Abstract RelativeLayout base for views that subclasses fill in: they must handle navigation
 * info, two boolean switches and a no-argument call. It supplies a shared table of drawable
 * resource ids and empty defaults for the remaining hooks.
 */
package com.amap.api.col.n3;

import android.content.Context;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.amap.api.navi.model.InnerNaviInfo;
import com.i527394596.tzu.R;

public abstract class ll extends RelativeLayout {
	/**
	 * Seventeen resource ids, the first two being the same drawable; subclasses index into this
	 * protected array.
	 */
	protected int[] a = new int[]{
			R.drawable.abc_tab_indicator_mtrl_alpha, R.drawable.abc_tab_indicator_mtrl_alpha, 2130837745, 2130837746,
			2130837747, 2130837748, 2130837749, 2130837750, 2130837751, 2130837752,
			2130837738, 2130837739, 2130837740, 2130837741, 2130837742,
			2130837743, 2130837744};

	/**
	 * The attribute set is null, so the view is built in code rather than inflated from XML
	 * attributes.
	 */
	public ll(Context context) {
		super(context, null);
	}

	public abstract void a(InnerNaviInfo innerNaviInfo);

	public abstract void a(boolean isActive);

	public abstract void b();

	public abstract void c(boolean isRunning);

	public void b(boolean isVisible) {
	}

	public void a(int id) {
	}

	/**
	 * The default gives no button, so callers must handle null unless a subclass overrides this.
	 */
	public Button a() {
		return null;
	}
}
