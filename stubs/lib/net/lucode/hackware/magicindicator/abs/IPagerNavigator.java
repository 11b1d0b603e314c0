// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator, hackware1993/MagicIndicator):
// the navigator a MagicIndicator shows and hands the pager's callbacks to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();
}
