/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: marks a
 * method as an observer method.
 */
package cn.wandersnail.commons.observer;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Observe {
}
