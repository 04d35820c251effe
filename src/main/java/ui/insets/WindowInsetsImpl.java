/*
 * Gives the default answers for a WindowInsetsCompat: not consumed, not round, no insets, no
 * display cutout, setters that store nothing, and consume methods that return the owning compat
 * unchanged. The insets field is that owner, so consume calls chain through its impl. CONSUMED is
 * built once at class load from the builder for the running SDK.
 */
package ui.insets;

import android.os.Build;
import android.view.View;

import graphics.Insets;

import java.util.Objects;

public class WindowInsetsImpl{
    public static final WindowInsetsCompat CONSUMED;
    public final WindowInsetsCompat insets;

    static {
        // Fully consumed insets, built with the builder for this platform version
        int sdk = Build.VERSION.SDK_INT;
        // Each consume step returns a WindowInsetsCompat whose impl performs the next step, in the
        // order system window, stable, cutout.
        CONSUMED = (sdk >= 30 ? new Impl30() : sdk >= 29 ? new Impl29() : new ImplBase())
                .build()
                .impl
                .consumeSystemWindowInsets()
                .impl
                .consumeStableInsets()
                .impl
                .consumeDisplayCutout()
                ;
    }

    public WindowInsetsImpl(WindowInsetsCompat insets) {
        this.insets = insets;
    }



    public boolean isConsumed() {
        return false;
    }

    public boolean isRound() {
        return false;
    }

    public WindowInsetsCompat consumeSystemWindowInsets() {
        return insets;
    }

    public WindowInsetsCompat consumeStableInsets() {
        return insets;
    }

    public WindowInsetsCompat consumeDisplayCutout() {
        return insets;
    }

    public void onRootView(View rootView) {
    }


    public Insets getInsets(int typeMask) {
        return Insets.NONE;
    }

    public Insets getSystemWindowInsets() {
        return Insets.NONE;
    }

    public Insets getStableInsets() {
        return Insets.NONE;
    }

    /**
     * Tappable and both gesture kinds fall back to getSystemWindowInsets, so overriding that one
     * method changes all three.
     */
    public Insets getTappableElementInsets() {
        return getSystemWindowInsets();
    }

    public Insets getSystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public Insets getMandatorySystemGestureInsets() {
        return getSystemWindowInsets();
    }

    public DisplayCutoutCompat getDisplayCutout() {
        return null;
    }

    public void setInsets(@SuppressWarnings("unused") Insets[] typeInsetsMap) {
    }

    public void setStableInsets(@SuppressWarnings("unused") Insets stableInsets) {
    }


    public void setRootWindowInsets(@SuppressWarnings("unused") WindowInsetsCompat rootWindowInsets) {
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WindowInsetsImpl)) return false;
        WindowInsetsImpl that = (WindowInsetsImpl) o;
        // Equality is by value over these five results, not by class, so impls of different types
        // with equal values compare equal.
        return isConsumed() == that.isConsumed()
                && isRound() == that.isRound()
                && Objects.equals(getSystemWindowInsets(), that.getSystemWindowInsets())
                && Objects.equals(getStableInsets(), that.getStableInsets())
                && Objects.equals(getDisplayCutout(), that.getDisplayCutout());
    }

    @Override
    public int hashCode() {
        // Hashes the same five values that equals compares, so equal impls hash alike.
        return Objects.hash(isConsumed(), isRound(), getSystemWindowInsets(), getStableInsets(),
                getDisplayCutout());
    }

}
