/*
 * Reads a string from the app's manifest meta-data, checking a static map first and falling back
 * to defValue when the package info, its meta-data bundle or the key is absent. The class has no
 * synchronization, which matches its ThreadSafe(false) marker.
 */
package cn.obbetor.market.base.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import cn.obbetor.market.base.annotation.ThreadSafe;
import cn.obbetor.market.base.exception.Exceptions;

import java.util.HashMap;

@ThreadSafe(false)
public final class MetaDataResolver {
	
	private MetaDataResolver() {}
	
	private static HashMap<String, Object> sCache = new HashMap<String, Object>();
	
	public static String resolveString(Context context, String key , String defValue ) {
		
		// A non-null map entry is cast to String and returned without querying PackageManager.
		Object obj = sCache.get(key);
		String result;
		if (obj == null) {
			String pkgName = context.getPackageName();
			PackageManager pkgManager = context.getPackageManager();
			
			try {
				ApplicationInfo applicationInfo = pkgManager.getApplicationInfo(pkgName,
						PackageManager.GET_META_DATA);
				if(applicationInfo != null && applicationInfo.metaData != null){
					// An absent key gives defValue. A present value that is not a String throws
					// ClassCastException.
					result  = applicationInfo.metaData.containsKey(key)
							? (String) applicationInfo.metaData.get(key) : defValue;
				}else{
					result = defValue;
				}
			} catch (PackageManager.NameNotFoundException e) {
				result = defValue;
				
				Exceptions.printStackTrace(e);
			}
			
		} else {
			result = (String) obj;
		}
		
		return result;
	}
}
