/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served: a tab
 * title (implemented by Views) told when its tab is selected, and giving the extent of its content.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected();

    void onDeselected();

    /** Left edge of the content, in the parent's coordinates. */
    int getContentLeft();

    /** Right edge of the content, in the parent's coordinates. */
    int getContentRight();
}
