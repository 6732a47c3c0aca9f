/*
 * Looks up user-facing strings in a single resource bundle that is loaded when the class is
 * initialized.
 */
package org.melleno.client.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "org.melleno.client.ui.MelleNo"; //$NON-NLS-1$

  private static final ResourceBundle resourceBundle = ResourceBundle
      .getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try {
      return resourceBundle.getString(key);
    } catch (MissingResourceException e) {
      // A missing key returns the key wrapped in exclamation marks instead of throwing, so the key
      // "title" gives "!title!".
      return '!' + key + '!';
    }
  }
}
