/*
 * Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which is not served: the mark
 * under the selected tab (implemented by Views laid over the titles).
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset);

    void onPageSelected(int position);

    /** The title views, laid out, in tab order. */
    void onPositionDataProvide(List<IPagerTitleView> titles);
}
