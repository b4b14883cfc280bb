package app.network;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import app.logging.LoggerFacade;

public class FileUtils {

  /**
   * Write into dir and filename from stream.
   *
   * @param dir      where should i write
   * @param filename name of the file to be written
   * @param in       stream to read output from
   * @return false when reading the stream or writing the file failed
   */
  public static boolean writeStreamToFile(String dir, String filename, InputStream in) {
    FileOutputStream fos = null;
    try {
      ensureDirExists(dir);
      // The target is created and truncated before reading, so a read failure leaves an empty
      // file. The whole input is buffered in memory before the single write.
      fos = new FileOutputStream(dir + File.separator + filename);
      ByteArrayOutputStream bais = new ByteArrayOutputStream();
      byte b[] = new byte[1024];
      int length = in.read(b);
      while (length != -1) {
        bais.write(b, 0, length);
        length = in.read(b);
      }
      fos.write(bais.toByteArray());
      bais.close();
      in.close();
    } catch (IOException e) {
      return false;
    } finally {
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      try {
        in.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
    return true;
  }

  /**
   * Checks and creates intermediate folders if any path do not exist
   *
   * @param fileName file or folder name to be checked
   * @return true if and only if the file or directory already exist
   */
  public static boolean ensureDirExists(String fileName) {
    // Make a file object.
    File file = new File(fileName);
    // If file exists return true.
    if (file.exists()) {
      return true;
    }
    // Process for making the dirs.
    int start = 0;
    int separatorIndex;
    while (true) {
      // Splits only on '/'; for "a/b/c" it creates "a", then "a/b", then "a/b/c". Returns false
      // even when creation fails.
      separatorIndex = fileName.indexOf('/', start);
      if (separatorIndex == -1) {
        break;
      }
      String parentName = fileName.substring(0, separatorIndex);
      createDirectory(parentName);
      start = separatorIndex + 1;
    }
    createDirectory(fileName);
    return false;
  }


  /**
   * Creates directory
   *
   * @param path path of the directory
   */
  public static void createDirectory(String path) {
    File file = new File(path);
    if (!file.exists()) {
      try {
        // mkdir creates one level only, so the parent must already exist. Failure is not reported.
        file.mkdir();
      } catch (SecurityException e) {
        // do nothing.
      }
    }
  }

  /**
   * Performs recursive deletion of all sub-directories and files inside the given directory.
   *
   * @param fileOrDirectory File object whose contents are deleted.
   */
  public static void deleteRecursively(File fileOrDirectory) {
    // Children are emptied before they are deleted. The given directory itself is kept, and a
    // plain file argument is left untouched.
    if (fileOrDirectory.isDirectory()) {
      File[] list = fileOrDirectory.listFiles();
      for (File file : list) {
        if (file.isDirectory()) {
          deleteRecursively(file);
        }
        if (file.delete()) {
          if (LoggerFacade.isLoggable("FileUtils", Log.DEBUG)) {
            LoggerFacade.debug("FileUtils", "TSDL, deleted the file " + file);
          }
        } else {
          if (LoggerFacade.isLoggable("FileUtils", Log.DEBUG)) {
            LoggerFacade.debug("FileUtils", "TSDL, could not delete the file " + file);
          }
        }
      }
    }
  }

  /**
   * Returns the last separator index
   *
   * @param string name
   * @return last occurrence index of '/' or '\'.
   */
  public static int lastSeparatorIndex(String string) {
    int indexForward = string.lastIndexOf('/');
    int indexBack = string.lastIndexOf('\\');
    // Returns -1 when neither separator occurs; for "a/b\c" it gives 3.
    return (indexForward > indexBack) ? indexForward : indexBack;
  }

  public static String readStreamToString(InputStream in) {
    int len;
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    try {
      len = in.read();
      while (len != -1) {
        baos.write(len);
        len = in.read();
      }
    } catch (IOException e) {
      return "";
    }
    // Decodes with the platform default charset and does not close the stream. A read failure
    // discards the partial data.
    return baos.toString();
  }

  public static void unzip(ZipInputStream inputStream, String path) throws Exception {
    if (!path.endsWith(File.separator)) {
      path += File.separator;
    }

    String canonicalBase = new File(path).getCanonicalPath();
    if (!canonicalBase.endsWith(File.separator)) {
      canonicalBase += File.separator;
    }

    byte buffer[] = new byte[1024];
    while (true) {
      ZipEntry zipEntry = inputStream.getNextEntry();
      if (zipEntry == null) {
        break;
      }

      //for each entry to be extracted
      String entryName = zipEntry.getName();
      int n;
      int lastSeparatorIndex = lastSeparatorIndex(entryName);

      // Entries whose names end in '/' or '\' are directories. Their folders are made from the
      // paths of file entries instead.
      if (lastSeparatorIndex + 1 == entryName.length()) {
        //its directory so skip it
        continue;
      }

      File outFile = new File(path + entryName);
      // The canonical base ends with a separator so a sibling such as "/data/outdir" cannot pass
      // the prefix check for "/data/out". An escaping entry such as "../x" aborts extraction, and
      // files already written stay in place.
      if (!outFile.getCanonicalPath().startsWith(canonicalBase)) {
        throw new IOException("Zip entry is outside of the target directory: " + entryName);
      }

      if (-1 != lastSeparatorIndex) {
        String subDirectoryNameToMake = entryName.substring(0, lastSeparatorIndex);
        new File(path + subDirectoryNameToMake).mkdirs();
      }
      FileOutputStream fos = new FileOutputStream(outFile);

      try {
        while (-1 != (n = inputStream.read(buffer))) {
          fos.write(buffer, 0, n);
        }
      } finally {
        // we must always close the output file
        fos.close();
      }
    }
  }
}
