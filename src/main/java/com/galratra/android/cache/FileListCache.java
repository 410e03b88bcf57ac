/*
 * Keeps one list of items in memory and as a serialized file in the app cache directory, with the
 * file named by the subclass from sn and room id and item equality also defined by the subclass.
 * Saving replaces the in-memory list and rewrites the file only when the contents changed. Loading
 * returns the in-memory list when it is non-empty and otherwise reads the file. The in-memory list
 * is a single field and is not keyed by sn or room id.
 */
package com.galratra.android.cache;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class FileListCache<T> {

    private List<T> mCacheList;

    /**
     * 对比两个对象是否相同
     */
    public abstract boolean isSame(T object1, T object2);

    /**
     * 生成cacheFile的名字
     */
    public abstract String getFileName(String sn, long room_id);

    public void save2CacheFile(Context context, String sn, long room_id, List<T> listData) {
        if (context == null || listData == null) {
            return;
        }

        String room_file_name = getFileName(sn, room_id);

        // A first save, or one made while the cache is empty, always writes the file; later saves
        // return early when isSameList sees no change.
        if ((mCacheList == null) || mCacheList.isEmpty()) {
            mCacheList = new ArrayList<>();
            mCacheList.addAll(listData);
        } else {
            if (isSameList(mCacheList, listData)) {
                return;
            }
            mCacheList.clear();
            mCacheList.addAll(listData);
        }

        File cacheFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + room_file_name);
        try {
            // writeObject throws NotSerializableException, which is an IOException caught below,
            // if any element isn't Serializable.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(cacheFile));
            if (out != null) {
                out.writeObject(listData);
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public List<T> loadFromCacheFile(Context context, String sn, long room_id) {
        if (context == null) {
            return new ArrayList<>();
        }

        if ((mCacheList != null) && !mCacheList.isEmpty()) {
            return mCacheList;
        }

        String file_name = getFileName(sn, room_id);

        File cacheFile = new File(context.getCacheDir().getAbsolutePath() + File.separator + file_name);

        //判断文件是否存在
        if (cacheFile != null && cacheFile.exists()) {
            try {
                //创建文件输入流
                ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile));
                if (in != null) {
                    //如果存在则从文件中把数据读出来
                    try {
                        // A successful read becomes the in-memory list; a missing or unreadable
                        // file yields a new empty list and leaves the field unchanged.
                        mCacheList = (List<T>) in.readObject();
                        return mCacheList;
                    } catch (ClassNotFoundException e) {
                        e.printStackTrace();
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return new ArrayList<>();
    }


    /**
     * Compares by position: [a, b] and [b, a] differ unless isSame matches a with b.
     */
    public boolean isSameList(List<T> list1, List<T> list2) {
        if (list1.size() == list2.size()) {
            for (int i = 0; i < list1.size(); i++) {
                if (!isSame(list1.get(i), list2.get(i))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

}
