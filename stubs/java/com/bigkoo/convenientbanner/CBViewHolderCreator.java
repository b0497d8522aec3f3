// Stand-in for ConvenientBanner's CBViewHolderCreator: makes one CBPageAdapter.Holder per banner page.
package com.bigkoo.convenientbanner;

public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
