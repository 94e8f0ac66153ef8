/*
 * Registers BeanModule's three provider methods with Dagger's object graph under string keys. Each
 * method is wrapped in a binding class whose get() calls the matching method on the one module
 * instance passed to contributeBindings. The module is also declared as able to members-inject six
 * classes, with no static injections and no included modules.
 */
package com.velnenex.menstrualcycle.application;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

/**
 * A manager of Dagger {@linkplain ModuleAdapter module adapters}.
 * <p>
 * GENERATED CODE - DO NOT MODIFY!
 */
public final class BeanModule$$ModuleAdapter extends ModuleAdapter<BeanModule> {
  private static final String[] INJECTS = {

      "members/com.velnenex.menstrualcycle.application.McApplicationController",
      "members/com.velnenex.menstrualcycle.application.McApplication",
      "members/com.velnenex.framework.ui.base.LoadResActivity",
      "members/com.velnenex.menstrualcycle.ui.HomeActivity",
      "members/com.velnenex.menstrualcycle.ui.setting.DataActivity",
      "members/com.velnenex.menstrualcycle.MainActivity",
  };

  private static final Class<?>[] STATIC_INJECTIONS = {

  };

  private static final Class<?>[] INCLUDES = {

  };

  public BeanModule$$ModuleAdapter() {
    // In Dagger's ModuleAdapter the three flags after the arrays are overrides = false, complete =
    // true and library = true, which matches library = true on the @Module annotation.
    super(com.velnenex.menstrualcycle.application.BeanModule.class, INJECTS, STATIC_INJECTIONS,
        false, INCLUDES, true, true);
  }

  @Override public void getBindings(BindingsGroup map, BeanModule module) {
    // Delegates to contributeBindings, so both entry points register the same three bindings.
    contributeBindings(map, module);
  }

  public void contributeBindings(BindingsGroup map, BeanModule module) {
    // Keys are fully qualified type names; a dependency declared as one of these types resolves to
    // the binding registered under that exact string.
    map.contributeProvidesBinding("android.content.Context", new ContextBinding(module));
    map.contributeProvidesBinding("com.velnenex.sdk.common.database.BaseDAO", new BaseDAOBinding(module));
    map.contributeProvidesBinding("com.velnenex.framework.config.ConfigManager", new ConfigManagerBinding(module));
  }

  /**
   * A {@linkplain ProvidesBinding binding} of
   * {@linkplain com.velnenex.sdk.common.database.BaseDAO com.velnenex.sdk.common.database.BaseDAO}.
   */
  public static final class BaseDAOBinding extends ProvidesBinding<com.velnenex.sdk.common.database.BaseDAO>
      implements Provider<com.velnenex.sdk.common.database.BaseDAO> {
    private final BeanModule module;

    public BaseDAOBinding(BeanModule module) {
      // Arguments are the key, singleton = true (the provider is @Singleton, so Dagger keeps the
      // first result), the module class name and the provider method name.
      super("com.velnenex.sdk.common.database.BaseDAO", true, "com.velnenex.menstrualcycle.application.BeanModule", "provideBaseDAO");
      this.module = module;
      // A library binding is not reported by Dagger's unused-binding check when nothing in the
      // graph requests it.
      setLibrary(true);
    }

    @Override public com.velnenex.sdk.common.database.BaseDAO get() {
      // Each call goes straight to the module; keeping a single instance is left to Dagger's
      // singleton handling, not done here.
      return module.provideBaseDAO();
    }
  }

  /**
   * A {@linkplain ProvidesBinding binding} of
   * {@linkplain android.content.Context android.content.Context}.
   */
  public static final class ContextBinding extends ProvidesBinding<android.content.Context>
      implements Provider<android.content.Context> {
    private final BeanModule module;

    public ContextBinding(BeanModule module) {
      super("android.content.Context", true, "com.velnenex.menstrualcycle.application.BeanModule", "provideContext");
      this.module = module;
      setLibrary(true);
    }

    @Override public android.content.Context get() {
      return module.provideContext();
    }
  }

  /**
   * A {@linkplain ProvidesBinding binding} of
   * {@linkplain com.velnenex.framework.config.ConfigManager com.velnenex.framework.config.ConfigManager}.
   */
  public static final class ConfigManagerBinding extends ProvidesBinding<com.velnenex.framework.config.ConfigManager>
      implements Provider<com.velnenex.framework.config.ConfigManager> {
    private final BeanModule module;

    public ConfigManagerBinding(BeanModule module) {
      // This method-name string must match BeanModule's provideConfigManger spelling exactly,
      // since the binding is named by string.
      super("com.velnenex.framework.config.ConfigManager", true, "com.velnenex.menstrualcycle.application.BeanModule", "provideConfigManger");
      this.module = module;
      setLibrary(true);
    }

    @Override public com.velnenex.framework.config.ConfigManager get() {
      return module.provideConfigManger();
    }
  }
}
