/*
 * Integer role-type codes. Message and MessageToTarget store MESSAGE_TO_ROLE in role_type_id to
 * mark message recipients.
 */
package com.galvotor.core.models;

public class Role {

    public static final int CONFERENCE_ATTENDEES_ROLE = 1;
    public static final int CONTACTS_ROLE = 2;
    public static final int MY_EXHIBITORS_ROLE = 3;
    public static final int SCHEDULE_ROLE = 4;
    public static final int SPEAKERS_ROLE = 5;
    public static final int MESSAGE_TO_ROLE = 6;
    public static final int DISCOVER_ROLE = 7;
    public static final int EXHIBITOR_CONTACTS_ROLE = 8;
}
