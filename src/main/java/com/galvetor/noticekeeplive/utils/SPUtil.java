/*
 * Wraps the app's default SharedPreferences in a double-checked singleton. saveParam and getParam
 * choose a typed put or get from the runtime class of the value or default. Any other Serializable
 * value is stored as a Base64 string of its Java serialization, which getObject turns back into an
 * object. The many named setters and getters each use one fixed or caller-supplied key, write
 * synchronously with commit, and read with a fixed default. saveParam and remove share one cached
 * editor, are synchronized on the instance, and persist asynchronously with apply.
 */
package com.galvetor.noticekeeplive.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class SPUtil {
    private SharedPreferences preferences;
    /**
     * Created on first use by saveParam or remove and then reused. The named setters bypass it and
     * open their own editor each time.
     */
    private SharedPreferences.Editor editor = null;

    private SPUtil(Context context) {
        // Because the application context is used, whatever Context the first caller passes
        // resolves to the same default preferences file.
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }


    /**
     * 单例
     */
    public static volatile SPUtil preferencesUtil = null;

    /**
     * Only the first call's context is used, and later arguments have no effect.
     */
    public static SPUtil getInstance(Context context) {
        if (preferencesUtil == null) {
            synchronized (SPUtil.class) {
                if (preferencesUtil == null) {
                    preferencesUtil = new SPUtil(context);
                }
            }
        }
        return preferencesUtil;
    }


    /**
     * 存值
     *
     * @param key
     * @param object
     */
    public synchronized void saveParam(String key, Object object) {
        if (editor == null) {
            editor = preferences.edit();
        }

        // The simple class name picks the typed put. For example, Integer 5 goes to putInt, while
        // a Double 1.5 is not listed and falls to serialization below. A null object throws
        // NullPointerException here.
        String type = object.getClass().getSimpleName();
        switch (type) {
            case "String":
                editor.putString(key, (String) object);
                break;
            case "Integer":
                editor.putInt(key, (Integer) object);
                break;
            case "Boolean":
                editor.putBoolean(key, (Boolean) object);
                break;
            case "Float":
                editor.putFloat(key, (Float) object);
                break;
            case "Long":
                editor.putLong(key, (Long) object);
                break;

            default:
                // Serialized values are saved as ordinary string entries, so they share the key
                // space with plain strings. Only getObject, through getParam with a null or
                // unlisted default, reads them back as objects.
                if (object instanceof Serializable) {
                    // 创建字节输出流对象
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {
                        // 创建对象输出流对象,将baos流包装成oos流
                        ObjectOutputStream oos = new ObjectOutputStream(baos);
                        // 将需要写入的对象序列化到流中
                        oos.writeObject(object);
                        // 将baos转换成Base64字符串
                        String productBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
                        // 将字符串存在本地
                        editor.putString(key, productBase64);

                        Log.d(this.getClass().getSimpleName(),"save object success");
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.e(this.getClass().getSimpleName(),"save object error");
                    }
                } else {
                    throw new IllegalArgumentException(
                            object.getClass().getName() + " 必须实现Serializable接口!");

                }
                break;
        }
        // apply updates the in-memory map at once and writes to disk in the background, unlike the
        // commit used by the named setters.
        editor.apply();
    }

    /**
     * 移除本地存储的值
     *
     * @param key
     */
    public synchronized void remove(String key) {
        if (editor == null) {
            editor = preferences.edit();
        }
        editor.remove(key);
        editor.apply();
    }

    /**
     * 查询值
     *
     * @param key
     * @param defaultObject
     * @return
     */
    public Object getParam(String key, Object defaultObject) {
        Object object;
        // A null default sends every lookup to getObject, which yields null when the key is
        // absent.
        if (defaultObject == null) {
            object = getObject(key);
        } else {
            // The default's class selects the getter and is returned when the key is missing. For
            // example, getParam("isFirst", true) calls getBoolean with default true. The stored
            // value must have the same type as the default, or the preferences getter throws.
            String type = defaultObject.getClass().getSimpleName();
            switch (type) {
                case "String":
                    object = preferences.getString(key, (String) defaultObject);
                    break;
                case "Integer":
                    object = preferences.getInt(key, (Integer) defaultObject);
                    break;
                case "Boolean":
                    object = preferences.getBoolean(key, (Boolean) defaultObject);
                    break;
                case "Float":
                    object = preferences.getFloat(key, (Float) defaultObject);
                    break;
                case "Long":
                    object = preferences.getLong(key, (Long) defaultObject);
                    break;

                // For any other default type, the default only selects deserialization and is
                // never returned; an absent or unreadable key gives null.
                default:
                    object = getObject(key);
                    break;
            }
        }

        return object;
    }

    public void setAccoutCurrent(String current, boolean flag) {
        // The caller's string is the key itself, and it reads back as false when unset.
        preferences.edit().putBoolean(current, flag).commit();
    }
    public boolean getAccoutCurrent(String current) {
        return preferences.getBoolean(current, false);
    }

    /**
     * 当前的听单刷新
     */
    public void setCurrentRun(boolean currentRun) {
        preferences.edit().putBoolean("isRUN", currentRun).commit();
    }

    public boolean getCurrentRun() {
        // Defaults to true, so an unset flag reads as running.
        return preferences.getBoolean("isRUN", true);
    }
    /**
     * 当前的所有服务
     */
    public void setCloseAllRun(boolean currentRun) {
        preferences.edit().putBoolean("CloseAllService", currentRun).commit();
    }

    public boolean getCloseAllRun() {
        return preferences.getBoolean("CloseAllService", false);
    }
    /**
     * 当前的scheme服务
     */
    public void setUrlSchema(String currentRun) {
        preferences.edit().putString("urlSchema", currentRun).commit();
    }

    public String getUrlSchema() {
        return preferences.getString("urlSchema", "");
    }

    /*
    * userId*/
    public void setUserId(String userid) {
        preferences.edit().putString("myUserId", userid).commit();
    }
    public void setNotifyId(String userid) {
        // Stores true under the user id string itself. That key space is shared with
        // setAccoutCurrent, setIsStart and setIsStop, so equal strings overwrite one another.
        preferences.edit().putBoolean(userid, true).commit();
    }
    public boolean getNotifyId(String userid) {
        return preferences.getBoolean(userid, false);
    }
    public String getUserId() {
        return preferences.getString("myUserId", "");
    }

    /*
      * URL*/
    public void setUrl(String url, String serviceUrl) {
        // The first argument is the key and the second the stored value, read back through getUrl.
        preferences.edit().putString(url, serviceUrl).commit();
    }

    /*
    * 密钥*/
    public void setSercetKey(String url) {
        preferences.edit().putString("sercetKey", url).commit();
    }

    public String getSercetKey() {
        return preferences.getString("sercetKey", "");
    }

    /*
   * 网络链接*/
    public void setNet(boolean istrue) {
        // Persisted under the key "close" and defaults to false.
        preferences.edit().putBoolean("close", istrue).commit();
    }

    public boolean getNet() {
        return preferences.getBoolean("close", false);
    }

    public String getUrl(String url) {
        return preferences.getString(url, "");
    }

    /*
    * 时间
    * */
    public void setTime(String url, int serviceUrl) {
        preferences.edit().putInt(url, serviceUrl).commit();

    }

    public int getTime(String url) {
        // Returns 5 for any key never set by setTime.
        return preferences.getInt(url, 5);
    }


    /*
    * 是否第一次进入
    * */
    public boolean isFirst() {
	    // getParam returns a Boolean here because the default is Boolean, so the cast is valid and
	    // yields true until setFirst(false) is saved.
	    return (Boolean) getParam("isFirst", true);
    }

    public void setFirst(Boolean first) {
	    // Goes through saveParam, so the Boolean is stored with putBoolean and written with apply
	    // rather than commit.
	    saveParam("isFirst", first);
    }

    /*
    * 是否登入*/
    public boolean isLogin() {
	    // False until setLogin(true) has stored the flag.
	    return (Boolean) getParam("isLogin", false);
    }

    /**
     * 获取LbsTrace所需的基础信息---定位状态
     */
    public void setLocationStates(boolean isTrue) {
        // The key is the exact mixed-case string "lOCATION", and getLocationStates must read the
        // same spelling.
        preferences.edit().putBoolean("lOCATION", isTrue).commit();
    }

    public boolean getLocationStates() {
        return preferences.getBoolean("lOCATION", false);
    }

    /**
     * 获取LbsTrace所需的基础信息---appid
     */
    public void setAppid(String appid) {
        preferences.edit().putString("appId", appid).commit();
    }

    public String getAppid() {
        return preferences.getString("appId", "");
    }

    /**
     * 获取LbsTrace所需的基础信息appSecurity
     */
    public void setappSecurity(String appSecurity) {
        preferences.edit().putString("appSecurity", appSecurity).commit();
    }

    public String getappSecurity() {
        return preferences.getString("appSecurity", "");
    }

    /**
     * 获取LbsTrace所需的基础信息enterpriseSenderCode
     */
    public void setenterpriseSenderCode(String enterpriseSenderCode) {
        preferences.edit().putString("enterpriseSenderCode", enterpriseSenderCode).commit();
    }

    public String getenterpriseSenderCode() {
        return preferences.getString("enterpriseSenderCode", "");
    }

    /**
     * 获取LbsTrace所需的基础信息environment
     */
    public void setenvironment(String environment) {
        preferences.edit().putString("environment", environment).commit();
    }

    public String getenvironment() {
        return preferences.getString("environment", "");
    }


    /**
     * 获取当前保活的标题
     */
    public void setKeepTitle(String keepTitle) {
        preferences.edit().putString("KEEPTITLE", keepTitle).commit();
    }

    public String getKeepTitle() {
        return preferences.getString("KEEPTITLE", "");
    }


    /**
     * 获取当前保活的内容
     */
    public void setKeepContent(String keepContent) {
        preferences.edit().putString("KEEPCONTENT", keepContent).commit();
    }

    public String getKeepContent() {
        return preferences.getString("KEEPCONTENT", "");
    }

    /**
     * 开始时间
     *
     * @param start
     */
    public void setstart(String start) {
        preferences.edit().putString("STARTDATE", start).commit();
    }

    public String getstart() {
        return preferences.getString("STARTDATE", "");
    }

    /**
     * 结束时间
     *
     * @param start
     */
    public void setEnd(String start) {
        preferences.edit().putString("ENDDATE", start).commit();
    }

    public String getEnd() {
        return preferences.getString("ENDDATE", "");
    }

    /**
     * start
     */
    public void setIsStart(String time, boolean start) {
        // setIsStart and setIsStop both write a boolean under the caller's key, so the same key
        // given to both reads back whichever was written last.
        preferences.edit().putBoolean(time, start).commit();
    }

    public boolean getIsStart(String time) {
        return preferences.getBoolean(time, false);
    }

    /**
     * stopLbsTrace
     */
    public void setIsStop(String time, boolean start) {
        preferences.edit().putBoolean(time, start).commit();
    }

    public boolean getIsStop(String time) {
        return preferences.getBoolean(time, false);
    }

    /*
    * 设置是否登入
    * */
    public void setLogin(Boolean login) {
	    saveParam("isLogin", login);
    }


    public Object getObject(String key) {
        // A missing key gives "", which decodes to an empty array. The ObjectInputStream
        // constructor then fails on the empty stream, and null is returned.
        String productBase64 = preferences.getString(key, "");
        // base64转byte[]数组
        byte[] base64 = Base64.decode(productBase64.getBytes(), Base64.DEFAULT);
        // 创建字节输入流对象
        ByteArrayInputStream bais = new ByteArrayInputStream(base64);
        Object object;
        // Any failure while reading the stream, such as corrupt bytes or an unknown class, is
        // logged and turned into null, never thrown.
        try {
            // 创建对象输入流对象,通过bais流形成ois对象
            ObjectInputStream bis = new ObjectInputStream(bais);
            // 读取对象流中下一个值作为对象
            object = bis.readObject();

            Log.d(this.getClass().getSimpleName(),"Get object success");
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(),"Get object is error");
            return null;
        }
        return object;
    }
}
