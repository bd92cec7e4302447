/*
 * Serves conference messages through a content provider: the messages, single-message, inbox, sent
 * and archived URIs are mapped to SQLite reads and writes, and every other URI goes to
 * BaseProvider. Reads for one message or a mailbox join each message to its sender in users and
 * its rows in role_targets, then to the target user or exhibitor, and group by message id so that
 * all recipients fold into one comma-joined to_text. Inbox, sent and archived take the user from
 * the user_id query parameter and may narrow by conference_id. Each routed cursor is tied to the
 * messages URI for change notices, and an inbox read may also request a sync for its conference.
 */
package com.galvotor.core.contentproviders;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.database.DatabaseUtilsCompat;
import android.text.TextUtils;

import com.galvotor.core.R;
import com.galvotor.core.db.GalvotorDatabase;
import com.galvotor.core.models.Message;
import com.galvotor.core.models.Role;
import com.galvotor.core.syncadapters.BaseSyncAdapter;
import com.galvotor.core.util.DBUtils;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseMessageProvider extends BaseProvider {
  private static final String TAG = "MessageProvider";

  /**
   * Column names a caller can ask for; from_text and to_text are computed by the projection map,
   * so they only resolve on the joined queries and not on the plain messages URI.
   */
  public static final String[] MESSAGES_PROJECTION = {
      "_id", "from_user_id", "state_id", "from_text",
      "to_text", "subject", "body", "updated_on"
  };

  private static final String PATH_MESSAGES = "messages";
  /**
   * These codes are what insert, delete, query and update switch on; a code not listed here falls
   * to the BaseProvider branch.
   */
  private static final int MESSAGES = 1000;
  private static final int MESSAGE_ID = 1001;

  private static final String PATH_INBOX = "inbox";
  private static final int INBOX = 1002;

  private static final String PATH_SENT = "sent";
  private static final int SENT = 1003;

  private static final String PATH_ARCHIVED = "archived";
  private static final int ARCHIVED = 1004;

  /**
   * Keys are public column names and values are SQL expressions over the aliases from_users,
   * to_users, to_exhibitors and role_targets, so the map only fits the joined table strings built
   * in getMessage and getMessages.
   */
  private static HashMap<String, String> sMessagesProjectionMap;
  static {
    HashMap<String, String> projectionMap = new HashMap<String, String>();
    // For each role_targets row, a target of type 2 gives the user's first and last name, type 3
    // gives the exhibitor name, and any other type gives an empty string. With GROUP BY
    // messages._id, a message to two users and one exhibitor yields three names split by commas.
    String groupConcat = "group_concat((CASE role_targets.target_type_id when 2 then to_users.first_name || ' ' || to_users.last_name when 3 then to_exhibitors.name else '' end), ',')";

    projectionMap.put("_id", "messages._id");
    projectionMap.put("conference_id", "messages.conference_id");
    projectionMap.put("from_text", "from_users.first_name || ' ' || from_users.last_name");
    projectionMap.put("to_text", groupConcat);
    projectionMap.put("state_id", "messages.state_id");
    projectionMap.put("sync_state", "messages.sync_state");
    projectionMap.put("subject", "messages.subject");
    projectionMap.put("body", "messages.body");
    projectionMap.put("updated_on", "messages.updated_on");
    projectionMap.put("from_user_id", "messages.from_user_id");
    sMessagesProjectionMap = DBUtils.buildProjectionMap(projectionMap);
  }

  /**
   * The "/#" pattern matches only numeric ids, so "messages/12" routes to MESSAGE_ID while
   * "messages/abc" does not. The base URIs are added to the same matcher afterwards.
   */
  public static void addURIs(UriMatcher matcher, String authority) {
    matcher.addURI(authority, PATH_MESSAGES, MESSAGES);
    matcher.addURI(authority, PATH_MESSAGES + "/#", MESSAGE_ID);
    matcher.addURI(authority, PATH_INBOX, INBOX);
    matcher.addURI(authority, PATH_SENT, SENT);
    matcher.addURI(authority, PATH_ARCHIVED, ARCHIVED);
    BaseProvider.addURIs(matcher, authority);
  }

  public static Uri getBaseContentUri(Context context) {
    String authority = getAuthority(context);
    return Uri.parse("content://" + authority);
  }

  /**
   * The authority is read from a string resource, so every URI built below follows whatever that
   * resource holds.
   */
  public static String getAuthority(Context context) {
    return context.getString(R.string.provider_message);
  }

  public static Uri getMessagesUri(Context context) {
    return getBaseContentUri(context).buildUpon().appendPath(PATH_MESSAGES).build();
  }

  public static Uri getInboxUri(Context context) {
    return getBaseContentUri(context).buildUpon().appendPath(PATH_INBOX).build();
  }

  public static Uri getSentUri(Context context) {
    return getBaseContentUri(context).buildUpon().appendPath(PATH_SENT).build();
  }

  public static Uri getArchivedUri(Context context) {
    return getBaseContentUri(context).buildUpon().appendPath(PATH_ARCHIVED).build();
  }

  public static Uri getRoleTargetsUri(Context context) {
    return getBaseContentUri(context).buildUpon().appendPath("role_targets").build();
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    SQLiteDatabase db = mDb.getWritableDatabase();
    Uri ret;

    switch (getUriMatcher().match(uri)) {
      case MESSAGES:
        // insertOrThrow throws on a failed insert rather than returning -1, so the null result
        // below is reached only for a row id of zero or less. Row 42 inserted through the messages
        // URI returns messages/42.
        Long rowId = db.insertOrThrow("messages", null, values);
        ret = null;
        if (rowId > 0) {
          ret = ContentUris.withAppendedId(uri, rowId);
        }
        break;

      default: {
        ret = super.insert(uri, values);
      }
    }

    return ret;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    int match = getUriMatcher().match(uri);
    SQLiteDatabase db = mDb.getWritableDatabase();
    int count;

    switch (match) {
      case MESSAGE_ID:
        // The message's role_targets rows are removed first, matched on role_owner_id with the
        // message-to role_type_id. The returned count adds both deletes, so a message with three
        // targets gives 4. The caller's selection is ignored here.
        String messageId = uri.getLastPathSegment();
        String where = "role_targets.role_owner_id = ? AND role_targets.role_type_id = ?";
        String[] roleTargetArgs = { messageId, Integer.toString(Role.MESSAGE_TO_ROLE) };
        count = db.delete("role_targets", where, roleTargetArgs);
        where = "messages._id = ?";
        String[] messageArgs = { messageId };
        count += db.delete("messages", where, messageArgs);
        break;

      default: {
        count = super.delete(uri, selection, selectionArgs);
      }
    }

    return count;
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection,
                      String[] selectionArgs, String sortOrder) {

    // MESSAGES reads the bare table and ignores groupBy; the other routed cases need it so that
    // the group_concat in to_text collapses one row per message.
    final SQLiteDatabase db = mDb.getReadableDatabase();
    Cursor resultCursor = null;
    String groupBy = "messages._id";

    switch (getUriMatcher().match(uri)) {
      case MESSAGES:
        // No projection map is set on this path, so the caller's projection is passed through as
        // raw column names on the messages table.
        resultCursor = getAll(uri, db, projection, selection, selectionArgs, sortOrder);
        break;

      case MESSAGE_ID:
        resultCursor = getMessage(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
        break;

      case INBOX:
        resultCursor = getInbox(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
        break;

      case SENT:
        resultCursor = getSent(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
        break;

      case ARCHIVED:
        resultCursor = getArchived(uri, db, projection, selection, selectionArgs, sortOrder, groupBy);
        break;

      default:
        resultCursor = super.query(uri, projection, selection, selectionArgs, sortOrder);
        // Returning here skips the notification URI and the sync request below, leaving both to
        // the base query.
        return resultCursor;
    }

    if (resultCursor != null) {
      // Every routed cursor watches the messages URI, whatever URI was queried, so one change
      // notice on that URI refreshes inbox, sent and archived cursors alike.
      resultCursor.setNotificationUri(getContext().getContentResolver(), getMessagesUri(getContext()));
    }

    if (isSyncNeeded(uri)) {
      requestSync(uri);
    }

    return resultCursor;
  }

  /**
   * Only inbox URIs request a sync. Long.parseLong throws NumberFormatException when conference_id
   * is missing or not a number, so an inbox URI that needs a sync must carry it.
   */
  private void requestSync(Uri uri) {
    int match = getUriMatcher().match(uri);

    if (match == INBOX) {
      Account account = getAccount();
      String conferenceId = uri.getQueryParameter("conference_id");
      Bundle bundle = new Bundle();

      bundle.putLong(BaseSyncAdapter.CONFERENCE_ID_KEY, Long.parseLong(conferenceId));
      bundle.putBoolean(BaseSyncAdapter.MANUAL_SYNC_KEY, true);

      ContentResolver.requestSync(account, getAuthority(getContext()), bundle);
    }
  }

  public Cursor getAll(Uri uri, SQLiteDatabase db, String[] projection,
      String selection, String[] selectionArgs, String sortOrder) {
    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    queryBuilder.setTables("messages");

    return queryBuilder.query(db, projection, selection, selectionArgs,
      null, null, sortOrder);
  }

  public Cursor getMessage(Uri uri, SQLiteDatabase db, String[] projection,
      String selection, String[] selectionArgs, String sortOrder, String groupBy) {

    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    // The role_type_id filter sits in the inner join, so a message with no target rows of that
    // type drops out entirely. The two outer joins keep a target row even when neither a user nor
    // an exhibitor matches its target_id.
    String joins =
      "messages JOIN users as from_users ON " +
        "messages.from_user_id = from_users._id" +

        " JOIN role_targets ON " +
        "role_targets.role_owner_id = messages._id" +
        " AND role_targets.role_type_id = 6" +

        " LEFT OUTER JOIN users AS to_users ON " +
        "role_targets.target_id = to_users._id" +
        " LEFT OUTER JOIN exhibitors AS to_exhibitors ON " +
        "role_targets.target_id = to_exhibitors._id";

    queryBuilder.setTables(joins);

    queryBuilder.setProjectionMap(sMessagesProjectionMap);

    // The id is added as a quoted string literal, and the query builder ANDs the caller's
    // selection onto this fixed clause.
    queryBuilder.appendWhere("messages._id = ");
    queryBuilder.appendWhereEscapeString(uri.getLastPathSegment());

    return queryBuilder.query(db, projection, selection, selectionArgs,
      groupBy, null, sortOrder);
  }

  public Cursor getMessages(Uri uri, SQLiteDatabase db, String[] projection,
      String selection, String[] selectionArgs, String sortOrder, String groupBy) {

    SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

    String joins =
      "messages JOIN users as from_users ON " +
        "messages.from_user_id = from_users._id" +

        " JOIN role_targets ON " +
        "role_targets.role_owner_id = messages._id" +
        " AND role_targets.role_type_id = 6" +

        " LEFT OUTER JOIN users AS to_users ON " +
        "role_targets.target_id = to_users._id" +
        " LEFT OUTER JOIN exhibitors AS to_exhibitors ON " +
        "role_targets.target_id = to_exhibitors._id";

    queryBuilder.setTables(joins);

    queryBuilder.setProjectionMap(sMessagesProjectionMap);

    // conference_id is optional; when present, its clause is ANDed after the caller's selection
    // and its argument goes last, which keeps the ? marks and arguments in the same order.
    String conferenceId = uri.getQueryParameter("conference_id");

    if (!TextUtils.isEmpty(conferenceId)) {
      String where = "messages.conference_id = ?";
      String[] args = { conferenceId };
      selection = DBUtils.appendSelection(selection, where, "AND");
      selectionArgs = DatabaseUtilsCompat.appendSelectionArgs(selectionArgs, args);
    }

    return queryBuilder.query(db, projection, selection, selectionArgs, groupBy,
      null, sortOrder);
  }

  public Cursor getInbox(Uri uri, SQLiteDatabase db, String[] projection,
      String selection, String[] selectionArgs, String sortOrder, String groupBy) {

    // A missing or non-numeric user_id makes Long.parseLong throw before any query runs.
    long userId = Long.parseLong(uri.getQueryParameter("user_id"));

    // The order of the ? marks must match the order of whereArgs built below: user id, then the
    // user target type, then state, then the caller's arguments. to_users is joined on target_id
    // alone, so the type check keeps an exhibitor target with the same id out.
    String where =
      "to_users._id = ? AND role_targets.target_type_id = ? AND " +
        "messages.state_id != ? AND " +
        "((role_targets.target_type_id = 2 AND to_users._id IS NOT NULL) OR " +
        "(role_targets.target_type_id = 3 AND to_exhibitors._id IS NOT NULL))";


    // The caller's selection is placed after the fixed clauses, which is why its arguments are
    // added after the three fixed ones.
    if (selection != null) {
      where += " AND " + selection;
    }

    ArrayList<String> whereArgs = new ArrayList<String>();
    whereArgs.add(Long.toString(userId));
    whereArgs.add(Integer.toString(GalvotorDatabase.TYPE_USER));
    // The state is stored and compared as the enum's ordinal, so reordering Message.STATES would
    // change which messages this filter excludes. Because WHERE runs before grouping, to_text here
    // is built only from the target rows left after the user filter.
    whereArgs.add(Integer.toString(Message.STATES.ARCHIVED.ordinal()));

    if (selectionArgs != null) {
      for (String arg : selectionArgs) {
        whereArgs.add(arg);
      }
    }

    String[] args = whereArgs.toArray(new String[whereArgs.size()]);

    return getMessages(uri, db, projection, where, args, sortOrder, groupBy);
  }

  public Cursor getSent(Uri uri, SQLiteDatabase db, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder, String groupBy) {

    long userId = Long.parseLong(uri.getQueryParameter("user_id"));

    // Sent has no state or target-type filter, so archived messages and messages to exhibitors
    // both appear. to_text lists every recipient that resolves to a user or exhibitor.
    String where =
        "messages.from_user_id = ? AND " +
        "((role_targets.target_type_id = 2 AND to_users._id IS NOT NULL) OR " +
        "(role_targets.target_type_id = 3 AND to_exhibitors._id IS NOT NULL))";


    if (selection != null) {
      where += " AND " + selection;
    }

    ArrayList<String> whereArgs = new ArrayList<String>();
    // The user id is the only fixed argument, matching the single ? ahead of the caller's
    // selection; caller arguments follow it in order.
    whereArgs.add(Long.toString(userId));

    if (selectionArgs != null) {
      for (String arg : selectionArgs) {
        whereArgs.add(arg);
      }
    }

    String[] args = whereArgs.toArray(new String[whereArgs.size()]);

    return getMessages(uri, db, projection, where, args, sortOrder, groupBy);
  }

  public Cursor getArchived(Uri uri, SQLiteDatabase db, String[] projection,
      String selection, String[] selectionArgs, String sortOrder, String groupBy) {

    long userId = Long.parseLong(uri.getQueryParameter("user_id"));

    // Same as the inbox query but keeps only the archived state, so for one user the inbox and
    // archived results never share a message.
    String where =
      "to_users._id = ? AND role_targets.target_type_id = ? AND " +
        "messages.state_id = ? AND " +
        "((role_targets.target_type_id = 2 AND to_users._id IS NOT NULL) OR " +
        "(role_targets.target_type_id = 3 AND to_exhibitors._id IS NOT NULL))";

    if (selection != null) {
      where += " AND " + selection;
    }

    ArrayList<String> whereArgs = new ArrayList<String>();
    whereArgs.add(Long.toString(userId));
    whereArgs.add(Integer.toString(GalvotorDatabase.TYPE_USER));
    // The arguments follow the three fixed ? marks in order: user id, user target type, archived
    // state, then the caller's arguments.
    whereArgs.add(Integer.toString(Message.STATES.ARCHIVED.ordinal()));

    if (selectionArgs != null) {
      for (String arg : selectionArgs) {
        whereArgs.add(arg);
      }
    }

    String[] args = whereArgs.toArray(new String[whereArgs.size()]);

    return getMessages(uri, db, projection, where, args, sortOrder, groupBy);
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection,
                    String[] selectionArgs) {

    int count;

    SQLiteDatabase db = mDb.getWritableDatabase();

    switch (getUriMatcher().match(uri)) {
      // Only the messages row is changed; the caller's selection is ignored and role_targets rows
      // are left as they are. The count is 0 when no message has that id.
      case MESSAGE_ID:
        String where = "messages._id = ?";
        String messageId = uri.getLastPathSegment();
        String[] messageArgs = { messageId };
        count = db.update("messages", values, where, messageArgs);

        break;

      default: {
        count = super.update(uri, values, selection, selectionArgs);
      }
    }

    return count;
  }
}
