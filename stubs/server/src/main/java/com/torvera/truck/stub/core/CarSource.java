/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * CarSource: one published car source, as the app's bean CarSource reads it (plain Gson: field
 * name = JSON key): cartype and addrs as {code, name}, images as Picture {type, ourl, surl}.
 * ismine is the caller's to work out when listing; owner and deleted stay on the server.
 */
package com.torvera.truck.stub.core;

import java.util.ArrayList;
import java.util.List;

public class CarSource {
    /** A car type or an area: its code and name from data/. */
    public static class Named {
        public String code;
        public String name;

        public Named(String code, String name) {
            this.code = code;
            this.name = name;
        }
    }

    public long id;
    public List<Named> addrs = new ArrayList<>();
    public String contact;
    public String mobile;
    public Named cartype;
    public String carmodel;
    public int carnum;
    public String carload;   // tons, for the 01 (dump / freight) types
    public String cardate;   // "yyyy年MM月dd日", for the other types
    public String desc;
    public String timetxt;
    public List<Picture> images = new ArrayList<>();
    public int count;        // calls made to its mobile
    public boolean closed;

    /** The user id of the driver who published it. */
    public transient long owner;
    public transient boolean deleted;
}
