/*
 * Mutable item with a name, a URL, a checked state and an arbitrary payload object, each null or
 * false until set.
 */
package com.welbefen.kit.internal.pan.object;

public class PanItemInfo {
  private String name;
  private String url;
  private boolean checked;
  /**
   * Typed as Object, so callers must cast it back to whatever type they stored.
   */
  private Object payload;

  public String getName() {
    return name;
  }

  public Object getPayload() {
    return payload;
  }

  public String getUrl() {
    return url;
  }

  public boolean isChecked() {
    return checked;
  }

  public void setChecked(boolean checked) {
    this.checked = checked;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setPayload(Object payload) {
    this.payload = payload;
  }

  public void setUrl(String url) {
    this.url = url;
  }
}
