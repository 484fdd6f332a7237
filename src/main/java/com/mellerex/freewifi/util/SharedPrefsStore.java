/*
 * Stores strings, booleans and Gson-serialised objects in one private SharedPreferences file
 * chosen by name. Every put commits at once through the single editor created in the constructor.
 * The getters use fixed defaults: "" for strings, true for booleans and -1 for longs.
 */
package com.mellerex.freewifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellerex.libs.cache.ESSharedPreferences;
import com.mellerex.libs.utils.ESGsonUtils;

public final class SharedPrefsStore extends ESSharedPreferences
{
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;

  public SharedPrefsStore(Context context, String name)
  {
    super(context);
    this.prefs = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    this.editor = this.prefs.edit();
  }

  public final <T> T getObject(String key, Class<T> type)
  {
    // The result is null when the key is absent (getString returns "") or when the stored JSON
    // fails to parse.
    Object object = null;
    String str = getString(key);
    if ((str != null) && (!"".equals(str)))
    {
      try
      {
        object = ESGsonUtils.getInstance().fromJson(str, type);
      }
      catch (Exception e)
      {
      }
    }
    return (T) object;
  }

  public final String getString(String key)
  {
    return this.prefs.getString(key, "");
  }

  public final void putString(String key, String value)
  {
    this.editor.putString(key, value);
    // commit writes synchronously on the calling thread before returning.
    this.editor.commit();
  }

  public final void putBoolean(String key, boolean value)
  {
    this.editor.putBoolean(key, value);
    this.editor.commit();
  }

  public final boolean getBoolean(String key)
  {
    // A boolean that was never stored reads as true.
    return this.prefs.getBoolean(key, true);
  }

  @Override
  public final long getLong(String key)
  {
    return this.prefs.getLong(key, -1L);
  }
}
