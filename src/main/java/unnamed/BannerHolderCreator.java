/*
 * Called once per page, so no two pages share a holder.
 */
package unnamed;

/**
 * Makes a new BannerHolder for each page of an MZBannerView.
 */
public interface BannerHolderCreator<VH extends BannerHolder> {
    VH createViewHolder();
}
