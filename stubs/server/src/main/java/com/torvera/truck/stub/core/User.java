/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * User: one account, written as JSON by GET /api/v2/user/info. The public fields are the keys
 * the app's BaseUser / DriverUser / EnployerUser read (plain Gson: field name = JSON key; null
 * fields are left out). Fields marked transient stay on the server.
 */
package com.torvera.truck.stub.core;

public class User {
    public static final int TYPE_SHIPPER = 1; // 货主 (EnployerUser)
    public static final int TYPE_DRIVER = 2;  // 司机 (DriverUser)

    // BaseUser
    public long id;
    public String mobile;
    public int type;
    public String name;
    /** Never null: the app calls getPicture().getSurl() unguarded. Empty URLs until an avatar is set. */
    public Picture picture = new Picture("", "", 1);
    public int audited;      // 1 or 3 may publish (EnployerHomeFragment)
    public int audit_state;  // 0 none, 1 submitted, 2 passed (login sends 1|2 straight to MainActivity)
    public int group_state;  // 1 = company papers under review

    // EnployerUser (shipper)
    public String company;
    public String id_card_number;
    public Picture id_card_front;
    public Picture id_card_back;
    /** The company papers sent with the shipper's profile (AuthApi); the app reads none back. */
    public transient java.util.List<Picture> company_papers;

    // DriverUser (driver's and vehicle licences)
    public String driver_number;
    public String driver_type;
    public String driver_limit;   // "yyyyMMdd"
    public Picture driver_first;
    public Picture driver_second;
    public String driving_ower;   // sic, as in the app
    public String driving_type;
    public String driving_model;
    public String driving_number;
    public String driving_limit;
    public String driving_load;
    public Picture driving_first;
    public Picture driving_second;
    public Picture image_car;

    // Set by audit/face: the new avatar while it is under review; face_state 1 = submitted.
    public Picture face;
    public int face_state;

    // Set by the app through set/pushid and update/loc; 0 = no position yet.
    public String pushid;
    public double loc_lat;
    public double loc_lng;

    /** The session token; kept off the wire. */
    public transient String token;
}
