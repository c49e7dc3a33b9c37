/*
 * Holds one list of strings per analytics SDK, each starting empty.
 */
package com.velsavik.sdk.base.event;

import java.util.ArrayList;

public class SDKLogBody {
  public ArrayList<String> adjust = new ArrayList<>();
  public ArrayList<String> firebase = new ArrayList<>();
  public ArrayList<String> facebook = new ArrayList<>();
}
