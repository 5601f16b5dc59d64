/*
 * Writes byte content to a file under an external storage root, which is found once and cached in
 * a static field. The root comes from the output of the "mount" command, taking the path column of
 * the last line with fat or fuse that has none of the skipped words. If that gives an empty
 * string, it falls back to the platform external storage directory. That path is rewritten from
 * the shell form to the storage form when it is not a readable directory. Saving returns without
 * writing when no root is found.
 */
package com.example.pcmcodedemo;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class AudioUtils {

    private static final String TAG = "Util";
    private static String sdpath = null;

    /*
        SD 卡绝对路径 filename保存SD卡中的文件名
        content二进制内容
        bapend--true以追加方式写入文件
     */
    public static void saveToSDCard(String filename, byte[] content, boolean bappend) throws Exception {
        // Resolution runs only while sdpath is null; a null or empty result returns without
        // writing anything.
        if (sdpath == null) {
            sdpath = getSDPath();
            if (sdpath == null || sdpath.isEmpty()) {
                return;
            }

            Log.e(TAG, "sdpath=" + sdpath);
        }

        File file = new File(sdpath, filename);//实例化文件对象
        OutputStream output = null; ;
        // True opens the file in append mode; false truncates any existing file before writing.
        if(bappend) {
            output = new FileOutputStream(file, true);
        }
        else
            output = new FileOutputStream(file);
        //实例化流对象

        output.write(content);//写入内容
        output.close();

    }

    public static String getSDPath(){
        String SDpath = null;
        // Only a MEDIA_MOUNTED state is searched; any other state returns null.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        if (sdCardExist){
            SDpath = getSDPath1();
            Log.e(TAG, "getSDPath1=" + SDpath);
            // getSDPath1 gives an empty string when no line matched, which triggers the fallback.
            if (SDpath.isEmpty()) {
                Log.e(TAG, "get sdcard path again");
                SDpath = getSDPath2();
            }

        } else {
            Log.e(TAG, "sdcard is not exist!");
        }

        return SDpath;
    }

    //获取SD卡绝对路径
    public static String getSDPath1(){
        String sd_default = null;
        try {
            // Reads the mount command's standard output line by line.
            java.lang.Process process = Runtime.getRuntime().exec("mount");  //命令
            InputStream is = process.getInputStream();
            InputStreamReader isr = new InputStreamReader(is);
            sd_default = new String();
            BufferedReader br = new BufferedReader(isr);
            String line;
            while ((line = br.readLine()) != null) {
                // These lines are skipped even when they also contain fat or fuse.
                if (line.contains("secure"))
                    continue;
                if (line.contains("asec"))
                    continue;
                if (line.contains("firmware"))
                    continue;

                // Later matches overwrite earlier ones, so the last qualifying line wins. For
                // "/dev/fuse /storage/sdcard1 fuse rw", split(" ") gives "/storage/sdcard1" as
                // column 1. Two spaces in a row would make column 1 empty.
                if (line.contains("fat")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        sd_default = columns[1];
                    }
                } else if (line.contains("fuse")) {
                    String columns[] = line.split(" ");
                    if (columns != null && columns.length > 1) {
                        sd_default = columns[1];
                    }
                }
            }
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return sd_default.trim();

    }

    //获取SD卡绝对路径
    public static String getSDPath2() {

        String sdcard_path = Environment.getExternalStorageDirectory().getPath();

        Log.e(TAG, "sdcard_path=" + sdcard_path);
        sdcard_path = checkAndReplaceEmulatedPath(sdcard_path);

        return sdcard_path;
    }

    // 路径不可读时，将 mnt/shell/emulated 替换为 storage/emulated
    public static String checkAndReplaceEmulatedPath(String strSrc) {
        File fcheck = new File(strSrc);
        if (!fcheck.isDirectory() || !fcheck.canRead()) {
            if (strSrc.contains("mnt/shell/emulated")) {
                strSrc = strSrc.replace("mnt/shell/emulated", "storage/emulated");
            }
        }

        // When the path is readable, or does not contain the shell segment, it is returned
        // unchanged.
        return strSrc;
    }


}
