/*
 * Binder subclass adding no fields or methods beyond Binder itself.
 */
package app.ui;

import android.os.Binder;

public final class ServiceBinder extends Binder {}
