package com.albevo.wave_iptv.update.di;

import android.content.Context;

import com.albevo.wave_iptv.update.repository.UpdateRepository;

import pa.b_2;

import wb.a_2;

/**
 * Factory that builds an UpdateRepository from a Context supplied by the given provider; each
 * get() call goes through UpdateModule.
 */
public final class UpdateModule_ProvideUpdateRepositoryFactory implements b_2 {
  private final a_2 contextProvider;

  public UpdateModule_ProvideUpdateRepositoryFactory(a_2 contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  @SuppressWarnings({"rawtypes", "unchecked", "CheckReturnValue"})
  public UpdateRepository get() {
    return provideUpdateRepository((Context) contextProvider.get());
  }

  public static UpdateModule_ProvideUpdateRepositoryFactory create(a_2 contextProvider) {
    return new UpdateModule_ProvideUpdateRepositoryFactory(contextProvider);
  }

  /**
   * The module's result is passed to n4.a_2.g before being returned, so callers receive the same
   * instance that was checked.
   */
  public static UpdateRepository provideUpdateRepository(Context context) {
    UpdateRepository repository = UpdateModule.INSTANCE.provideUpdateRepository(context);
    n4.a_2.g(repository);
    return repository;
  }
}
