/*
 * Dagger binding for TraceDataControl. attach resolves a Lazy<TraceDataManager> binding,
 * getDependencies reports it as a members-injection dependency, and createInstance builds with the
 * no-arg constructor before assigning managerLazy from it.
 */
package com.velnenex.calendar.db.trace;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding representing injectable members of
 * {@link com.velnenex.calendar.db.trace.TraceDataControl}. This class is
 * usually instantiated by Dagger; do not instantiate it yourself.
 */
public final class TraceDataControl$$InjectAdapter extends Binding<TraceDataControl>
        implements MembersInjector<TraceDataControl>, Provider<TraceDataControl> {
    private Binding<Lazy<TraceDataManager>> managerLazyBinding;

    @Override
    public TraceDataControl get() {
        return createInstance();
    }

    @Override
    public void injectMembers(TraceDataControl object) {
        injectFields(object);
    }

    public TraceDataControl$$InjectAdapter() {
        // The false argument marks the binding as not singleton, so each get() builds a new
        // instance, separate from TraceDataControl.getInstance().
        super("com.velnenex.calendar.db.trace.TraceDataControl", "members/com.velnenex.calendar.db.trace.TraceDataControl", false, TraceDataControl.class);
    }

    @Override
    public void attach(Linker linker) {
        managerLazyBinding = (Binding<Lazy<TraceDataManager>>) linker.requestBinding("dagger.Lazy<com.velnenex.calendar.db.trace.TraceDataManager>", TraceDataControl.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        injectMembersBindings.add(managerLazyBinding);
    }

    public TraceDataControl createInstance() {
        // The constructor already runs AppInjector.inject and loadDateValues; managerLazy is then
        // assigned again here.
        TraceDataControl result = new TraceDataControl();
        injectFields(result);
        return result;
    }

    public void injectFields(TraceDataControl object) {
        // attach must have run first, or the binding field is still null.
        object.managerLazy = managerLazyBinding.get();
    }
}
