/*
 * Defines the exhibitors table and the FROM strings and computed columns used to show exhibitors
 * with booths, sponsorship, tags, web links, contact counts and whether the given user has saved
 * them. The three join builders share one prefix, booths and sponsorships, and one role_targets
 * join aliased my_exhibitors_role_targets. They differ in whether addresses and phones are added
 * and in whether that role join is outer or inner. V_COL_IS_MY_EXHIBITOR and V_COL_BUILDING_BOOTH
 * read from those joined tables, so they resolve only under one of these builders.
 */
package com.galvotor.core.db;

import com.galvotor.core.models.Role;

public class ExhibitorsTable {
    public static final String TABLE_NAME = "exhibitors";

    /**
     * One row per tag of each exhibitor, through exhibitors_tags. Being inner joins, they leave
     * out exhibitors without tags.
     */
    public static final String EXHIBITORS_JOIN_TAGS = TABLE_NAME +
            " JOIN " + "exhibitors_tags" +
            " on " + "exhibitors_tags.exhibitor_id" +
            " = " + ExhibitorsTable.Q_COL_ID +
            " JOIN " + "tags" +
            " ON " + "tags._id" +
            " = " + "exhibitors_tags.tag_id";

    /**
     * Same shape for web links: exhibitors_web_links ties each exhibitor to web_links rows, giving
     * one output row per link.
     */
    public static final String EXHIBITORS_JOIN_WEB_LINKS = TABLE_NAME +
            " JOIN " + "exhibitors_web_links" +
            " on " + "exhibitors_web_links.exhibitor_id" +
            " = " + ExhibitorsTable.Q_COL_ID +
            " JOIN " + "web_links" +
            " ON " + "web_links._id" +
            " = " + "exhibitors_web_links.web_link_id";

    // Role type 8 marks a contact
    public static final String V_COL_CONTACT_COUNT =
            "(select count(*) from role_targets where role_targets.role_owner_id = " + ExhibitorsTable.Q_COL_ID +
                    " and role_targets.role_type_id = 8)";
    /**
     * The count above is a correlated subquery, run for each exhibitor row, that matches role
     * targets whose owner is that exhibitor's id. It needs no join and gives 0 when there are
     * none.
     */
    public static final String A_COL_CONTACT_COUNT = "contact_count";

    /**
     * Depends on the my_exhibitors_role_targets alias that every join builder below defines. It is
     * 1 when the role join matched and 0 when the outer join found no live target.
     */
    public static final String V_COL_IS_MY_EXHIBITOR = "CASE WHEN " + "my_exhibitors_role_targets.target_id" +
            " IS NULL THEN 0 ELSE 1 END";
    public static final String A_COL_IS_MY_EXHIBITOR = "is_my_exhibitor";

    public static final String COL_ID = "_id";
    public static final String COL_CONFERENCE_ID = "conference_id";
    public static final String COL_NAME = "name";
    public static final String COL_SPONSORSHIP_ID = "sponsorship_id";
    public static final String COL_SPONSOR = "sponsor";
    public static final String COL_EXHIBITOR = "exhibitor";
    public static final String COL_CONTENT = "content";
    public static final String COL_ICON_ID = "icon_id";
    public static final String COL_UPDATED_ON = "updated_on";

    public static final String Q_COL_ID = TABLE_NAME + "." + COL_ID;
    public static final String Q_COL_CONFERENCE_ID = TABLE_NAME + "." + COL_CONFERENCE_ID;
    public static final String Q_COL_NAME = TABLE_NAME + "." + COL_NAME;
    public static final String Q_COL_SPONSORSHIP_ID = TABLE_NAME + "." + COL_SPONSORSHIP_ID;
    public static final String Q_COL_SPONSOR = TABLE_NAME + "." + COL_SPONSOR;
    public static final String Q_COL_EXHIBITOR = TABLE_NAME + "." + COL_EXHIBITOR;
    public static final String Q_COL_CONTENT = TABLE_NAME + "." + COL_CONTENT;
    public static final String Q_COL_ICON_ID = TABLE_NAME + "." + COL_ICON_ID;
    public static final String Q_COL_UPDATED_ON = TABLE_NAME + "." + COL_UPDATED_ON;

    /**
     * This is an aggregate, so the query must group rows per exhibitor, e.g. by exhibitors._id;
     * otherwise all exhibitors collapse into one row. Each booth gives building, ' - ', booth. A
     * null building makes building || ' - ' null, and ifnull turns it into ''. A booth 101 in Hall
     * A and a booth 202 with no building give 'Hall A - 101, 202'.
     */
    public static final String V_COL_BUILDING_BOOTH =
            "group_concat(ifnull(" + BoothsTable.Q_COL_BUILDING_NAME + " || ' - ', '') || " +
                    BoothsTable.Q_COL_BOOTH_NAME + ", ', ')";
    public static final String A_COL_BOOTH = "booth";

    public static final String A_COL_SPONSORSHIP_NAME = "sponsorship_name";

    /**
     * sponsorship_id, both flags, icon_id and updated_on are required and have no defaults; only
     * content may be null.
     */
    public static String getCreateSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("CREATE TABLE ");
        sql.append(TABLE_NAME);
        sql.append("(");
        sql.append(COL_ID);
        sql.append(" INTEGER PRIMARY KEY AUTOINCREMENT, ");
        sql.append(COL_CONFERENCE_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_NAME);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_SPONSORSHIP_ID);
        sql.append(" INTEGER NOT NULL, ");
        sql.append(COL_SPONSOR);
        sql.append(" boolean NOT NULL, ");
        sql.append(COL_EXHIBITOR);
        sql.append(" boolean NOT NULL, ");
        sql.append(COL_CONTENT);
        sql.append(" TEXT, ");
        sql.append(COL_ICON_ID);
        sql.append(" TEXT NOT NULL, ");
        sql.append(COL_UPDATED_ON);
        sql.append(" TEXT NOT NULL");
        sql.append(");");

        return sql.toString();
    }

    /**
     * Returns table joins for all exhibitors.
     */
    public static String getExhibitorsTables(long userId) {
        // Booths and sponsorships are outer joined, so exhibitors without either stay, and each
        // booth adds a row for V_COL_BUILDING_BOOTH to fold back together under grouping. The role
        // join keeps every exhibitor because all its conditions sit in ON: the user id, and a
        // sync_state that is null or not 'SYNC_DELETE'. A non-match just leaves the alias columns
        // null.
        StringBuilder from = new StringBuilder();

        from.append(ExhibitorsTable.TABLE_NAME);
        from.append(" LEFT OUTER JOIN ");
        from.append(BoothsTable.TABLE_NAME);
        from.append(" ON ");
        from.append(BoothsTable.Q_COL_EXHIBITOR_ID);
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append("sponsorships");
        from.append(" ON ");
        from.append("sponsorships._id");
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_SPONSORSHIP_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append("role_targets");
        from.append(" AS ");
        from.append("my_exhibitors_role_targets");
        from.append(" ON ");
        from.append("my_exhibitors_role_targets.target_id");
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_ID);
        from.append(" AND ");
        from.append("my_exhibitors_role_targets.role_type_id");
        from.append(" = ");
        // my exhibitor role type
        from.append(Role.MY_EXHIBITORS_ROLE);
        from.append(" AND ");
        from.append("my_exhibitors_role_targets.role_owner_id");
        from.append(" = ");
        from.append(userId);
        // The parentheses confine the OR to the sync-state test. Without them, any target not
        // marked 'SYNC_DELETE' would match every exhibitor.
        from.append(" AND (");
        from.append("my_exhibitors_role_targets.sync_state");
        from.append(" IS NULL OR ");
        from.append("my_exhibitors_role_targets.sync_state");
        from.append(" != '");
        from.append("SYNC_DELETE");
        from.append("')");

        return from.toString();
    }

    /**
     * Returns table joins for single exhibitor.
     */
    public static String getExhibitorTables(long userId) {
        // Adds outer joins to addresses and phones through their link tables, on top of the
        // getExhibitorsTables joins. Each match multiplies rows: an exhibitor with 2 booths, 1
        // address and 3 phones yields 2 × 1 × 3 = 6 rows. An exhibitor with none of them still
        // yields 1.
        StringBuilder from = new StringBuilder();

        from.append(ExhibitorsTable.TABLE_NAME);
        from.append(" LEFT OUTER JOIN ");
        from.append(BoothsTable.TABLE_NAME);
        from.append(" ON ");
        from.append(BoothsTable.Q_COL_EXHIBITOR_ID);
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append("sponsorships");
        from.append(" ON ");
        from.append("sponsorships._id");
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_SPONSORSHIP_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append(ExhibitorsAddressesTable.TABLE_NAME);
        from.append(" ON ");
        from.append(ExhibitorsTable.Q_COL_ID);
        from.append(" = ");
        from.append(ExhibitorsAddressesTable.Q_COL_EXHIBITOR_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append(AddressesTable.TABLE_NAME);
        from.append(" ON ");
        from.append(AddressesTable.Q_COL_ID);
        from.append(" = ");
        from.append(ExhibitorsAddressesTable.Q_COL_ADDRESS_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append(ExhibitorsPhonesTable.TABLE_NAME);
        from.append(" ON ");
        from.append(ExhibitorsTable.Q_COL_ID);
        from.append(" = ");
        from.append(ExhibitorsPhonesTable.Q_COL_EXHIBITOR_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append("phones");
        from.append(" ON ");
        from.append("phones._id");
        from.append(" = ");
        from.append(ExhibitorsPhonesTable.Q_COL_PHONE_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append("role_targets");
        from.append(" AS ");
        from.append("my_exhibitors_role_targets");
        from.append(" ON ");
        from.append("my_exhibitors_role_targets.target_id");
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_ID);
        from.append(" AND ");
        from.append("my_exhibitors_role_targets.role_type_id");
        from.append(" = ");
        // my exhibitor role type
        from.append(Role.MY_EXHIBITORS_ROLE);
        from.append(" AND ");
        from.append("my_exhibitors_role_targets.role_owner_id");
        from.append(" = ");
        from.append(userId);
        from.append(" AND (");
        from.append("my_exhibitors_role_targets.sync_state");
        from.append(" IS NULL OR ");
        from.append("my_exhibitors_role_targets.sync_state");
        from.append(" != '");
        from.append("SYNC_DELETE");
        from.append("')");

        return from.toString();
    }

    /**
     * Returns a table/join for querying for a list of all exhibitors for which this device user has a my exhibitor target.
     */
    public static String getMyExhibitorsTables(long userId) {
        // Differs from getExhibitorsTables only in the plain JOIN to role_targets. An exhibitor
        // therefore appears only when userId owns a my-exhibitor target for it that is not marked
        // 'SYNC_DELETE'; with no such targets the result is empty.
        StringBuilder from = new StringBuilder();

        from.append(ExhibitorsTable.TABLE_NAME);
        from.append(" LEFT OUTER JOIN ");
        from.append(BoothsTable.TABLE_NAME);
        from.append(" ON ");
        from.append(BoothsTable.Q_COL_EXHIBITOR_ID);
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_ID);
        from.append(" LEFT OUTER JOIN ");
        from.append("sponsorships");
        from.append(" ON ");
        from.append("sponsorships._id");
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_SPONSORSHIP_ID);
        from.append(" JOIN ");
        from.append("role_targets");
        from.append(" AS ");
        from.append("my_exhibitors_role_targets");
        from.append(" ON ");
        from.append("my_exhibitors_role_targets.target_id");
        from.append(" = ");
        from.append(ExhibitorsTable.Q_COL_ID);
        from.append(" AND ");
        from.append("my_exhibitors_role_targets.role_type_id");
        from.append(" = ");
        // my exhibitor role type
        from.append(Role.MY_EXHIBITORS_ROLE);
        from.append(" AND ");
        from.append("my_exhibitors_role_targets.role_owner_id");
        from.append(" = ");
        from.append(userId);
        from.append(" AND (");
        from.append("my_exhibitors_role_targets.sync_state");
        from.append(" IS NULL OR ");
        from.append("my_exhibitors_role_targets.sync_state");
        from.append(" != '");
        from.append("SYNC_DELETE");
        from.append("')");

        return from.toString();
    }

    /**
     * Removes every row but keeps the table. getDropSql below removes the table itself and,
     * through IF EXISTS, raises no error when it is already gone.
     */
    public static String getDeleteSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("DELETE FROM ");
        sql.append(TABLE_NAME);

        return sql.toString();
    }

    public static String getDropSql() {
        StringBuilder sql = new StringBuilder();

        sql.append("DROP TABLE IF EXISTS ");
        sql.append(TABLE_NAME);

        return sql.toString();
    }
}
