package unnamed;

import com.google.android.material.tabs.TabLayout;

/**
 * Provides a tab of a {@link TabLayout} and the tab layout which the tab belongs to.
 */
public abstract class TabProvider {

  /**
   * Package-private, so only classes in this package can subclass.
   */
  TabProvider() {}

  /**
   * Returns the tab layout.
   */
  @androidx.annotation.NonNull
  public abstract TabLayout getTabLayout();

  /**
   * Returns the tab.
   */
  @androidx.annotation.NonNull
  public abstract TabLayout.Tab getTab();
}
