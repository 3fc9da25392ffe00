/*
 * Static string-keyed store where a(key) is a take-once read that returns the value and removes
 * it.
 */
package com.tencent.open.d;

import java.util.HashMap;

public class q
{
  private static HashMap a = new HashMap();
  
  public static Object a(String key, Object cacheData)
  {
      return a.put(key, cacheData);
  }
  
  public static Object a(String key) {
      return a.remove(key);
  }
  
  public static void b(String key) {
      a.remove(key);
  }
  
}
