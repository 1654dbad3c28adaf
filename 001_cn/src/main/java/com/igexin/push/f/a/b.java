/*
 * Abstract holder for a string given at construction, a byte array, an input stream and a long,
 * each with a getter; a(byte[]) sets the public flag i from the bytes it is given.
 */
package com.igexin.push.f.a;

import com.igexin.a.a.d.a_2;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;

public abstract class b extends a_2
{
  public boolean i;
  byte[] f_3;
  InputStream g_3;
  long h;
  String e;

  public b(String paramString)
  {
    this.e = paramString;
  }

  public void a(Exception paramException)
  {
  }

  public void a(byte[] paramArrayOfByte)
    throws UnsupportedEncodingException, JSONException
  {
    // The flag is reset first, so a null array or one shorter than seven bytes leaves it false.
    this.i = false;
    // bytes 5 and 6 spell "ok"
    if ((paramArrayOfByte != null) && (paramArrayOfByte.length >= 7) && (paramArrayOfByte[5] == 111) && (paramArrayOfByte[6] == 107))
      this.i = true;
  }

  public void b(byte[] paramArrayOfByte)
  {
    this.f_3 = paramArrayOfByte;
  }

  public String c()
  {
    return this.e;
  }

  public byte[] d()
  {
    return this.f_3;
  }

  public InputStream e()
  {
    return this.g_3;
  }

  public long f()
  {
    return this.h;
  }
}
