/*
 * Keeps the device's copies of parking areas, transport providers and their tariffs in step with
 * the server, and fetches the server info that drives that sync. fetchServerInfo and
 * fetchServerInfoAsync build the request from the parking areas and transport providers the user
 * has selected, plus the device's ANDROID_ID. Both cache the returned ServerInfo and copy some of
 * its settings into Constants. updateParkingAreas and updateTransportAreas take that ServerInfo
 * and refetch the area or provider list. They then compare each cached tariff id with the server's
 * tariff id and replace only the tariffs that differ, keeping the last applied area versions in
 * EncryptedPreferenceStore.
 */
package app.actions;

import android.content.Context;

import app.parking.ParkingAreasLoader;
import app.parking.ParkingTariffLoader;
import app.cache2.ParkingAreasCache;
import app.cache2.ParkingTariffCache;
import app.persistence.ServerInfoCache;
import app.persistence.UserSession;
import app.settings.EncryptedPreferenceStore;
import app.support.ServerConfig;
import app.errors.ResponseExceptionFactory;
import app.callback.ContextCallback;
import app.ticket2.TariffUpdater;
import app.ticket2.TicketFavorites;
import app.ticket2.TransportProvidersUpdater;
import device.identity.SelectedProvidersStore;
import request.GetServerInfoRequest;
import storage.TransportProviderStorage;
import app.database.DatabaseHelper;

import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.melsavo.app.R;
import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.MelsavoResponseException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.User;
import pl.melsavo.app.model.pojo.parking.ParkingAreaListElement;
import pl.melsavo.app.model.pojo.parking.ParkingAreasList;
import pl.melsavo.app.model.pojo.parking.ParkingTariff;
import pl.melsavo.app.model.pojo.parking.ParkingTariffServerInfo;
import pl.melsavo.app.model.pojo.publictransport.FavoritePublicTransportTicket;
import pl.melsavo.app.model.pojo.publictransport.TransportProvider;
import pl.melsavo.app.model.pojo.publictransport.TransportProvidersList;
import pl.melsavo.app.model.pojo.publictransport.TransportTariff;
import pl.melsavo.app.model.pojo.publictransport.TransportTariffServerInfo;
import pl.melsavo.app.model.pojo.server.ServerInfo;
import pl.melsavo.app.task.AbstractAsyncTask;
import pl.melsavo.app.task.RetryingRequestTask;
import pl.melsavo.app.utils.Constants;
import pl.galtaza.operation.model.Response;
import pl.galtaza.operation.model.ResponseParser;

public abstract class ServerInfoSync
{
  /**
   * Prefixes for request parameter names; the area or provider id is appended to each.
   */
  private static String parkingProviderIdKey = "PARKING_PROVIDER_ID";
  private static String transportProviderIdKey = "TRANSPORT_PROVIDER_ID";

  /**
   * Preference keys for the last applied area versions; reads fall back to "0" when nothing has
   * been saved.
   */
  private static String parkingAreasVersionKey = "PARKING_AREAS_VERSION";
  private static String transportAreasVersionKey = "TRANSPORT_AREAS_VERSION";

  /**
   * Inicjuje wewnętrzną bazę danych.
   * 
   * @param context
   *          Aktywność.
   */
  public static void initStorage(Context context)
  {
    // Only the side effect of opening a writable database is needed; the returned handle is
    // discarded.
    new DatabaseHelper(context).getWritableDatabase();
  }

  /**
   * Dokonuje aktualizacji parkingów i ich taryf.
   * 
   * @param context
   *          Aktywność.
   * @param serverInfo
   *          Informacje o dostępnych na serwerze danych.
   */
  public static void updateParkingAreas(Context context, ServerInfo serverInfo)
  {
    EncryptedPreferenceStore preferencesStore = new EncryptedPreferenceStore(context);
    String currentParkingAreasVersion = preferencesStore.getString(parkingAreasVersionKey, "0");
    String newParkingAreasVersion = serverInfo.getParkingAreasVersion();

    // The area list is fetched whenever this runs; a null result leaves both the tariffs and the
    // stored version untouched.
    ParkingAreasList parkingAreasList = ParkingAreasLoader.fetchAreas(context);

    if (parkingAreasList != null)
    {
      updateParkingTariffs(context, serverInfo, parkingAreasList);
      // The server's version is stored only when a list came back, and only after its tariffs have
      // been checked.
      preferencesStore.putString(parkingAreasVersionKey, newParkingAreasVersion);
    }
  }

  /**
   * Dokonuje sprawdzenia zgodności aktualnej taryfy z otrzymaną taryfą, a w razie potrzeby pobiera nową taryfę z serwera.
   * 
   * @param context
   *          Aktywność.
   * @param serverInfo
   *          Informacje o dostępnych na serwerze danych.
   * @param parkingAreasList
   *          Obecna lista obszarów parkingów.
   */
  public static void updateParkingTariffs(Context context, ServerInfo serverInfo, ParkingAreasList parkingAreasList)
  {
    // Only areas the user has selected are checked; the server's tariff infos drive the outer
    // loop, and the selection filters them.
    List<ParkingAreaListElement> allAreaListElements = SelectedProvidersStore.getSelectedParkingAreas(context, parkingAreasList);
    ParkingTariffServerInfo parkingTariffServers[] = serverInfo.getParkingTariffServerInfos();

    for (int i = 0; i < parkingTariffServers.length; i++)
    {
      int areaId = parkingTariffServers[i].getProviderId();
      int tariffId = parkingTariffServers[i].getParkingTariffId();

      // The info's provider id serves as the area id for the lookup in the freshly fetched list.
      ParkingAreaListElement areaListElement = parkingAreasList.getParkingAreaListElement(areaId);

      boolean equalize = false;
      for (ParkingAreaListElement element : allAreaListElements)
      {
        if (element.getId() == areaListElement.getId())
        {
          // Errors are caught per area, so one failing load or download does not stop the loop
          // over the remaining infos.
          try
          {
            ParkingTariff tariff = ParkingTariffCache.loadTariff(context, areaListElement.getId());

            if (tariff != null)
            {
              // A download happens only when a tariff is already cached and its id differs. Cached
              // id 7 against server id 9 triggers a download, while no cached tariff leaves
              // equalize false and downloads nothing.
              equalize = tariff.getId() != tariffId;
            }

            if (equalize)
            {
              ParkingTariffLoader.downloadTariff(context, areaListElement);
            }
          }
          catch (FatalException | FileNotFoundException | SerializationException exception)
          {

          }
          catch (MelsavoResponseException melsavoResponseException)
          {
          }
        }
      }
    }
  }

  /**
   * Transport counterpart of updateParkingAreas: refetches the provider list, checks its tariffs,
   * then stores the server's transport areas version, but only when a list came back.
   */
  public static void updateTransportAreas(Context context, ServerInfo serverInfo)
  {
    EncryptedPreferenceStore preferencesStore = new EncryptedPreferenceStore(context);
    String currentTransportAreasVersion = preferencesStore.getString(transportAreasVersionKey, "0");
    String newTransportAreasVersion = serverInfo.getTransportAreasVersion();

    TransportProvidersList providersList = TransportProvidersUpdater.fetchProviders(context);

    if (providersList != null)
    {
      updateTransportTariffs(context, providersList, serverInfo);
      preferencesStore.putString(transportAreasVersionKey, newTransportAreasVersion);
    }
  }

  /**
   * For each selected provider, finds the first server tariff info carrying its id and compares it
   * with the cached tariff. On a mismatch it removes that provider's favorite tickets and replaces
   * the cached tariff with a fresh download.
   */
  public static void updateTransportTariffs(Context context, TransportProvidersList providersList, ServerInfo serverInfo)
  {
    List<TransportProvider> providers = SelectedProvidersStore.getSelectedTransportProviders(context, providersList);
    List<FavoritePublicTransportTicket> favorites = TicketFavorites.loadFavorites(context);
    TransportTariffServerInfo transportTariffServerInfos[] = serverInfo.getTransportTariffServerInfos();

    for (int i = 0; i < providers.size(); i++)
    {
      TransportProvider provider = providers.get(i);

      boolean equalize = false;
      TransportTariff tariff = null;
      // sprawdzana jest tylko pierwsza pasująca informacja o taryfie
      for (int j = 0; j < transportTariffServerInfos.length; j++)
      {
        if (provider.getId() == transportTariffServerInfos[j].getProviderId())
        {
          // The cached tariff is kept in tariff so the download step below can tell whether a
          // cache existed.
          tariff = TariffUpdater.loadCachedTariff(context, provider.getId());
          if (tariff != null)
          {
            if (tariff.getId() != transportTariffServerInfos[j].getTransportTariffId())
            {
              equalize = true;
            }
          }
          break;
        }
      }

      if (equalize)
      {
        // Favorites tied to an outdated tariff are dropped before the tariff is replaced.
        boolean hasFavorites = false;

        for (int j = 0; j < favorites.size(); j++)
        {
          FavoritePublicTransportTicket favorite = favorites.get(j);
          if (favorite.getProvider().getId() == provider.getId())
          {
            TicketFavorites.removeFavorite(context, favorite);
            hasFavorites = true;
          }
        }

        // Reloading only after a removal lets the providers later in the loop test against what is
        // still stored.
        if (hasFavorites)
        {
          favorites = TicketFavorites.loadFavorites(context); // ustawia nową listę ulubionych
        }

        if (tariff != null)
        {
          try
          {
            // The cache is deleted first, so a fetch that throws leaves this provider without a
            // cached tariff until a later run.
            TariffUpdater.deleteTariffCache(context, provider);
            TariffUpdater.fetchTariff(context, provider);
          }
          catch (MelsavoResponseException melsavoResponseException)
          {

          }
        }
      }
    }
  }

  /**
   * Synchronous variant that runs the request on the calling thread, passing gettId() of the
   * session user to execute. It turns a server error into an exception, caches the result, and
   * applies its settings to Constants and ServerConfig.
   */
  public static ServerInfo fetchServerInfo(Context context) throws FatalException, MelsavoResponseException
  {
    User user = UserSession.getUserWithToken(context);
    Map<String, String> parkingParams = buildParkingAreaParams(context);
    Map<String, String> transportParams = buildTransportProviderParams(context);

    GetServerInfoRequest getServerInfoRequest = new GetServerInfoRequest(parkingParams, transportParams, getDeviceId(context));
    Response response = getServerInfoRequest.execute(user.gettId());
    ResponseParser responseParser = new ResponseParser(response);
    if (responseParser.isException())
    {
      // An error response becomes an exception through ResponseExceptionFactory instead of being
      // read as ServerInfo.
      throw ResponseExceptionFactory.fromResponse(response);
    }

    ServerInfo serverInfo = (ServerInfo) responseParser.getObject();

    // Saved before the null check, so a null result is handed to the cache as well.
    ServerInfoCache.saveServerInfo(context, "serverInfo.cache", serverInfo);

    if (serverInfo != null)
    {
      // Settings are overwritten only by present values. compressData is copied only when true, so
      // this path can switch compression on but never off. A delay is copied only when above zero,
      // so a delay of 0 keeps the current Constants value.
      if (serverInfo.getCompressData() != null && serverInfo.getCompressData())
      {
        Constants.compressData = serverInfo.getCompressData();
      }

      if(serverInfo.getFetchOrderDelay1() != null && serverInfo.getFetchOrderDelay1() > 0)
      {
        Constants.shortDelay = serverInfo.getFetchOrderDelay1();
      }

      if(serverInfo.getFetchOrderDelay2() != null && serverInfo.getFetchOrderDelay2() > 0)
      {
        Constants.mediumDelay = serverInfo.getFetchOrderDelay2();
      }

      if(serverInfo.getFetchOrderDelay3() != null && serverInfo.getFetchOrderDelay3() > 0)
      {
        Constants.longDelay = serverInfo.getFetchOrderDelay3();
      }

      if(serverInfo.getAssignedUrl() != null)
      {
        // A non-null assigned URL replaces the server address through ServerConfig.setOverrideUrl.
        ServerConfig.setOverrideUrl(serverInfo.getAssignedUrl());
      }
    }

    return serverInfo;
  }

  /**
   * Sends the same request as fetchServerInfo, but runs it through RetryingRequestTask with a
   * progress message and delivers results through callback.
   */
  public static void fetchServerInfoAsync(final Context context, final ContextCallback callback)
  {
    Map<String, String> parkingParams = buildParkingAreaParams(context);
    Map<String, String> transportParams = buildTransportProviderParams(context);

    GetServerInfoRequest getServerInfoRequest = new GetServerInfoRequest(parkingParams, transportParams, getDeviceId(context));

    RetryingRequestTask retryingRequestTask = new RetryingRequestTask(context, getServerInfoRequest);
    retryingRequestTask.setMessageRes(R.string.msg_update_server_info);
    retryingRequestTask.setListener(new AbstractAsyncTask.TaskListener()
    {
      @Override
      public void onSuccess(Object object)
      {
        ServerInfo serverInfo = (ServerInfo) object;

        if (serverInfo != null)
        {
          // Only compressData is applied on this path; the delays and assigned URL handled by
          // fetchServerInfo are not read here.
          if (serverInfo.getCompressData() != null && serverInfo.getCompressData())
          {
            Constants.compressData = serverInfo.getCompressData();
          }
        }

        try
        {
          ServerInfoCache.saveServerInfo(context, "serverInfo.cache", serverInfo);
          // An empty string is passed as the third callback argument; a cache failure is reported
          // through onError instead of onUpdated.
          callback.onUpdated(context, serverInfo, "");
        }
        catch (FatalException fatalException)
        {
          callback.onError(context, fatalException);
        }
      }

      // An empty response calls neither callback method.
      @Override
      public void onEmpty()
      {

      }

      @Override
      public void onFailure(Exception exception)
      {
        callback.onError(context, exception);
      }
    });
    retryingRequestTask.execute();
  }

  /**
   * Returns the platform ANDROID_ID, which both server info requests send as the device
   * identifier.
   */
  public static String getDeviceId(Context context)
  {
    return android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
  }

  /**
   * Builds one entry per selected parking area, with key prefix plus id and the id itself as
   * value, so area 12 maps PARKING_PROVIDER_ID12 to "12". Repeated ids collapse into one entry,
   * and a missing cached list or selection gives an empty map.
   */
  private static Map<String, String> buildParkingAreaParams(Context context)
  {
    Map<String, String> map = new HashMap<>();

    ParkingAreasList parkingAreasList = ParkingAreasCache.loadParkingAreas(context);

    if (parkingAreasList != null)
    {
      List<ParkingAreaListElement> listElements = SelectedProvidersStore.getSelectedParkingAreas(context, parkingAreasList);

      if (listElements != null)
      {
        for (ParkingAreaListElement element : listElements)
        {
          String key = parkingProviderIdKey + element.getId();
          StringBuilder value = new StringBuilder();
          value.append(element.getId());

          map.put(key, value.toString());
        }
      }
    }

    return map;
  }

  /**
   * Builds the same kind of map for the selected transport providers, read from
   * TransportProviderStorage, under the TRANSPORT_PROVIDER_ID prefix.
   */
  private static Map<String, String> buildTransportProviderParams(Context context)
  {
    Map<String, String> map = new HashMap<>();
    TransportProvidersList providersList = TransportProviderStorage.loadProvidersList(context);

    if (providersList != null)
    {
      List<TransportProvider> providerList = SelectedProvidersStore.getSelectedTransportProviders(context, providersList);
      if (providerList != null)
      {
        for (TransportProvider provider : providerList)
        {
          String key = transportProviderIdKey + provider.getId();
          StringBuilder value = new StringBuilder();
          value.append(provider.getId());

          map.put(key, value.toString());
        }
      }
    }

    return map;
  }
}
