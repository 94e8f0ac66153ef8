package com.velnenex.framework.storage;

import android.content.Context;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Objects and strings kept as files under filesDir/object_store, one file per key.
 */
public class ObjectStore {

    private static final String DIR = "object_store";

    private static File file(Context context, String key) {
        File dir = new File(context.getFilesDir(), DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return new File(dir, Integer.toHexString(key.hashCode()) + "_" + key.replaceAll("[^A-Za-z0-9_.-]", "_"));
    }

    public static boolean saveObject(Context context, Serializable object, String key) {
        try {
            if (object instanceof String) {
                // text stays text, so read() gives it back
                write(file(context, key), ((String) object).getBytes("UTF-8"));
                return true;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            out.close();
            write(file(context, key), bytes.toByteArray());
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static Object loadObject(Context context, String key) {
        File file = file(context, key);
        if (!file.exists()) {
            return null;
        }
        try {
            byte[] data = readBytes(file);
            if (!isSerialized(data)) {
                return new String(data, "UTF-8");
            }
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Java serialization streams start with 0xACED. */
    private static boolean isSerialized(byte[] data) {
        return data.length >= 2 && (data[0] & 0xff) == 0xAC && (data[1] & 0xff) == 0xED;
    }

    /** A saved list whose items are of the given class; an empty list when none is saved. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> loadList(Context context, String key, Class<T> clazz) {
        List<T> result = new ArrayList<T>();
        Object object = loadObject(context, key);
        if (object instanceof List) {
            for (Object item : (List<Object>) object) {
                if (clazz.isInstance(item)) {
                    result.add((T) item);
                }
            }
        }
        return result;
    }

    /** Saves a string (or an object as JSON) under the key. */
    public static void save(Context context, String key, Object value) {
        try {
            String text = value instanceof String ? (String) value : JSON.toJSONString(value);
            write(file(context, key), text.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** The string saved under the key (an object saved with saveObject as JSON), or null. */
    public static String read(Context context, String key) {
        Object object = loadObject(context, key);
        if (object == null || object instanceof String) {
            return (String) object;
        }
        return JSON.toJSONString(object);
    }

    public static void delete(Context context, String key) {
        file(context, key).delete();
    }

    private static void write(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    private static byte[] readBytes(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int count;
            while ((count = in.read(buf)) > 0) {
                out.write(buf, 0, count);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
