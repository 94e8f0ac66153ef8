package com.velnenex.calendar.controller;

import com.velnenex.framework.ui.base.LgController;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for com.velnenex.calendar.controller.CalendarThreadController members.
 */
public final class CalendarThreadController$$InjectAdapter extends Binding<CalendarThreadController> implements MembersInjector<CalendarThreadController>, Provider<CalendarThreadController> {
  private Binding<LgController> lgControllerBinding;

  public CalendarThreadController$$InjectAdapter() {
    // Not a singleton (false), so every get() builds a fresh controller. The members/ key serves
    // injection into existing instances.
    super("com.velnenex.calendar.controller.CalendarThreadController", "members/com.velnenex.calendar.controller.CalendarThreadController", false, CalendarThreadController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Asks only for the LgController members binding. Arguments false/true allow a superclass
    // binding with no injectable fields of its own.
    lgControllerBinding = (Binding<LgController>) linker.requestBinding("members/com.velnenex.framework.ui.base.LgController", CalendarThreadController.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(lgControllerBinding);
  }

  /**
   * Returns an injected instance of com.velnenex.calendar.controller.CalendarThreadController.
   */
  @Override
  public CalendarThreadController get() {
    return createInstance();
  }

  /**
   * Creates an instance of com.velnenex.calendar.controller.CalendarThreadController
   * and injects its members.
   */
  public CalendarThreadController createInstance() {
    // Construct first, then inject. The object is not usable until injectFields returns.
    CalendarThreadController result = new CalendarThreadController();
    injectFields(result);
    return result;
  }

  /**
   * Injects the members of the given instance.
   */
  public void injectFields(CalendarThreadController object) {
    // The class declares no @Inject fields of its own, so all injection goes through the
    // LgController binding.
    lgControllerBinding.injectMembers(object);
  }

  /**
   * Invoked by Dagger to inject fields of an existing instance of
   * com.velnenex.calendar.controller.CalendarThreadController.
   */
  @Override
  public void injectMembers(CalendarThreadController object) {
    injectFields(object);
  }
}
