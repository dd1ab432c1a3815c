/* A stand-in for the IAB Open Measurement SDK Partner as the Vpon SDK ships it (com.iab.omid.library.vpon; not served by any registry): no measurement service here, so it only holds the name and version. */
package com.iab.omid.library.vpon.adsession;

public final class Partner {
    private final String name;
    private final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Partner createPartner(String name, String version) { return new Partner(name, version); }

    public String getName() { return name; }

    public String getVersion() { return version; }
}
