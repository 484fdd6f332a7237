package com.mellerex.freewifi.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.mellerex.libs.cache.ESSharedPreferences;
import com.mellerex.libs.utils.ESGsonUtils;

public final class SharedPrefsStore extends ESSharedPreferences
{
  private SharedPreferences prefs;
  private SharedPreferences.Editor editor;

  public SharedPrefsStore(Context paramContext, String paramString)
  {
    super(paramContext);
    this.prefs = paramContext.getSharedPreferences(paramString, 0);
    this.editor = this.prefs.edit();
  }

  public final <T> T getObject(String paramString, Class<T> paramClass)
  {
    Object localObject = null;
    String str = getString(paramString);
    if ((str != null) && (!"".equals(str)))
    {
      try
      {
        localObject = ESGsonUtils.getInstance().fromJson(str, paramClass);
      }
      catch (Exception localException)
      {
      }
    }
    return (T) localObject;
  }

  public final String getString(String paramString)
  {
    return this.prefs.getString(paramString, "");
  }

  public final void putString(String paramString1, String paramString2)
  {
    this.editor.putString(paramString1, paramString2);
    this.editor.commit();
  }

  public final void putBoolean(String paramString, boolean paramBoolean)
  {
    this.editor.putBoolean(paramString, paramBoolean);
    this.editor.commit();
  }

  public final boolean getBoolean(String paramString)
  {
    return this.prefs.getBoolean(paramString, true);
  }

  @Override
  public final long getLong(String paramString)
  {
    return this.prefs.getLong(paramString, -1L);
  }
}
