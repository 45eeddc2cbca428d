/*
 * Mutable holder for one file-list entry: a Cursor, path, byte size, directory flag, title, shared
 * flag and thumbnail string. Fields are filled either through the setters or through one of the
 * constructors.
 */
package com.welbefen.kit.internal.pan.object;

import android.database.Cursor;

public class PanFileEntry {

  /**
   * Only stored and returned; this class never reads, moves or closes the cursor.
   */
  Cursor cursor;
  String path;
  long size;
  boolean directory;
  String title;
  boolean shared;
  String thumbnail;

  public String getThumbnail() {
    return thumbnail;
  }

  public String getTitle() {
    return title;
  }

  public Cursor getCursor() {
    return cursor;
  }

  public long getSize() {
    return size;
  }

  public String getPath() {
    return path;
  }

  public boolean isDirectory() {
    return directory;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setCursor(Cursor cursor) {
    this.cursor = cursor;
  }

  public void setDirectory(boolean directory) {
    this.directory = directory;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setPath(String path) {
    this.path = path;
  }

  public PanFileEntry() {
  }

  public PanFileEntry(Cursor cursor, String path, long size, boolean directory) {
    this.cursor = cursor;
    this.path = path;
    this.size = size;
    this.directory = directory;
  }

  /**
   * Same as the four-value constructor, plus the title and the shared flag; shared has no getter
   * here.
   */
  public PanFileEntry(Cursor cursor, String path, long size, boolean directory, boolean shared, String title) {
    this.cursor = cursor;
    this.path = path;
    this.size = size;
    this.directory = directory;
    this.title = title;
    this.shared = shared;
  }

  /**
   * Sets only the thumbnail, so path and title stay null, size stays 0 and both flags stay false.
   */
  public PanFileEntry(String thumbnail) {
    this.thumbnail = thumbnail;
  }
}
