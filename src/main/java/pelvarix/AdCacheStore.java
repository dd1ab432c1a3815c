/*
 * Declares the disk store of one splash ad's data, where exists() and delete() only forward to
 * exists2() and delete2().
 */
package pelvarix;

import com.evrerio.pojo.SplashAdData;

/**
 * Disk store of one splash ad's data.
 */
public interface AdCacheStore {
    void setTag(String tag);

    boolean exists2();

    boolean delete2();

    SplashAdData load();

    void save(SplashAdData data);

    default boolean exists() {
        return exists2();
    }

    default boolean delete() {
        return delete2();
    }
}
