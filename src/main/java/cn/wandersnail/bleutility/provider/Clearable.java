/*
 * Declares a single clear operation for implementing classes to provide.
 */
package cn.wandersnail.bleutility.provider;

public interface Clearable {
    void clear();
}
