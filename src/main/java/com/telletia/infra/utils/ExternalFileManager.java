/*
 * Saves, reads and deletes single-string files in a fixed folder under the external storage root.
 * Each public method first checks the storage state: export needs writable media, while import and
 * delete throw only when the media is neither mounted nor read-only. Export and import pair up
 * through DataOutputStream.writeUTF and DataInputStream.readUTF, so a file holds a two-byte length
 * followed by modified UTF-8 text, and import reads back only files in that form.
 */
package com.telletia.infra.utils;

import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExternalFileManager {

  public static enum FileOperationState {
    MEDIA_OK, MEDIA_MOUNTED_READ_ONLY, MEDIA_PROBLEM
  }
  private static String RELATIVE_FOLDER_NAME = "/com.telletia/";

  /**
   * Any state other than mounted or mounted read-only, such as removed or unmounted, becomes
   * MEDIA_PROBLEM.
   */
  private static FileOperationState getExternalStorageState() {
    String externalStorageState = Environment.getExternalStorageState();
    if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {

      return FileOperationState.MEDIA_OK;
    }
    if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(externalStorageState))
      return FileOperationState.MEDIA_MOUNTED_READ_ONLY;
    else
      return FileOperationState.MEDIA_PROBLEM;
  }
  
  public static FileOperationState exportFile(String fileName, String fileContent) throws IOException {

    FileOperationState createDir = getExternalStorageState();
    // no external storage - cannot create folder
    if (createDir != FileOperationState.MEDIA_OK)
      throw new IOException("no external storage");
    File targetDir = new File(Environment.getExternalStorageDirectory(), RELATIVE_FOLDER_NAME);
    if (!targetDir.exists()) {
      targetDir.mkdirs();
    }
    File targetFile = new File(targetDir, fileName);
    boolean success = false;
    FileOutputStream fos = null;
    try {
        targetFile.createNewFile();
        fos = new FileOutputStream(targetFile);
        DataOutputStream dos = new DataOutputStream(fos);
        // If the encoded text exceeds 65535 bytes, writeUTF throws UTFDataFormatException, an
        // IOException caught below, so the method returns MEDIA_PROBLEM instead of throwing.
        dos.writeUTF(fileContent);
        MyLog.printLog("ExternalFileManager", "OK write");
        success = true;
    } catch (IOException e) {
        MyLog.printException("ExternalFileManager", e);
    } finally {
      // An IOException from close is not caught and leaves the method.
      if (fos != null)
        fos.close();
    }
    return success ? FileOperationState.MEDIA_OK : FileOperationState.MEDIA_PROBLEM;
  }

  public static String importFile(String fileName) throws IOException {
    String result = null;
    FileOperationState check = getExternalStorageState();
    if (check == FileOperationState.MEDIA_PROBLEM) {
      // no external storage - cannot create folder
      throw new IOException("no external storage");
    }
    File targetDir = new File(Environment.getExternalStorageDirectory(), RELATIVE_FOLDER_NAME);
    // A missing folder or file returns null, the same result as a failed read.
    if (!targetDir.exists()) {
      return null;
    }
    File targetFile = new File(targetDir, fileName);
    if (!targetFile.exists()) {
      return null;
    }
    
    FileInputStream fis = null;
    try {
        targetFile.createNewFile();
        fis = new FileInputStream(targetFile);
        DataInputStream dis = new DataInputStream(fis);
        // A file too short for its length prefix, or not in writeUTF format, throws here; the
        // exception is caught and result stays null.
        result = dis.readUTF();
        MyLog.printLog("ExternalFileManager", result);
        
    } catch (IOException e) {
        MyLog.printException("ExternalFileManager", e);
    } finally {
      if (fis != null)
        fis.close();
    }
    return result;
  }

  public static boolean deleteFile(String fileName) throws IOException {
    // Returns true when the folder or file is already absent; false only when File.delete fails.
    boolean result = true;
    FileOperationState check = getExternalStorageState();
    if (check == FileOperationState.MEDIA_PROBLEM) {
      // no external storage - cannot create folder
      throw new IOException("no external storage");
    }
    File targetDir = new File(Environment.getExternalStorageDirectory(), RELATIVE_FOLDER_NAME);
    if (!targetDir.exists()) {
      return result;
    }
    File targetFile = new File(targetDir, fileName);
    if (!targetFile.exists()) {
      return result;
    }
    
    result = targetFile.delete();
    return result;
  }
}
