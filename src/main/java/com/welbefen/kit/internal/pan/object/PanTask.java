/*
 * Mutable record of one transfer task: file name and path, integer progress, size, a status code
 * and a separate completed flag.
 */
package com.welbefen.kit.internal.pan.object;

public class PanTask {
  private String fileName;
  private String filePath;
  private int progress;
  private long size;
  /**
   * A new task starts as downloading, not waiting.
   */
  private int status = STATUS_DOWNLOADING;
  /**
   * Set independently of status, so status and completed are not kept in step by this class.
   */
  private boolean completed;
  /**
   * Status codes run from 20001 to 20004; setStatus stores any int without checking it against
   * these.
   */
  public static final int STATUS_WAITING = 20001;
  public static final int STATUS_DOWNLOADING = 20002;
  public static final int STATUS_PAUSED = 20003;
  public static final int STATUS_FINISHED = 20004;

  public String getFileName() {
    return fileName;
  }

  public int getProgress() {
    return progress;
  }

  public long getSize() {
    return size;
  }

  public int getStatus() {
    return status;
  }

  public String getFilePath() {
    return filePath;
  }

  public boolean isCompleted() {
    return completed;
  }

  public void setFileName(String name) {
    this.fileName = name;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }

  public void setCompleted(boolean completed) {
    this.completed = completed;
  }

  public void setSize(long size) {
    this.size = size;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setFilePath(String filePath) {
    this.filePath = filePath;
  }
}
