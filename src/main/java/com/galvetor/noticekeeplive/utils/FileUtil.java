/*
 * Keeps one lazily created instance bound to the Context from its first request, and stores byte
 * arrays as named files in the app's private files directory. writeFileToStorage writes a file and
 * readBytesFromStorage reads it back by the same name. The two methods share only that Context, so
 * any call order works. Failures are printed rather than thrown: writes simply stop, and reads
 * return null.
 */
package com.galvetor.noticekeeplive.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileUtil {

    /**
     * Set on the first getInstance call and returned unchanged by every later call.
     */
    private static FileUtil instance;
    private Context context;

    private FileUtil(Context context) {
        this.context = context;
    }

    /**
     * Only the first caller's context is kept and later context arguments are ignored. The second
     * null check inside the lock stops two racing first calls from building two instances.
     */
    public static FileUtil getInstance(Context context){
        if (instance == null) {
            synchronized (FileUtil.class) {
                if (instance == null) {
                    instance = new FileUtil(context);
                }
            }
        }
        return instance;
    }

    /**
     * 把字节数据保存为文件
     * @param fileName 文件名，不能包含路径
     * @param data 字节数据
     */
    public void writeFileToStorage(String fileName, byte[] data){
        FileOutputStream fos = null;

        try{

            // The name resolves under getFilesDir(), and the stream opens in overwrite mode, so an
            // existing file with the same name is replaced, not appended to.
            File outputFile = new File(this.context.getFilesDir(), fileName);
            fos = new FileOutputStream(outputFile);
            fos.write(data, 0, data.length);

        } catch (Exception e){
            e.printStackTrace();
        } finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取文件的所有字节
     * @param fileName 文件名
     * @return 所有字节数据的字节数组，异常时返回null
     */
    public byte[] readBytesFromStorage(String fileName){

        byte[] byteData = null;
        FileInputStream fis = null;
        ByteArrayOutputStream bos = null;

        try{
            // openFileInput reads from the same private directory that writeFileToStorage writes
            // into. A missing file throws here, and the catch below turns that into a null result.
            fis = this.context.openFileInput(fileName);
            bos = new ByteArrayOutputStream();
            // Reads in 4096-byte chunks until read returns -1. A 10000-byte file, for example,
            // arrives as 4096, 4096 and 1808 bytes.
            byte[] bytes = new byte[4096];
            int size = -1;
            while((size = fis.read(bytes)) != -1){
                bos.write(bytes, 0, size);
            }
            // An existing empty file gives a zero-length array, not null, so null means only that
            // the read failed.
            byteData = bos.toByteArray();

        } catch (Exception e){
            // 读取失败时返回null
            byteData = null;
        } finally {
            // Close errors are printed and do not change the byte array already built.
            try {
                if(fis != null){
                    fis.close();
                }
                if(bos != null){
                    bos.close();
                }
            } catch (Exception e){
                e.printStackTrace();
            }

        }

        return byteData;
    }

}
