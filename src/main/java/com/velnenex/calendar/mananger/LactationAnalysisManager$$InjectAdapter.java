/*
 * Creates LactationAnalysisManager instances for the Dagger 1 object graph. attach resolves the
 * needed bindings, and createInstance calls the constructor with the resolved Context and then
 * injects the superclass members. Both get and injectMembers go through these steps.
 */
package com.velnenex.calendar.mananger;

import android.content.Context;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class LactationAnalysisManager$$InjectAdapter extends Binding implements MembersInjector, Provider {
  private Binding<Context> contextBinding;

  private Binding<CalendarBaseManager> baseManagerBinding;

  @Override
  public Object get() {
    return createInstance();
  }

  @Override
  public void injectMembers(Object o) {
    injectFields((LactationAnalysisManager) o);
  }

  public LactationAnalysisManager$$InjectAdapter() {
    // Registers the provider key and the members key for the class; the false flag means it is not
    // a singleton, so each get builds a new instance.
    super("com.velnenex.calendar.mananger.LactationAnalysisManager", "members/com.velnenex.calendar.mananger.LactationAnalysisManager", false, LactationAnalysisManager.class);
  }

  @Override
  public void attach(Linker linker) {
    contextBinding = (Binding<Context>) linker.requestBinding("android.content.Context", LactationAnalysisManager.class, getClass().getClassLoader());
    // This is a members-only binding, so it injects CalendarBaseManager's fields into an object
    // this adapter has already constructed.
    baseManagerBinding = (Binding<CalendarBaseManager>) linker.requestBinding("members/com.velnenex.calendar.mananger.CalendarBaseManager", LactationAnalysisManager.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set getBindings, Set injectMembersBindings) {
    getBindings.add(contextBinding);
    injectMembersBindings.add(baseManagerBinding);
  }

  public LactationAnalysisManager createInstance() {
    // attach must run first, because both bindings stay null until then.
    LactationAnalysisManager result = new LactationAnalysisManager(contextBinding.get());
    injectFields(result);
    return result;
  }

  public void injectFields(LactationAnalysisManager object) {
    baseManagerBinding.injectMembers(object);
  }

}
