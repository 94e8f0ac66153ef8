package com.velnenex.calendar.controller;

import com.velnenex.calendar.mananger.ChouchouManager;
import com.velnenex.period.base.controller.SyController;

import dagger.Lazy;
import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binder for com.velnenex.calendar.controller.ChouchouAnalysisController members.
 */
public final class ChouchouAnalysisController$$InjectAdapter extends Binding<ChouchouAnalysisController> implements MembersInjector<ChouchouAnalysisController>, Provider<ChouchouAnalysisController> {
  private Binding<Lazy<ChouchouManager>> mChouchouManagerBinding;
  private Binding<SyController> syControllerBinding;

  public ChouchouAnalysisController$$InjectAdapter() {
    // Not a singleton (false), so every get() returns a new controller.
    super("com.velnenex.calendar.controller.ChouchouAnalysisController", "members/com.velnenex.calendar.controller.ChouchouAnalysisController", false, ChouchouAnalysisController.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Lazy binding: mChouchouManager.get() supplies the manager on first use, not at injection
    // time.
    mChouchouManagerBinding = (Binding<Lazy<ChouchouManager>>) linker.requestBinding("dagger.Lazy<com.velnenex.calendar.mananger.ChouchouManager>", ChouchouAnalysisController.class, getClass().getClassLoader());
    // Superclass members are requested so SyController's @Inject fields are filled too.
    syControllerBinding = (Binding<SyController>) linker.requestBinding("members/com.velnenex.period.base.controller.SyController", ChouchouAnalysisController.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally to collect dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(mChouchouManagerBinding);
    injectMembersBindings.add(syControllerBinding);
  }

  /**
   * Returns an injected instance of com.velnenex.calendar.controller.ChouchouAnalysisController.
   */
  @Override
  public ChouchouAnalysisController get() {
    return createInstance();
  }

  /**
   * Creates an instance of com.velnenex.calendar.controller.ChouchouAnalysisController
   * and injects its members.
   */
  public ChouchouAnalysisController createInstance() {
    ChouchouAnalysisController result = new ChouchouAnalysisController();
    injectFields(result);
    return result;
  }

  /**
   * Injects any @Inject annotated fields in the given instance.
   */
  public void injectFields(ChouchouAnalysisController object) {
    // The subclass field is set first, then the SyController members are injected into the same
    // object.
    object.mChouchouManager = mChouchouManagerBinding.get();
    syControllerBinding.injectMembers(object);
  }

  /**
   * Invoked by Dagger to inject fields of an existing instance of
   * com.velnenex.calendar.controller.ChouchouAnalysisController.
   */
  @Override
  public void injectMembers(ChouchouAnalysisController object) {
    injectFields(object);
  }
}
