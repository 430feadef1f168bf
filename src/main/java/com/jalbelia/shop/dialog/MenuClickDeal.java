/*
 * Callback that getResult calls with the selected button index.
 */
package com.jalbelia.shop.dialog;

//对话框按钮选中后的回调
public interface MenuClickDeal {
	void menuClick(int index);
}
