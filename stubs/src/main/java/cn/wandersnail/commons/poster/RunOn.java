/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: names
 * the thread that an observer method is called on; read by the dispatchers at run time.
 */
package cn.wandersnail.commons.poster;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RunOn {
    ThreadMode value();
}
