/*
 * Wraps platform WindowInsets behind a WindowInsetsImpl picked by SDK level, so callers query one
 * type on every version. The constructor picks Impl30Insets, Impl29Insets, Impl28Insets or
 * ImplBaseInsets. toWindowInsetsCompat also gives the impl the root window insets and root view
 * once the view is laid out. Equality and hashing delegate to impl.
 */
package ui.insets;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

@SuppressWarnings("ALL")
public final class WindowInsetsCompat {

  public final WindowInsetsImpl impl;

  public static WindowInsetsCompat CONSUMED;

  static {
    // API 30 and up uses the Impl30Insets constant; older versions use WindowInsetsImpl's.
    if (Build.VERSION.SDK_INT >= 30) {
      CONSUMED = Impl30Insets.CONSUMED;
    } else {
      CONSUMED = WindowInsetsImpl.CONSUMED;
    }
  }


  /**
   * Gets a plain WindowInsetsImpl, for which toWindowInsets returns null.
   */
  public WindowInsetsCompat() {
    impl = new WindowInsetsImpl(this);
  }


  public WindowInsetsCompat(@NonNull WindowInsets insets) {
    if (Build.VERSION.SDK_INT >= 30) {
      impl = new Impl30Insets(this, insets);
    } else if (Build.VERSION.SDK_INT >= 29) {
      impl = new Impl29Insets(this, insets);
    } else if (Build.VERSION.SDK_INT >= 28) {
      impl = new Impl28Insets(this, insets);
    } else {
      impl = new ImplBaseInsets(this, insets);
    }
  }


  @NonNull
  public static WindowInsetsCompat toWindowInsetsCompat(@NonNull final WindowInsets insets,
                                                 @Nullable final View view) {
    WindowInsetsCompat insetsCompat = new WindowInsetsCompat(Objects.requireNonNull(insets));

    // A null view or one not yet laid out gets no root insets or root view.
    if (view != null && ViewFlags.isLaidOut(view)) {
      insetsCompat.impl.setRootWindowInsets(WindowInsetsHelper.fetch(view));
      insetsCompat.impl.onRootView(view.getRootView());
    }
    return insetsCompat;
  }


  @Nullable
  public WindowInsets toWindowInsets() {
    return impl instanceof InsetsHolder ? ((InsetsHolder) impl).platformInsets : null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof WindowInsetsCompat)) return false;
    WindowInsetsCompat that = (WindowInsetsCompat) o;
    return Objects.equals(impl, that.impl);
  }

  @Override
  public int hashCode() {
    return impl == null ? 0 : impl.hashCode();
  }
}
