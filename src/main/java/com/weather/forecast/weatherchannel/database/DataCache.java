/*
 * Keeps objects in memory for the life of the process, in three separate maps: keyed by runtime
 * class, by int, or by string. push stores a value, get reads it, and pop reads it and removes it.
 * Each map is created on the first push of its kind, so calling get or pop on a kind never pushed
 * throws NullPointerException.
 */
package com.weather.forecast.weatherchannel.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {
    private Map<Class<?>, Object> dataMap;
    private Map<Integer, Object> intKeyMap;
    private Map<String, Object> stringKeyMap;
    private static DataCache instance;

    /**
     * The instance is created once, with the second null check made under a lock on the class.
     */
    public static DataCache getInstance() {
        if(instance == null){
            synchronized (DataCache.class){
                if (instance == null){
                    instance = new DataCache();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null until the first push with a string key.
     */
    public Map<String, Object> getStringKeyMap() {
        return stringKeyMap;
    }

    public <T> void push(T data) {
        if(dataMap == null){
            dataMap = new HashMap<>();
        }
        // The key is the runtime class. A value is found only under its exact class, and a second
        // push of the same class replaces the first.
        dataMap.put(data.getClass(), data);
    }

    public <T> T pop(Class clazz) {
        T t = (T)dataMap.get(clazz);
        dataMap.remove(clazz);
        return t;
    }

    public <T> T get(Class clazz) {
        return (T)dataMap.get(clazz);
    }


    public <T> void push(int key, T data) {
        if(intKeyMap == null){
            intKeyMap = new HashMap<>();
        }
        intKeyMap.put(key, data);
    }

    public <T> T pop(int key) {
        T t = (T)intKeyMap.get(key);
        intKeyMap.remove(key);
        return t;
    }

    public <T> T get(int key) {
        return (T)intKeyMap.get(key);
    }

    public <T> void push(String key, T data) {
        if(stringKeyMap == null){
            stringKeyMap = new HashMap<>();
        }
        stringKeyMap.put(key, data);
    }

    public <T> T pop(String key) {
        T t = (T)stringKeyMap.get(key);
        stringKeyMap.remove(key);
        return t;
    }

    public <T> T get(String key) {
        return (T)stringKeyMap.get(key);
    }
}
