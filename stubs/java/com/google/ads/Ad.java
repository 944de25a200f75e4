/* Stand-in for the old AdMob SDK (com.google.ads), which no registry serves: it serves no ads. */
package com.google.ads;

public interface Ad {
}
