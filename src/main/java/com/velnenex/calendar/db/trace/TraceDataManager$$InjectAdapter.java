/*
 * Dagger binding for TraceDataManager. attach resolves a Context binding for the constructor and a
 * members binding for CalendarBaseManager, and createInstance builds with the context and then
 * applies the superclass injections.
 */
package com.velnenex.calendar.db.trace;

import android.content.Context;

import com.velnenex.calendar.mananger.CalendarBaseManager;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing injectable members of
 * {@link com.velnenex.calendar.db.trace.TraceDataManager}. This class is
 * usually instantiated by Dagger; do not instantiate it yourself.
 */
public final class TraceDataManager$$InjectAdapter extends Binding<TraceDataManager>
        implements MembersInjector<TraceDataManager>, Provider<TraceDataManager> {
    private Binding<Context> contextBinding;
    private Binding<CalendarBaseManager> managerBinding;

    @Override
    public TraceDataManager get() {
        return createInstance();
    }

    @Override
    public void injectMembers(TraceDataManager object) {
        injectFields(object);
    }

    public TraceDataManager$$InjectAdapter() {
        // true marks the binding as singleton, matching @Singleton on the class.
        super("com.velnenex.calendar.db.trace.TraceDataManager", "members/com.velnenex.calendar.db.trace.TraceDataManager", true, TraceDataManager.class);
    }

    @Override
    public void attach(Linker linker) {
        contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", TraceDataManager.class, getClass().getClassLoader());
        // Asks for the members binding of CalendarBaseManager rather than a provider, since only
        // inherited members are injected.
        managerBinding = (Binding<CalendarBaseManager>) linker.requestBinding("members/com.velnenex.calendar.mananger.CalendarBaseManager", TraceDataManager.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Context is needed to construct, so it goes in the get set; the superclass binding only
        // injects members.
        getBindings.add(contextBinding);
        injectMembersBindings.add(managerBinding);
    }

    public TraceDataManager createInstance() {
        TraceDataManager result = new TraceDataManager(contextBinding.get());
        injectFields(result);
        return result;
    }

    public void injectFields(TraceDataManager object) {
        // Delegates to the superclass binding, which attach must already have resolved.
        managerBinding.injectMembers(object);
    }
}
