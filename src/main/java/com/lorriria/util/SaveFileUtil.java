/*
 * Keeps a small key-value store as one encrypted text file in the shared Downloads directory, and
 * finds or creates per-account files in that same directory. Each item-data call resolves the
 * file, reads it whole, Base64-decodes and AES-decrypts it, edits the "key|value" records joined
 * by "&&", then re-encrypts and rewrites everything. Files carry a numbered suffix before the
 * ".mp4" extension. On Android 11 and later the last one in name order is used, and when it can't
 * be written a new numbered file is created and the old text copied into it. getAccountFile
 * applies that same rule to names containing an account string.
 */
package com.lorriria.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.lorriria.nt.ability.plugin.storage.FileBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SaveFileUtil {
    private static String TAG = "SaveFileUtil";

    /**
     * The extension shared by item-data and account files. The orderBy filters match on name
     * content, not on this extension.
     */
    public static final String MODO_SAVE_FILE_TPYE = ".mp4";


      /** -------- itemData -------------------- */

      public static boolean saveItemData(Context mContext, String key, String value) throws Exception {
          // Returns false without touching any file unless external storage is mounted read-write;
          // MEDIA_MOUNTED excludes read-only mounts.
          String state = Environment.getExternalStorageState();
          boolean isReadWrite = state.equals(Environment.MEDIA_MOUNTED);
          if (!isReadWrite) return false;
          File file;
          String fileName = getChildPath(mContext);
          boolean isAndroid11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

          // On Android 11 and later, getNewFile picks the last prefixed file, or a copy of it when
          // that file can't be written. The fixed "<prefix>0.mp4" name is used only when no
          // prefixed file exists, and always below Android 11.
          if (isAndroid11) {
              File newFile = getNewFile(mContext);
              if(newFile == null){
                  file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , getChildPath(mContext));
              }else{
                  file = newFile;
              }
          }else{
              file =   new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , fileName);
          }
          // The key is checked only after the file has been resolved, so on Android 11 and later
          // getNewFile may already have created and filled a new file even when this returns
          // false.
          if (TextUtils.isEmpty(key)) return false;
          String localStr = "";
          try {
              // A null value is stored as an empty one, so the record becomes "key|".
              if (value == null) value = "";
              StringBuilder buffForWrite;
              localStr = key + "|" + value;
              buffForWrite = new StringBuilder();
              if (file.exists()) {
                  FileReader localFileReader = new FileReader(file);

                  BufferedReader localBufferedReader = new BufferedReader(localFileReader);
                  String readSrt = "";
                  String line;
                  // readLine strips line breaks. Base64.DEFAULT output is wrapped across lines,
                  // and joining the lines yields the same encoded data.
                  while ((line = localBufferedReader.readLine()) != null) {
                      readSrt += line;
                  }
                  localBufferedReader.close();

                  if (readSrt != null) {
                      // decrypt returns "" on any failure. That splits to a single empty element,
                      // so no earlier records are carried over.
                      String[] dataStrs = decrypt(readSrt).split("&&");
                      if (dataStrs.length > 0) {
                          for (int i = 0; i < dataStrs.length; i++) {
                              // Matching on "key|" rather than "key" keeps key "ab" from dropping
                              // "abc|…". Example: the stored text "uid|1&&name|x" with key "uid"
                              // leaves "name|x&&" here, and the save then writes "name|x&&uid|2".
                              if (dataStrs[i] != null && !dataStrs[i].startsWith(key + "|")) {
                                  buffForWrite.append(dataStrs[i]).append("&&");
                              }
                          }
                      }
                  }
              } else {
                  File parent = file.getParentFile();
                  // Creates the Downloads directory if it is absent, before FileWriter opens the
                  // file.
                  if (!parent.exists()) parent.mkdirs();


              }
              // The new record goes last with no trailing separator, so the record just saved is
              // the final element of the split.
              localStr = buffForWrite.append(localStr).toString();
              // FileWriter truncates, so the whole store is rewritten on every save.
              FileWriter localFileWriter = new FileWriter(file);
              try {
                  localFileWriter.write(encrypt(localStr));
                  localFileWriter.flush();
              } catch (Exception localIOException) {
                  localIOException.printStackTrace();
                  // Rethrown after logging; the finally block still closes the writer.
                  throw localIOException;
              }finally {
                  localFileWriter.close();
              }

          } catch (Exception e) {
              throw e;
          }
          return true;


      }

    /**
     * Builds the file-name prefix from the package name. "com." and "con." become "modo.", then
     * all dots are removed and "_" is appended. Example: "com.example.app" becomes
     * "modo.example.app", then "modoexampleapp_".
     */
    private static String getPrefix(Context mContext){
        String pk =  mContext.getPackageName();
        String name =   pk.replace("com.", "modo.").replace("con.", "modo.").replace(".", "");
        name = name+"_";
        return  name;
    }

    /**
     * The first numbered name, for example "modoexampleapp_0.mp4".
     */
    private static String getChildPath(Context mContext) { return getPrefix(mContext)+"0"+MODO_SAVE_FILE_TPYE;}
    
    /**
     * Resolves and reads the file the same way saveItemData does, then rewrites every record
     * except those starting with "key|". When no file exists yet, an encrypted empty string is
     * written, which creates the file.
     */
    public static boolean removeItemData(Context mContext, String key) throws Exception {
        String state = Environment.getExternalStorageState();
        boolean isReadWrite = state.equals(Environment.MEDIA_MOUNTED);
        if (!isReadWrite) return false;
        File file;
        String fileName = getChildPath(mContext);
        boolean isAndroid11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        if (isAndroid11) {
            File newFile = getNewFile(mContext);
            if(newFile == null){
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , getChildPath(mContext));
            }else{
                file = newFile;
            }
        }else{
            file =   new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , fileName);
        }
        if (TextUtils.isEmpty(key)) return false;
        try {
            StringBuilder buffForWrite = new StringBuilder();
            if (file.exists()) {
                FileReader reder = new FileReader(file);
                BufferedReader buffredReddr = new BufferedReader(reder);
                String readStr = "";
                String readLine;
                while ((readLine = buffredReddr.readLine()) != null) {
                    readStr += readLine;
                }
                buffredReddr.close();
                if (readStr != null) {
                    String[] split = decrypt(readStr).split("&&");
                    if (split.length > 0) {
                        for (int i = 0; i < split.length; i++) {
                            // Empty elements, such as the one a failed decrypt produces, are
                            // dropped here rather than carried forward.
                            if (!TextUtils.isEmpty(split[i])) {
                                String hasRemoveKey = key + "|";
                                if (!split[i].startsWith(hasRemoveKey)) {
                                    buffForWrite.append(split[i]).append("&&");
                                }
                            }
                        }
                    }
                }
            } else {
                File parent = file.getParentFile();
                if (!parent.exists()) parent.mkdirs();
            }

            FileWriter writer = new FileWriter(file);
            try {
                // The output keeps a trailing "&&"; for example, removing "a" from "a|1&&b|2"
                // writes "b|2&&". split drops trailing empty strings, so later reads see one
                // record. With nothing left, the empty buffer is still encrypted before writing.
                writer.write(encrypt(buffForWrite.toString()));
                writer.flush();
            } finally {
                writer.close();
            }
        } catch (Exception e) {
            throw e;
        }
        return true;
    }

    /**
     * Truncates the resolved file to zero length without encrypting anything, leaving the file in
     * place rather than deleting it.
     */
    public static boolean clearItemData(Context mContext) throws Exception {
        String state = Environment.getExternalStorageState();
        boolean isReadWrite = state.equals(Environment.MEDIA_MOUNTED);
        if (!isReadWrite) return false;
        File file;
        String fileName = getChildPath(mContext);
        boolean isAndroid11 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;

        if (isAndroid11) {
            File newFile = getNewFile(mContext);
            if(newFile == null){
                file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , getChildPath(mContext));
            }else{
                file = newFile;
            }
        }else{
            file =   new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , fileName);
        }
        StringBuilder buffForWrite = new StringBuilder();
        if (file.exists()) {
            // Opened and closed without reading. Its one effect is that FileNotFoundException
            // propagates when the file can't be opened for reading.
            FileReader reder = new FileReader(file);
            reder.close();
        } else {
            File parent = file.getParentFile();
            if (!parent.exists()) parent.mkdirs();
        }

        FileWriter writer = new FileWriter(file);

        try {
            writer.write(buffForWrite.toString());
            writer.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            writer.close();
        }
        return true;
    }

    /**
     * Returns every record whose key equals the given key exactly; since saveItemData drops
     * earlier copies of a key, this is normally zero or one entry. There is no mounted-storage
     * check, and a file that can't be opened throws instead of giving an empty list.
     */
    public static ArrayList<FileBean> getItemData(Context mContext, String key) throws Exception {
        ArrayList<FileBean> locallist;
        locallist = new ArrayList<FileBean>();

        File file;




        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            file = getNewFile(mContext);
        }else{
            file =   new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , getChildPath(mContext));
        }

        FileReader localFileReader = new FileReader(file);
        BufferedReader localBufferedReader = new BufferedReader(
                localFileReader);
        String readSrt = "";
        String line;
        while ((line = localBufferedReader.readLine()) != null) {
            readSrt += line;


        }
        localBufferedReader.close();


        if (readSrt != null) {
            String[] dataStrs = decrypt(readSrt).split("&&");
            if (dataStrs.length > 0) {
                for (int i = 0; i < dataStrs.length; i++) {
                    // "[|]" is a regex for a literal bar. Only two-part records are kept: "uid|"
                    // splits to ["uid"] because trailing empty strings are dropped, and a value
                    // holding "|" gives more than two parts, so both are skipped.
                    String[] strs = dataStrs[i].split("[|]");
                    if (strs.length == 2) {
                        if (strs[0] != null && strs[0].equals(key)) {
                            locallist.add(new FileBean(strs[0], strs[1]));
                        }
                    }
                }
            }
        }
        return locallist;
    }


    /**
     * 创建文件
     * @param mContext
     * @return
     * @throws Exception
     */
    private static File createItemDataFile(Context mContext) throws Exception{
        // Tries prefix+0, prefix+1 and so on until createNewFile succeeds, which it doesn't for an
        // existing name. Example: with _0 and _1 present, it creates and returns _2. An
        // IOException from createNewFile propagates.
        boolean isCreate = false;
        File file = null;
        int version = 0;
        while(!isCreate){
            file =   new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) , getPrefix(mContext)+ version +MODO_SAVE_FILE_TPYE);
            isCreate = file.createNewFile();
            version++;
        }
        return file;
    }


    /**
     * 数据文件排列
     * @param mContext
     * @param directory
     * @return
     */
    public static List<File> orderByItemDataFile(Context mContext, File directory) {
        // Keeps the entries whose names contain the prefix anywhere, in orderByFileName order. A
        // directory with a matching name would be kept too.
        List<File> files = orderByFileName(directory);

        List<File> downLoadItemData = new ArrayList<>();
        for (File file : files) {
             if(file.getName().contains(getPrefix(mContext))) downLoadItemData.add(file);

        }
        return downLoadItemData;
    }

    /**
     * 排列文件
     *
     * @param directory 目录
     * @return
     */
    public static List<File> orderByFileName(File directory) {
        // listFiles returns null when the path isn't a readable directory, which gives an empty
        // list here.
        File[] files = directory.listFiles();
        if (files != null) {
            List<File> fileList = Arrays.asList(files);
            // Directories sort first, then shorter names, then alphabetical order. Within one
            // prefix this orders the numbered suffixes numerically: "p_9.mp4" comes before
            // "p_10.mp4". The fixed-size list from Arrays.asList can still be sorted in place.
            Collections.sort(fileList, (o1, o2) -> {
                if (o1.isDirectory() && o2.isFile())
                    return -1;
                if (o1.isFile() && o2.isDirectory())
                    return 1;
                if (o1.getName().length() != o2.getName().length())
                    return o1.getName().length() - o2.getName().length();
                return o1.getName().compareTo(o2.getName());
            });
            return fileList;
        }
        return new ArrayList<>();
    }



    /**
     *  获取可写的 Filename
     * @param mContext
     * @return
     */
    private static File getNewFile(Context mContext){
        List<File> downLoadItemData = orderByItemDataFile(mContext, Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS));
        if(downLoadItemData.size() <= 0) return null;
    
        // The last entry is the highest-numbered prefixed file.
        File file = downLoadItemData.get(downLoadItemData.size() - 1);
        // When that file isn't writable, the next free number is created and the old text is
        // copied as is. It stays encrypted, with its line breaks removed.
        if(!file.canWrite()){
            try {
                File newFile = createItemDataFile(mContext);
                FileReader localFileReader = new FileReader(file);
                BufferedReader localBufferedReader = new BufferedReader(
                        localFileReader);
                String readSrt = "";
                String line;
                while ((line = localBufferedReader.readLine()) != null) {
                    readSrt += line;
                }
                localBufferedReader.close();

                FileWriter writer = new FileWriter(newFile);
                try {
                    writer.write(readSrt);
                    writer.flush();
                } finally {
                    writer.close();
                }
                return newFile;
            } catch (Exception e) {
                // On failure the error is printed, and the unwritable original file is returned
                // below.
                e.printStackTrace();
            }
        }else{
            return file;
        }

        return file;
    }



    /**
     * Both strings are 16 characters, giving a 16-byte AES key and IV. They are fixed, so every
     * file uses the same key and IV.
     */
    private static final String sKey = "modomodo12345678";
    private static final String ivParameter = "1234567890123456";
    /**
     * The key bytes use the platform default charset and the plaintext uses UTF-8. Base64.DEFAULT
     * output includes line breaks, which readers remove by joining lines.
     */
    private static String encrypt(String encryptStr) throws Exception {
        String encodeKey = sKey;
        String encodeIv = ivParameter;
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        byte[] raw = encodeKey.getBytes();
        SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
        IvParameterSpec iv = new IvParameterSpec(encodeIv.getBytes());
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, iv);
        byte[] encrypted = cipher.doFinal(encryptStr.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.DEFAULT);
    }
    /**
     * Any failure, such as bad Base64 or bad padding, returns "" instead of throwing, and callers
     * treat that as an empty store.
     */
    private static String decrypt(String dncryptStr) {
        try {
            String decodeKey = sKey;
            String decodeIv = ivParameter;
            byte[] raw = decodeKey.getBytes("UTF-8");
            SecretKeySpec secretKeySpec = new SecretKeySpec(raw, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(decodeIv.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec, iv);
            byte[] encrypted1 = Base64.decode(dncryptStr, Base64.DEFAULT);
            return new String(cipher.doFinal(encrypted1), "utf-8");
        }catch (Exception e){
            return  "";
        }
    }


    /**
     * 获取路径
     *
     * @throws Exception
     */
    public static File getAccountFile(Context mContext, String account) throws Exception {

        // Takes the files whose names contain the account, in name order, and uses the last. When
        // there are none, createUserDataFile supplies one. When the last one isn't writable, a new
        // file is made and the raw text copied. Unlike getNewFile, errors here propagate.
        List<File> downLoadUserData = orderByUserDataFile(getDownLoadDir(), account);
        Log.i(TAG, "fileList.size() ===>  " + downLoadUserData.size());

        if (downLoadUserData.size() <= 0) {
            return createUserDataFile(mContext, account);
        } else {
            File file = downLoadUserData.get(downLoadUserData.size() - 1);
            Log.i(TAG, "getAccountFile file  " + file.getAbsolutePath());
            boolean canWrite = file.canWrite();
            Log.i(TAG, "file canWrite ===>  " + canWrite);
            if(!canWrite){
                Log.i(TAG, "不能写入了");
                // 创建文件
                File newFile = createUserDataFile(mContext, account);
                FileReader localFileReader = new FileReader(file);
                BufferedReader localBufferedReader = new BufferedReader(
                        localFileReader);
                String readSrt = "";
                String line;
                while ((line = localBufferedReader.readLine()) != null) {
                    readSrt += line;
                }
                localBufferedReader.close();
                FileWriter writer = new FileWriter(newFile);
                try {
                    writer.write(readSrt);
                    writer.flush();
                } finally {
                    writer.close();
                }
                return newFile;
            }

            return file;
        }

    }

    /**
     * 用户文件排列
     *
     * @param directory 目录
     * @return
     */
    public static List<File> orderByUserDataFile(File directory, String account) {
        List<File> files = orderByFileName(directory);

        List<File> downLoadUserData = new ArrayList<>();
        for (File file : files) {
            // This is a substring match, so account "12" also selects files named "123…".
            if (file.getName().contains(account)) downLoadUserData.add(file);

        }
        return downLoadUserData;
    }

    /**
     * 下载路径
     *
     * @return
     */
    public static File getDownLoadDir() {
        return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
    }

    /**
     * 创建文件时实现数据复制 - 只有在新文件创建成功后才复制数据
     */
    private static File createUserDataFile(Context mContext, String account) throws Exception {
        boolean isCreate = false;
        boolean hasCreated = false; // 标记是否新建了文件
        File file = null;
        int version = 0;
        while (!isCreate) {
            file = new File(getDownLoadDir(), account + version + MODO_SAVE_FILE_TPYE);
            // 如果文件已存在且可读可写，直接使用
            if (file.exists() && file.canRead() && file.canWrite()) {
                break;
            }
            // 尝试创建文件
            isCreate = file.createNewFile();
            if (isCreate) {
                hasCreated = true;
            }
            version++;
        }
        // 新文件创建成功后，复制上一个版本文件的数据（version 已指向新文件的下一个版本）
        if (hasCreated && version > 0 && file != null) {
            try {
                File oldFile = new File(getDownLoadDir(), account + (version - 2) + MODO_SAVE_FILE_TPYE);
                if (oldFile.exists() && oldFile.canRead() && oldFile.length() > 0) {
                    Log.i(TAG, "发现旧文件，开始复制数据: " + oldFile.getAbsolutePath() + " -> " + file.getAbsolutePath());
                    // 读取旧文件内容
                    FileReader fileReader = new FileReader(oldFile);
                    BufferedReader bufferedReader = new BufferedReader(fileReader);
                    StringBuilder oldContent = new StringBuilder();
                    String line;
                    while ((line = bufferedReader.readLine()) != null) {
                        oldContent.append(line);
                    }
                    bufferedReader.close();
                    fileReader.close();
                    // 只有当旧文件有内容时才复制
                    if (oldContent.length() > 0) {
                        // 向新文件写入数据
                        FileWriter writer = new FileWriter(file);
                        writer.write(oldContent.toString());
                        writer.flush();
                        writer.close();
                        Log.i(TAG, "成功从旧文件复制数据到新文件");
                        return file;
                    }
                    return file;
                }
                Log.i(TAG, "旧文件不存在或不可读，跳过数据复制");
                return file;
            } catch (Exception e) {
                Log.e(TAG, "从旧文件复制数据时出错: " + e.getMessage());
                e.printStackTrace();
                // 即使复制失败，也继续使用新文件
            }
        }
        return file;
    }


}
