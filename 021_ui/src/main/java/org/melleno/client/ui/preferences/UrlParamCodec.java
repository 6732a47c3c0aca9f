/*
 * Converts between an array of strings and one string of UTF-8 URL-encoded values joined by "&".
 * Because each value is encoded, an "&" inside a value becomes %26 and survives a round trip
 * through encodeParams and decodeParams.
 */
package org.melleno.client.ui.preferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.melleno.client.common.PGStringUtility;

final class UrlParamCodec
{
  private static final String ENCODING = "UTF-8";
  private AccountsFieldEditor editor;

  private UrlParamCodec(AccountsFieldEditor fieldEditor, byte flag)
  {
  }

  /**
   * Input rejected by isNonEmptyString before or after trimming yields a zero-length array.
   * Otherwise the trimmed text is split on "&" and each part is decoded. For example, "a%26b&c+d"
   * gives ["a&b", "c d"]. String.split drops trailing empty parts, so "a&&" gives ["a"], while
   * "&a" gives ["", "a"].
   */
  public static String[] decodeParams(String paramString)
  {
    String[] params = new String[0];
    String trimmed;
    if (PGStringUtility.isNonEmptyString(paramString)
        && PGStringUtility.isNonEmptyString(trimmed = paramString.trim()))
    {
      String[] parts = trimmed.split("&"); //$NON-NLS-1$
      params = new String[parts.length];
      int i = 0;
      for (int k = 0; k < parts.length; ++k)
      {
        String part = parts[k];
        try
        {
          params[i] = URLDecoder.decode(part, ENCODING);
        }
        catch (UnsupportedEncodingException e)
        {
          // Every Java platform must support UTF-8, so this fallback to the raw part exists only
          // to satisfy the checked exception.
          params[i] = part;
        }

        i += 1;
      }
      return params;
    }

    return params;
  }

  /**
   * Encodes each value and joins them with "&": ["a b", "x&y"] gives "a+b&x%26y", and an empty
   * array gives "". A null array throws at params.length, and a null element throws
   * NullPointerException from URLEncoder.
   */
  public static String encodeParams(String[] params)
  {
    StringBuffer buffer = new StringBuffer();
    int i = 0;
    String[] values = params;
    int count = params.length;
    for (int k = 0; k < count; ++k)
    {
      String value = values[k];
      try
      {
        buffer.append(URLEncoder.encode(value, ENCODING));
      }
      catch (UnsupportedEncodingException e)
      {
        buffer.append(value);
      }

      // i counts with k, so the separator goes between values and never after the last one.
      if (i < params.length - 1)
      {
        buffer.append("&");
      }
      i += 1;
    }
    return buffer.toString();
  }

  UrlParamCodec(AccountsFieldEditor fieldEditor)
  {
    this(fieldEditor, (byte) 0);
  }
}
