/*
 * Static version helpers. They read an installed package's versionName, compare dotted version
 * strings, and test whether an Intent resolves to any activity. b() combines the first two to rank
 * a fixed package's installed version against a given one.
 */
package com.tencent.open.d;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class p
{
  public static String a(Context context, String str)
  {
    try
    {
      PackageInfo localPackageInfo = context.getPackageManager().getPackageInfo(str, 0);
      return localPackageInfo.versionName;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
    }
    // An uninstalled package yields null rather than an exception.
    return null;
  }
  
  /**
   * A null version ranks below any non-null one. Segments are compared as integers from left to
   * right, so "1.10" against "1.9" gives 1 because 10 > 9. "1.2" against "1.2.0" gives -1 because
   * b has parts left after the shared ones.
   */
  public static int a(String a, String b)
  {
	if(a == null && b == null) return 0;
	if(a != null && b == null) return 1;
	if(a ==  null && b != null) return -1;
	String[] ta = a.split("\\.");
	String[] tb = b.split("\\.");
	int i = 0;
	
	try {
		for(; i < ta.length && i < tb.length; i++)
		{
			int ia = Integer.parseInt(ta[i]);
			int ib = Integer.parseInt(tb[i]);
			if(ia < ib) return -1;
			if(ia > ib) return 1;
		}
		if(ta.length > i) return 1;
		if(tb.length > i) return -1;
	}catch (NumberFormatException e)
	{
		// If any segment up to the first difference is not numeric, plain string order is used
		// instead. Its result can be any negative or positive int, not just -1 or 1.
		return a.compareTo(b);
	}
	return 0;
  }
  
  public static boolean a(Context context, Intent intent)
  {
	  if(context == null || intent == null) 
	  {
		  return false;
	  }
      List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
      if (list.size() == 0)
    	  return false;
      else
    	  return true;
  }
  
  public static int b(Context context, String version)
  {
	  // When the package is absent, qqVersion is null, so the result is -1, or 0 if version is
	  // also null.
	  String qqVersion = a(context, "com.tencent.mobileqq");
	  return a(qqVersion, version);
  }
  
}
