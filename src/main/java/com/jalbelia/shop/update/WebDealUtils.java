/*
 * Keeps local copies of asset HTML pages in step with a server manifest and serves them to a
 * WebView. initPageData loads the saved list into CommonObject.versionFileList. It then fetches
 * version.html on a background thread, drops entries the server no longer lists, downloads new or
 * changed files, loads every file's text with readFile and posts a DOOV_WEB_NOTIFYSAVEFILE
 * message. dealWebUrl serves a matching page from memory instead of the asset. writeVersion stores
 * the list in the same field order that readVersion reads.
 */
package com.jalbelia.shop.update;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.webkit.WebView;

import com.jalbelia.shop.common.CommonObject;
import com.jalbelia.shop.webview.Common;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebDealUtils {
	private final String BASEURL = "file:///android_asset/page/";
	/**
	 * Base of every download, read from the system property shop.update.url with a fixed fallback.
	 */
	private final String UPDATEURL = System.getProperty("shop.update.url", "http://www.vendor.example");
	/**
	 * Holds the escaped query string of the last page served from memory by dealWebUrl.
	 */
	String urls="";
	private CommonObject cobj=CommonObject.getInstance();
	public void initPageData(Context context){
		// Replaces the shared list before reading, so entries from an earlier call are discarded.
		cobj.versionFileList=new ArrayList<VersionFile>();
		readVersion(context);
		new Thread(){
			public void run(){
				byte[] in=requestGet(UPDATEURL+"/mobile/version.html");
				if(in!=null){
					List<VersionFile> complete_list=new ArrayList<VersionFile>();
					int i;
					// Sum of the manifest sizes of files downloaded in this run; a nonzero total
					// adds a message in KB, e.g. 5120 gives 5KB by integer division.
					Long updateSize=0L;
					try {
						String s=new String(in,"utf-8");
						System.out.println(s);
						// The manifest must be a JSON array of objects with id, version, path,
						// name and size; bad JSON or a missing key loads the existing files and
						// returns without sending a message.
						JSONArray jarr=new JSONArray(s);
						for(i=0;i<jarr.length();i++){
							JSONObject jobj=(JSONObject)jarr.opt(i);
							VersionFile vfile=new VersionFile();
							vfile.setId(jobj.getLong("id"));
							vfile.setVersion(jobj.getLong("version"));
							vfile.setPath(jobj.getString("path"));
							vfile.setName(jobj.getString("name"));
							vfile.setSize(jobj.getLong("size"));
							complete_list.add(vfile);
						}
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
						readFile();
						return;
					}
					boolean exist;
					// Removes local entries whose id is absent from the manifest and deletes their
					// files; i-- keeps the index on the element that shifted into the removed
					// slot.
					for(i=0;i<cobj.versionFileList.size();i++){
						exist=false;
						VersionFile mvf=cobj.versionFileList.get(i);
						for(int j=0;j<complete_list.size();j++){
							if(mvf.getId().equals(complete_list.get(j).getId())){
								exist=true;
								break;
							}
						}
						if(!exist){
							File f=new File(mvf.getAbspath());
							f.delete();
							cobj.versionFileList.remove(i);
							i--;
						}
					}
					// A manifest entry whose id exists locally is downloaded over the saved path
					// when its version differs in either direction. An entry with no local match
					// is downloaded into the app files directory under its id and appended to the
					// list.
					for(i=0;i<complete_list.size();i++){
						exist=false;
						VersionFile vf=complete_list.get(i);
						for(int j=0;j<cobj.versionFileList.size();j++){
							VersionFile mvf=cobj.versionFileList.get(j);
							if(vf.getId().equals(mvf.getId())){//如果存在
								if(!vf.getVersion().equals(mvf.getVersion())){
									byte[] newfile=requestGet(UPDATEURL+vf.getPath().replace("\\", "/"));
									// On a failed download or write, the old version number is
									// kept, so the next run tries again.
									if(newfile!=null&&saveFile(mvf.getAbspath(),newfile)!=null){
										updateSize+=vf.getSize();
										mvf.setVersion(vf.getVersion());
									}else{
										System.out.println("下载失败");
										exist=true;
										break;
									}
								}
								exist=true;
								break;
							}
						}
						if(!exist){
							byte[] newfile=requestGet(UPDATEURL+vf.getPath().replace("\\", "/"));
							System.out.println(UPDATEURL+vf.getPath().replace("\\", "/"));
							if(newfile!=null){
								updateSize+=vf.getSize();
								// saveFile returns null when writing fails, and such an entry is
								// not added to the list.
								vf.setAbspath(saveFile(context.getFilesDir()+"/"+vf.getId(),newfile));
								if(vf.getAbspath()!=null)
									cobj.versionFileList.add(vf);
							}else{
								System.out.println("下载失败");
							}
						}
					}
					// Reloads every cached file's text so dealWebUrl serves the updated content.
					readFile();
					Message msg=Message.obtain();
					msg.arg1=Common.DOOV_WEB_NOTIFYSAVEFILE;
					if(updateSize>0){
						Bundle bd=new Bundle();
				        bd.putString("msg","已自动更新程序，大小:"+(updateSize/1024)+"KB");
				        msg.setData(bd);
					}
					CommonObject.getInstance().handler.sendMessage(msg);
				}else{
					// When the manifest request fails, the saved list is still loaded from disk so
					// cached pages keep being served.
					readFile();
					System.out.println("网络异常，获取最新版本失败");
				}
			}
		}.start();
	}
	public void dealWebUrl(WebView webview,String url){
		url=url==null?"":url;
		for(VersionFile vf:cobj.versionFileList){
			// Only a prefix at position 0 counts and the first match wins; a match with null
			// content stops the search and loads the original URL.
			if(url.indexOf(BASEURL+vf.getName())==0){
				if(vf.getContent()!=null){
					int ind=url.indexOf("?");
					urls="";
					if(ind!=-1){
						urls=url.substring(ind+1).replace("<","&lt;").replace(">","&gt;").replace("\"","&quot;").replace("'","&#39;");
					}
					webview.loadDataWithBaseURL(BASEURL, vf.getContent().replace("[urls]", urls), "text/html", "utf-8", null);
					return;
				}else{
					break;
				}
			}
		}
		webview.loadUrl(url);
	}
	/**
	 * Reads a count and then that many records of id, version, name, path and absolute path; any
	 * exception, including a missing file, keeps only the records read so far.
	 */
	private void readVersion(Context context){
		DataInputStream dis=null;
		try{
			dis=new DataInputStream(context.openFileInput(Common.DOOV_VERSIONCONFIGPATH));
			for(int i=dis.readInt();i>0;i--){
				VersionFile vf=new VersionFile();
				vf.setId(dis.readLong());
				vf.setVersion(dis.readLong());
				vf.setName(dis.readUTF());
				vf.setPath(dis.readUTF());
				vf.setAbspath(dis.readUTF());
				cobj.versionFileList.add(vf);
			}
		} catch (Exception e) {
		} finally{
			if(dis!=null){
				try {
					dis.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void writeVersion(Context context){
		DataOutputStream dos=null;
		try {
			dos=new DataOutputStream(context.openFileOutput(Common.DOOV_VERSIONCONFIGPATH, Context.MODE_PRIVATE));
			// The leading count tells readVersion how many records follow; the field order must
			// match readVersion exactly.
			dos.writeInt(cobj.versionFileList.size());
			for(VersionFile vf:cobj.versionFileList){
				dos.writeLong(vf.getId());
				dos.writeLong(vf.getVersion());
				dos.writeUTF(vf.getName());
				dos.writeUTF(vf.getPath());
				dos.writeUTF(vf.getAbspath());
			}
			dos.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(dos!=null){
				try {
					dos.close();
				}catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/**
	 * Writes the bytes to the path and returns it, or null on a write error; a null or empty path
	 * is replaced by a timestamp name in the shopdata folder.
	 */
	public String saveFile(String path,byte[] output){
		if(path==null||"".equals(path)){
			SimpleDateFormat format=new SimpleDateFormat("yyyyMMddHHmmssS");
			path=format.format(new Date());
			String fold = getFolder();
			File folder=new File(fold);
			if(!folder.exists()){folder.mkdir();}
			path =fold+path;
		}
		System.out.println(path);
		File f=new File(path);
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(output);
			fos.flush();
		} catch (FileNotFoundException e) {
			path=null;
		} catch (IOException e) {
			path=null;
		} finally{
			if(fos!=null){
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
		}  
		return path;
	}
	/**
	 * 获取一个本地存储文件夹
	 */
	private String getFolder(){
		String fold = "";
		// Uses external storage when it is mounted, otherwise the system root directory, with a
		// shopdata subfolder in both cases.
		boolean sdCardExist=Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdCardExist){
			fold = Environment.getExternalStorageDirectory().toString()+"/shopdata/";
		}else{
			fold = Environment.getRootDirectory().toString() + "/shopdata/";
		}
		return fold; 
	}
	/**
	 * 读取从服务器下载下来的文件至内存中
	 */
	private void readFile() {
		for(int i=0;i<cobj.versionFileList.size();i++){
			VersionFile vf=cobj.versionFileList.get(i);
			// An entry whose file is gone is removed, and i-- keeps the next entry from being
			// skipped.
			File file=new File(vf.getAbspath());
			if(!file.exists()){
				cobj.versionFileList.remove(i);
				i--;
			}
			vf.setContent(getFileContent(file));
		}
	}
	/**
	 * Returns the file decoded as UTF-8, or an empty string when it cannot be opened or read; the
	 * buffer is sized from file.length and filled by a single read call.
	 */
	private String getFileContent(File file){
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			byte[] buffer = new byte[(int) file.length()];
			fis.read(buffer);  
			return new String(buffer, "UTF-8");
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}finally{
			if(fis!=null){
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return "";
	}
	/**
	 * Returns the full body only for HTTP 200; any other status, a malformed URL or an I/O error
	 * yields null, which callers treat as a failed download.
	 */
	public byte[] requestGet(String requestUrl){
		byte[] responseData = null;
		try {
			URL url = new URL(requestUrl);
			HttpURLConnection urlcon = (HttpURLConnection)url.openConnection();
			if (urlcon.getResponseCode() == 200) {
				InputStream is = urlcon.getInputStream();
				ByteArrayOutputStream baos =new ByteArrayOutputStream();
				byte[] buffer =new byte[1024];
				int len = 0;
				while ((len = is.read(buffer)) != -1) {
					baos.write(buffer, 0, len);
				}
				is.close();
				baos.close();
				responseData = baos.toByteArray();
				urlcon.disconnect();
			}
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		}
		return responseData;
	}
}
