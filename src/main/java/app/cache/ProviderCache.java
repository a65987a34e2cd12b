/*
 * Keeps the provider container in one fixed file and finds providers in it by id. Loading turns
 * every read failure into null and saving drops write failures, so callers see absence rather than
 * exceptions.
 */
package app.cache;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.ldtransport.LDTProvider;
import pl.melsavo.app.model.pojo.ldtransport.LDTProviderContainer;

public abstract class ProviderCache extends CacheBase {
  public static LDTProvider findProvider(Context context, int id) {
    // Reads and deserializes the whole container from disk on each lookup, with no in-memory copy
    // kept between calls.
    LDTProviderContainer providers = loadProviders(context);
    if(providers != null) {
      for(LDTProvider prov : providers.getProviders()) {
        // The first provider with a matching id wins; null comes back when none matches or nothing
        // could be loaded.
        if(prov.getId() == id)
          return prov;
      }
    }
    return null;
  }


  public static LDTProviderContainer loadProviders(Context context) {
    try {
      return (LDTProviderContainer) readCache(context, "ldtt_providers_container.ldtpc");
    } catch (FatalException | FileNotFoundException | SerializationException ex) {
      return null;
    }
  }

  /**
   * Saves the provider container, ignoring write failures.
   *
   * @param context Context.
   * @param ticket  Provider container to save.
   */
  public static void saveProviders(Context context, final LDTProviderContainer ticket) {
    try {
      writeCache(context, "ldtt_providers_container.ldtpc", ticket);
    } catch (FatalException e) {
      //Silent
    }
  }
}
