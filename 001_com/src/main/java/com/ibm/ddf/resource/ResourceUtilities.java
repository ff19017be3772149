/*
 * Static helpers that right-pad strings with spaces and build the synchronized map
 * ResourceInstance uses for its properties.
 */
package com.ibm.ddf.resource;

import java.util.Collections;
import java.util.Hashtable;
import java.util.Map;

public class ResourceUtilities
{
  /**
   * Appends spaces up to size, so ("ab", 4) gives "ab  "; null strings and strings already size or
   * longer come back unchanged.
   */
  public static String correctSize(String string, int size)
  {
    if ((string != null) && (string.length() < size))
    {
      StringBuffer returnString = new StringBuffer(string);
      
      for (int i = string.length(); i < size; i++) {
        returnString.append(' ');
      }
      return returnString.toString();
    }
    return string;
  }
  
  public static Map<String, ResourceProperty> createSmallMapInstance(int initialCapacity)
  {
    // The Hashtable rejects null keys and values, and the wrapper locks on itself, which is the
    // lock ResourceInstance.getProperties takes while iterating.
    return Collections.synchronizedMap(new Hashtable<>(initialCapacity));
  }
}
