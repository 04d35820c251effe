/*
 * Assembles the object graph for the settings code. buildComponent first requires a context, then
 * creates one PurchaseCallbackHolder over it and threads that holder, through Factory, f_2 and
 * Combiner instances, into the providers it stores on a new Registry. Several providers are
 * wrapped with DoubleCheck.provider. The same serviceProvider instance is handed to many
 * consumers, so they all share it. Each call builds a fresh Registry with fresh instances.
 */
package app.settings;

import android.content.Context;

import androidx.activity.f_2;

import app.billing.PurchaseCallbackHolder;

import components.Combiner;
import components.Guard;

import wiring.Bindings;

import runtime.DefaultFactory;
import runtime.Registry;

import di.DoubleCheck;

import updates.Updater;

import modules.ServiceModule;

import factories.Factory;

import providers.Provider;

@SuppressWarnings({"unchecked"})
public final class AppComponent {
    // Must be assigned before buildComponent runs; AppComponentHolder puts the application context
    // here.
    public Context context;

    public Registry buildComponent() {
        if (context == null) {
            throw new IllegalStateException(Context.class.getCanonicalName() + " must be set");
        }
        // Order matters: callbackHolder comes first because menuProvider, both Factory instances
        // and the Combiner take it, and serviceProvider must exist before the Combiner,
        // ServiceModule, Bindings and Updater that receive it.
        Registry registrar = new Registry();
        registrar.contextProvider = DoubleCheck.provider(DefaultFactory.INSTANCE);
        registrar.callbackHolder = new PurchaseCallbackHolder(9, context);
        registrar.menuProvider = DoubleCheck.provider(new f_2(registrar.callbackHolder,
                        new PurchaseCallbackHolder(8, registrar.callbackHolder),
                        13, false));


        registrar.factory = new Factory(registrar.callbackHolder, 1);
        Provider cachedFactory = DoubleCheck.provider(new Factory(registrar.callbackHolder, 0));
        registrar.serviceProvider =
                DoubleCheck.provider(
                        new f_2(
                                registrar.factory,
                                cachedFactory,
                                14, false));
        Combiner combiner = new Combiner(registrar.callbackHolder, registrar.serviceProvider, new Guard(), 8);
        ServiceModule serviceModule =
                new ServiceModule(
                        registrar.contextProvider,
                        registrar.menuProvider,
                        combiner,
                        registrar.serviceProvider,
                        registrar.serviceProvider);
        // Bindings repeats the registry's members; storeProvider and syncProvider both receive the
        // same serviceProvider.
        Bindings bindings = new Bindings();
        bindings.callbackHolder = registrar.callbackHolder;
        bindings.menuProvider = registrar.menuProvider;
        bindings.serviceProvider = registrar.serviceProvider;
        bindings.combiner = combiner;
        bindings.contextProvider = registrar.contextProvider;
        bindings.storeProvider = registrar.serviceProvider;
        bindings.syncProvider = registrar.serviceProvider;
        Updater updater =
                new Updater(
                        registrar.contextProvider,
                        registrar.serviceProvider,
                        combiner,
                        registrar.serviceProvider);
        // Built last because it combines serviceModule, bindings and updater, which hold every
        // provider created above.
        registrar.componentProvider =
                DoubleCheck.provider(new Combiner(serviceModule, bindings, updater, 6));
        return registrar;
    }
}
