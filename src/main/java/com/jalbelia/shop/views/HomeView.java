/*
 * A bare View subclass that passes its Context to View and draws nothing itself.
 */
package com.jalbelia.shop.views;

import android.content.Context;
import android.view.View;

public class HomeView extends View{

	public HomeView(Context context) {
		super(context);
	}
	

}
