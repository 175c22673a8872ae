/*
 * Holds one eagerly created instance and offers nothing beyond returning it.
 */
package com.lorrivia.utils;

public class RetrofitUtils {

  private static RetrofitUtils sInstance = new RetrofitUtils();
  public static RetrofitUtils getInstance() { return sInstance; }

}
