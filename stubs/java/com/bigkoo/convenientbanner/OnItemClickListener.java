// Stand-in for ConvenientBanner's OnItemClickListener: told the position of the banner page that was tapped.
package com.bigkoo.convenientbanner;

public interface OnItemClickListener {
    void onItemClick(int position);
}
