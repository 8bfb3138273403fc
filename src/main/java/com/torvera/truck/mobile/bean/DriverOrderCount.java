/*
 * Holds two int counts, running and signup, each 0 until set, with plain getters and setters.
 */
package com.torvera.truck.mobile.bean;

public class DriverOrderCount {
    private int running;
    private int signup;

    public int getRunning() {
        return running;
    }

    public void setRunning(int running) {
        this.running = running;
    }

    public int getSignup() {
        return signup;
    }

    public void setSignup(int signup) {
        this.signup = signup;
    }
}
