package com.albevo.wave_iptv.update.di;

import android.content.Context;

import com.albevo.wave_iptv.update.repository.UpdateRepository;
import com.albevo.wave_iptv.update.service.UpdateServiceAdapter;

import pa.b_2;

import wb.a_2;

/**
 * Factory that builds an UpdateServiceAdapter from a Context provider and an UpdateRepository
 * provider.
 */
public final class UpdateModule_ProvideUpdateServiceAdapterFactory implements b_2 {
  private final a_2 contextProvider;

  private final a_2 repositoryProvider;

  public UpdateModule_ProvideUpdateServiceAdapterFactory(a_2 contextProvider,
      a_2 repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  @SuppressWarnings({"rawtypes", "unchecked", "CheckReturnValue"})
  public UpdateServiceAdapter get() {
    // Both providers are read on every get(), so whether the repository instance is shared depends
    // on how repositoryProvider was built.
    return provideUpdateServiceAdapter((Context) contextProvider.get(),
        (UpdateRepository) repositoryProvider.get());
  }

  public static UpdateModule_ProvideUpdateServiceAdapterFactory create(a_2 contextProvider,
      a_2 repositoryProvider) {
    return new UpdateModule_ProvideUpdateServiceAdapterFactory(contextProvider, repositoryProvider);
  }

  /**
   * The adapter from UpdateModule is passed to n4.a_2.g before being returned, in the same way as
   * the repository factory.
   */
  public static UpdateServiceAdapter provideUpdateServiceAdapter(Context context,
      UpdateRepository repository) {
    UpdateServiceAdapter adapter = UpdateModule.INSTANCE.provideUpdateServiceAdapter(context, repository);
    n4.a_2.g(adapter);
    return adapter;
  }
}
