/*
 * Pixel bounds of one dialog button, from (x,y) to (ex,ey), plus its width.
 */
package com.jalbelia.shop.dialog.common;

//按钮区域
public class Button {
	public int x;
	public int y;
	public int ex;
	public int ey;
	public int width;
}
