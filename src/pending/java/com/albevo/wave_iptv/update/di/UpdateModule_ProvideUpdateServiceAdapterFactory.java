/*
 * Supplies UpdateServiceAdapter instances for injection from two untyped providers, one for the
 * Context and one for the UpdateRepository. get() casts both values and passes them to the static
 * provideUpdateServiceAdapter, which builds the adapter through UpdateModule.INSTANCE. No instance
 * is cached, so each get() call yields whatever the module returns for that call.
 */
package com.albevo.wave_iptv.update.di;

import android.content.Context;

import com.albevo.wave_iptv.update.repository.UpdateRepository;
import com.albevo.wave_iptv.update.service.UpdateServiceAdapter;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class UpdateModule_ProvideUpdateServiceAdapterFactory implements Factory<UpdateServiceAdapter> {
  private final Provider<?> contextProvider;

  private final Provider<?> repositoryProvider;

  public UpdateModule_ProvideUpdateServiceAdapterFactory(Provider<?> contextProvider,
      Provider<?> repositoryProvider) {
    this.contextProvider = contextProvider;
    this.repositoryProvider = repositoryProvider;
  }

  @Override
  @SuppressWarnings({"rawtypes", "unchecked", "CheckReturnValue"})
  public UpdateServiceAdapter get() {
    // Both casts are unchecked, so a provider supplying the wrong type fails here with
    // ClassCastException rather than at construction.
    return provideUpdateServiceAdapter((Context) contextProvider.get(),
        (UpdateRepository) repositoryProvider.get());
  }

  public static UpdateModule_ProvideUpdateServiceAdapterFactory create(Provider<?> contextProvider,
      Provider<?> repositoryProvider) {
    return new UpdateModule_ProvideUpdateServiceAdapterFactory(contextProvider, repositoryProvider);
  }

  /**
   * The adapter from UpdateModule is passed to Preconditions.checkNotNullFromProvides before being returned, in the same way as
   * the repository factory.
   */
  public static UpdateServiceAdapter provideUpdateServiceAdapter(Context context,
      UpdateRepository repository) {
    UpdateServiceAdapter adapter = UpdateModule.INSTANCE.provideUpdateServiceAdapter(context, repository);
    Preconditions.checkNotNullFromProvides(adapter);
    return adapter;
  }
}
