/* Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: it serves no ads. */
package com.google.ads;

public class AdRequest {

    public enum ErrorCode {
    }
}
