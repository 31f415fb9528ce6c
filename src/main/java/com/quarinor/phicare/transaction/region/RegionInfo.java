package com.quarinor.phicare.transaction.region;

/**
 * One region of a division level: its shown name, its code (GB/T 2260 for China's regions) and,
 * when it is divided further, the division type of its sub-regions.
 */
public class RegionInfo {

    /** The name shown in the region lists, in the language of the current locale. */
    public final String name;

    public final String code;

    private final String subRegionType;

    public RegionInfo(String name, String code, String subRegionType) {
        this.name = name;
        this.code = code;
        this.subRegionType = subRegionType;
    }

    /**
     * The division type of this region's sub-regions, or null when it is not divided further.
     */
    public String getSubRegionType() {
        return subRegionType;
    }

    public boolean hasSubRegions() {
        return subRegionType != null;
    }

    @Override
    public String toString() {
        return name + "(" + code + ")";
    }
}
