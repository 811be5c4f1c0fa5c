/*
 * Stores and reads values in a private SharedPreferences file chosen by the name given to the
 * constructor. getValue reads the five supported wrapper types with fixed defaults. setObject and
 * getObject round-trip an object through Java serialization and Base64 text kept under one string
 * key. Every call reopens the preferences file from the stored context, so the context and name
 * must be set before any read or write.
 */
package com.ralnelor.cheche.android.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 这个工具类，我们无需保存数据时，只需要在不同的时机require，获取到context,name之后，在使用getValue的方法即可！
 */
public class SharedPreferencesUtils {
    /**
     * Used by every method to open the preferences; only the public getValue checks it for null
     * before use.
     */
    private Context context;
    private String  name;

    public SharedPreferencesUtils(Context context, String name) {
        this.context = context;
        this.name = name;
    }

    /**
     * Opens the file named by name in private mode and hands it to the type switch below; for
     * example, getValue("count", Integer.class) on an absent key returns 0.
     */
    public <T> T getValue(String key, Class<T> clazz) {
        if (context == null)
            throw new RuntimeException("请先调用带有context，name参数的构造！");
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return getValue(key, clazz, sp);
    }

    /**
     * Serializes object into an in-memory buffer, Base64-encodes the bytes and stores them as one
     * string under key with apply, which updates memory at once and writes to disk in the
     * background. An IOException while serializing is printed and nothing is stored.
     */
    public void setObject(String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out = null;
        try {
            out = new ObjectOutputStream(baos);
            out.writeObject(object);
            //将对象转换成字符串保存
            String objectVal = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, objectVal);
            editor.apply();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                if (baos != null){
                    baos.close();
                }
                if (out != null){
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the key is absent, or when reading fails and the exception is printed. The
     * cast to T is unchecked, so a stored object of another type shows up as a ClassCastException
     * where the caller uses the result.
     */
    public <T> T getObject(String key, Class<T> clazz) {
        T t = null;
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        if (sp.contains(key)) {

            String objectVal = sp.getString(key, null);
            byte[] buffer = Base64.decode(objectVal, Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(buffer);
            ObjectInputStream ois = null;
            try {
                ois = new ObjectInputStream(bais);
                t = (T) ois.readObject();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }finally {
                try {
                    if (bais != null){
                        bais.close();
                    }
                    if (ois != null){
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return t;
    }

    /**
     * Compares clazz exactly against five wrapper classes and reads with the matching typed
     * getter, defaulting to 0, "", false, 0L or 0f; any other class gives null. A key stored with
     * a different type makes the typed getter throw ClassCastException.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private <T> T getValue(String key, Class<T> clazz, SharedPreferences sp) {
        // 包装类型没有无参构造，直接比较类型
        if (clazz == Integer.class) {
            return (T) Integer.valueOf(sp.getInt(key, 0));
        } else if (clazz == String.class) {
            return (T) sp.getString(key, "");
        } else if (clazz == Boolean.class) {
            return (T) Boolean.valueOf(sp.getBoolean(key, false));
        } else if (clazz == Long.class) {
            return (T) Long.valueOf(sp.getLong(key, 0));
        } else if (clazz == Float.class) {
            return (T) Float.valueOf(sp.getFloat(key, 0f));
        }
        return null;
    }
}
