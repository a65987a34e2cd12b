package app.cache;

import android.content.Context;

import java.io.FileNotFoundException;

import app.persistence.CacheBase;

import pl.melsavo.app.exceptions.FatalException;
import pl.melsavo.app.exceptions.SerializationException;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicket;
import pl.melsavo.app.model.pojo.ldtransport.LDTTicketContainer;

/**
 * Single tickets and groups use different prefixes, so one id maps to two files. For example, id
 * "7" gives "histldtt7.cache" and "histldttg7.cache".
 */
public abstract class TicketCache extends CacheBase {
  /**
   * Deletes only the group file. A single ticket stored under the same id stays.
   */
  public static void deleteTicketGroup(Context context, String id) {
    deleteCache(context, "histldttg" + id + ".cache");
  }

  public static void deleteTicket(Context context, String id) {
    deleteCache(context, "histldtt" + id + ".cache");
  }

  public static LDTTicket loadTicket(Context context, String id) throws FileNotFoundException, FatalException, SerializationException {
    return (LDTTicket) readCache(context, "histldtt" + id + ".cache");
  }

  public static LDTTicketContainer loadTicketGroup(Context context, String id) throws FileNotFoundException, FatalException, SerializationException {
    return (LDTTicketContainer) readCache(context, "histldttg" + id + ".cache");
  }

  /**
   * Saves a history ticket.
   *
   * @param context Context.
   * @param id      Ticket identifier.
   * @param ticket  Ticket to save.
   */
  public static void saveTicket(Context context, String id, final LDTTicket ticket) throws FatalException {
    writeCache(context, "histldtt" + id + ".cache", ticket);
  }

  /**
   * Saves a history ticket group.
   *
   * @param context     Context.
   * @param id          Ticket group identifier.
   * @param ticketGroup Ticket group to save.
   */
  public static void saveTicketGroup(Context context, String id, final LDTTicketContainer ticketGroup) throws FatalException {
    writeCache(context, "histldttg" + id + ".cache", ticketGroup);
  }
}
