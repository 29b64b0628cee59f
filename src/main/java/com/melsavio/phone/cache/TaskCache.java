/*
 * Holds one process-wide, insertion-ordered map from string keys to CacheSizeTask objects, plus a
 * shared key string.
 */
package com.melsavio.phone.cache;

import com.melsavio.filemanager.tasks.CacheSizeTask;

import java.util.LinkedHashMap;

public class TaskCache {
    public static String TASK_KEY = "TASK:CACHE";
    public static LinkedHashMap<String,CacheSizeTask> tasks = new LinkedHashMap<>();
}
