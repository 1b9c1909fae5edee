// Stand-in for the youth banner 1.4 library (com.youth.banner), which no registry serves.
package com.youth.banner.listener;

/**
 * Called with the position of the clicked item in the banner's list.
 */
public interface OnBannerListener {
    void OnBannerClick(int position);
}
