/*
 * Holds one shared instance of the values that the activity, dialogs and text layout all read:
 * screen size, font metrics, the asset manager, load flags, the main handler and the page list.
 * Fields are public and set directly. initFontInfo needs the screen size set first, and fheight
 * and exactval keep the results of its latest call.
 */
package com.jalbelia.shop.common;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Handler;

import com.jalbelia.shop.update.VersionFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

//程序共用的对象和数据
public class CommonObject {
	
	//QQ互联 APP ID
	public static final String APP_ID = "100000001";
	//微信 APP ID
	public static final String WX_APP_ID = "wx0000000000000001";
	
	private static CommonObject cobj;
	
	public int screenWidth;
	public int screenHeight;
	
	//一行文字高度
	public int fheight;
	//文字基线离行顶的距离
	public int exactval;
	
	//程序启动时设置, 读取assets资源
	public AssetManager assets;
	
	//WEBVIEW加载完毕
	public volatile boolean loadstatus = false;
	//加载对话框正在显示
	public boolean loadui_status = false;
	
	public Handler handler;
	
	public List<VersionFile> versionFileList;
	
	private CommonObject(){}
	
	/**
	 * Created lazily and kept for the whole process, so its values outlive an activity restart.
	 */
	public static synchronized CommonObject getInstance(){
		if(cobj == null){
			cobj = new CommonObject();
		}
		return cobj;
	}
	
	//按屏幕尺寸取字号
	public int adjustFontSize(int width, int height){
		// Text size is one twentieth of the shorter screen side, with a minimum of 12: 320x470
		// gives 16, and 200x300 gives 12.
		return Math.max(12, Math.min(width, height) / 20);
	}
	
	//设置画笔字号并记录行高和基线
	public void initFontInfo(Paint paint){
		paint.setTextSize(adjustFontSize(screenWidth, screenHeight));
		Paint.FontMetrics fm = paint.getFontMetrics();
		// top is negative, so the row height is bottom minus top and the baseline sits -top below
		// the row's top; both are rounded up.
		fheight = (int)Math.ceil(fm.bottom - fm.top);
		exactval = (int)Math.ceil(-fm.top);
	}
	
	public Bitmap resizeImage(Bitmap bitmap, int width, int height){
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
	
	public Bitmap getImgForAssets(String name){
		InputStream is = null;
		try {
			is = assets.open(name);
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally{
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
