/*
 * Supplies UpdateRepository instances for injection: get() casts the untyped provider's value to
 * Context and calls the static provideUpdateRepository, which asks UpdateModule.INSTANCE for the
 * repository. Nothing is cached here, so each get() asks the module again.
 */
package com.albevo.wave_iptv.update.di;

import android.content.Context;

import com.albevo.wave_iptv.update.repository.UpdateRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class UpdateModule_ProvideUpdateRepositoryFactory implements Factory<UpdateRepository> {
  private final Provider<?> contextProvider;

  public UpdateModule_ProvideUpdateRepositoryFactory(Provider<?> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  @SuppressWarnings({"rawtypes", "unchecked", "CheckReturnValue"})
  public UpdateRepository get() {
    // The provider is untyped, so a value that is not a Context fails here with
    // ClassCastException.
    return provideUpdateRepository((Context) contextProvider.get());
  }

  public static UpdateModule_ProvideUpdateRepositoryFactory create(Provider<?> contextProvider) {
    return new UpdateModule_ProvideUpdateRepositoryFactory(contextProvider);
  }

  /**
   * The module's result is passed to Preconditions.checkNotNullFromProvides before being returned, so callers receive the same
   * instance that was checked.
   */
  public static UpdateRepository provideUpdateRepository(Context context) {
    UpdateRepository repository = UpdateModule.INSTANCE.provideUpdateRepository(context);
    Preconditions.checkNotNullFromProvides(repository);
    return repository;
  }
}
