/*
 * Stand-in for the maker's commons library (cn.wandersnail.commons), which cannot be had: an item
 * that has a display text.
 */
package cn.wandersnail.commons.base.interfaces;

public interface IText {
    String getText();
}
