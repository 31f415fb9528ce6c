package com.belnelia.inner.logic.utils.http;

import android.content.Context;

import com.belnelia.inner.logic.AdManager;
import com.belnelia.inner.logic.HttpSupport;
import com.belnelia.inner.logic.RealTimeTrackProcessor;
import com.belnelia.inner.logic.utils.LangUtil;
import com.belnelia.inner.widget.AdEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

/**
 * Caches one CookieUnit per pin in memory and stores each one in a file named by the pin under the
 * data root.
 */
public class EnhCookieManager {
	static EnhCookieManager instance;
	HashMap<String, CookieUnit>cookieUnits=new HashMap<String, CookieUnit>();
	private EnhCookieManager(){
		
	}
	CookieUnit loadCookieUnit(String cookiePin) {
		// A blank pin falls back to the MD5 of the user id, the same rule used when saving, so
		// both use one file.
		if (LangUtil.isBlank(cookiePin)) {
			cookiePin = LangUtil.md5(AdManager.getIt().getSystemInfo().userId);
		}
		String filePath = AdManager.getIt().getDataRoot() + "/" + cookiePin;
		CookieUnit ret = null;
		File snapshot = new File(filePath);
		ObjectInputStream objectIn = null;
		FileInputStream fileIn = null;
		// A cached entry wins over the file. If the cache holds null for this pin, the file is
		// skipped and a new empty unit is returned.
		if (this.cookieUnits.containsKey(cookiePin)) {
			ret = cookieUnits.get(cookiePin);
			if (ret != null){
				return ret;
			}
		} else if (snapshot.exists()) {
			try {
				fileIn = new FileInputStream(snapshot);
				objectIn = new ObjectInputStream(fileIn);
				ret = (CookieUnit) objectIn.readObject();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (OptionalDataException e) {
				e.printStackTrace();
			} catch (StreamCorruptedException e) {
				e.printStackTrace();
			} catch (ClassCastException e) {
				// A file holding some other type is deleted, so later loads no longer fail on it.
				e.printStackTrace();
				snapshot.delete();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fileIn != null) {
					try {
						fileIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				if (objectIn != null) {
					try {
						objectIn.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		
		}
		if(ret!=null)return ret;
		return new CookieUnit(new HashMap<String, String>());
	}
	public static EnhCookieManager get() {
		if (instance == null) {
			instance = new EnhCookieManager();
		}
		return instance;
	}
	boolean isDifferentDay(long time1) { 
		// Compares whole days since the epoch in UTC, so two times within one UTC day give false.
		return System.currentTimeMillis() / (24 * 60 * 60 * 1000) != time1 / (24 * 60 * 60 * 1000);
	}
	/**
	 *  按主机名去重，并把每个条目的 url 替换为其主机名
	 * @param packages
	 * @return
	 */
	public HashSet<AdEntry> domain(HashSet<AdEntry> packages) {
		HashSet<String> urlTemp = new HashSet<String>();
		HashSet<AdEntry> urlFinal=new HashSet<AdEntry>();
		// The passed entries are mutated. Entries with malformed URLs, or with a host already
		// seen, are left out.
		Iterator<AdEntry> it = packages.iterator();
		while (it.hasNext()) {
			AdEntry fp = it.next();
			String urlStr = fp.getUrl();
			try {
				URL url = new URL(urlStr);
				if (!urlTemp.contains(url.getHost())) {
					urlTemp.add(url.getHost());
					fp.setUrl(url.getHost());
					urlFinal.add(fp);
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
		}
		return urlFinal;
	}
	public String makeSimpleUrl(String origin){
		if(origin==null)return null;
		if(origin.startsWith(".")){
			return "http://www"+origin;
		}else return "http://"+origin;
	}
	public boolean saveCookiesToFile(String cookiePin,CookieUnit cookieUnit) {
		if(LangUtil.isBlank(cookiePin)){
			cookiePin=LangUtil.md5(AdManager.getIt().getSystemInfo().userId);
		}
		String path=AdManager.getIt().getDataRoot()+"/"+cookiePin;
		File cacheFile=new File(path);
		// An existing file is deleted and recreated empty before writing.
		if(cacheFile.exists()){
			cacheFile.delete();
			try {
				cacheFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		FileOutputStream fileOut= null;
		ObjectOutputStream objectOut=null;
		
		try {
			fileOut=new FileOutputStream(cacheFile);
			objectOut=new ObjectOutputStream(fileOut);
			objectOut.writeObject(cookieUnit);
			// The cache is updated only after the object has been written.
			cookieUnits.put(cookiePin, cookieUnit);
			return true;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (OptionalDataException e) {
			e.printStackTrace();
		} catch (StreamCorruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally{
			if(fileOut != null) {
				try {
					fileOut.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}

			if(objectOut != null) {
				try {
					objectOut.close();
				}
				catch(IOException e) {
					e.printStackTrace();
				}
			}
		
		}
		// Any failure returns false and leaves the cache unchanged.
		return false;
	}
	/* 在后台线程中保存当前的 cookie */
	public void saveCurCookies(Context con, String cookiePin, HashSet<AdEntry> packages,Map<String,String> initCookies) {
		RealTimeTrackProcessor.get().execute(new SaveCookiesTask(this,con, cookiePin,packages,initCookies));
	}
	public void syncCookies(Context con, String cookiePin, HttpSupport client,CookieSyncListener recieveListener) {
		RealTimeTrackProcessor.get().execute(new SyncCookiesTask(this,con, client, cookiePin, recieveListener));
	}
	public static interface CookieSyncListener{
		public void onSyncDone();
	}
}
