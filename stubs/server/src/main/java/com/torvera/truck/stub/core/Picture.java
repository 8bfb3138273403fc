/*
 * Stand-in for the truck-hire app's backend, for runs and tries on this machine.
 * Picture: the app's PictureBean as JSON: {surl (small/list image URL), ourl (original URL),
 * type (the upload type: 1 avatar, 2..8 licence/ID/truck photos, 16 picture, 50 video)}.
 */
package com.torvera.truck.stub.core;

public class Picture {
    public String surl;
    public String ourl;
    public int type;

    public Picture(String surl, String ourl, int type) {
        this.surl = surl;
        this.ourl = ourl;
        this.type = type;
    }
}
