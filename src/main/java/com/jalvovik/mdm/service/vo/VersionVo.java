package com.jalvovik.mdm.service.vo;

/**
 * VO class for all version information. 
 */
public class VersionVo implements ValueObject, Comparable<VersionVo> {

    public static final String MAJOR_PROPERTY = "major";
    public static final String MINOR_PROPERTY = "minor";
    public static final String MAINTENANCE_PROPERTY = "maintenance";
    public static final String CUSTOM_PROPERTY = "custom";
    
    private int major;
    private int minor;
    private int maintenance;
    private int custom;
    
    /**
     * @param major
     * @param minor
     * @param maintenance
     * @param custom
     */
    public VersionVo(int major, int minor, int maintenance, int custom) {
        super();
        this.major = major;
        this.minor = minor;
        this.maintenance = maintenance;
        this.custom = custom;
    }
    
    /**
     * set values to 0
     */
    public VersionVo() {
        super();
        this.major = 0;
        this.minor = 0;
        this.maintenance = 0;
        this.custom = 0;
    }
    
    /**
     * @return the major
     */
    public int getMajor() {
        return major;
    }
    /**
     * @param major the major to set
     */
    public void setMajor(int major) {
        this.major = major;
    }
    /**
     * @return the minor
     */
    public int getMinor() {
        return minor;
    }
    /**
     * @param minor the minor to set
     */
    public void setMinor(int minor) {
        this.minor = minor;
    }
    /**
     * @return the maintenance
     */
    public int getMaintenance() {
        return maintenance;
    }
    /**
     * @param maintenance the maintenance to set
     */
    public void setMaintenance(int maintenance) {
        this.maintenance = maintenance;
    }
    /**
     * @return the custom
     */
    public int getCustom() {
        return custom;
    }
    /**
     * @param custom the custom to set
     */
    public void setCustom(int custom) {
        this.custom = custom;
    }
    
    /**
     * Compare this version against another version, part by part from major to custom.
     * A null reference is less than any version.
     * @param another The other reference. May be null.
     * @return -1 iff this < another, 0 iff this == another, +1 iff this > another
     */
    @Override
    public int compareTo(VersionVo another) {

        // A null argument ranks below any version, so this returns 1 rather than throwing.
        if (null == another) {
            //this is greater than anotherVO
            return 1;
        }

        // Both arrays always hold exactly four parts, so the zero-padding branches below are never
        // taken.
        String[] thisVersion = { Integer.toString(this.major),
                                 Integer.toString(this.minor),
                                 Integer.toString(this.maintenance),
                                 Integer.toString(this.custom) };
        String[] anotherVersion = { Integer.toString(another.getMajor()),
                                    Integer.toString(another.getMinor()),
                                    Integer.toString(another.getMaintenance()),
                                    Integer.toString(another.getCustom()) };
        int thisLength = thisVersion.length, anotherLength = anotherVersion.length;
        int max = Math.max(thisLength, anotherLength);
        for (int i = 0; i < max; i++) {
            int thisVal, anotherVal;
            if (i < thisLength) {
                thisVal = Integer.parseInt(thisVersion[i]);
            } else {
                thisVal = 0;
            }
            if (i < anotherLength) {
                anotherVal = Integer.parseInt(anotherVersion[i]);
            } else {
                anotherVal = 0;
            }
            
            // Only -1, 0 or 1 is returned, never a magnitude.
            if (thisVal < anotherVal) { 
                return -1;
            }
            if (thisVal > anotherVal) { 
                return 1;
            }
        }
        
        return 0;
    }
    
    /**
     * Coherent equals method
     * @param another The other reference
     * @return true iff this and another refer to the "same" values
     */
    @Override
    public boolean equals(Object another) {
        
        if (this == another) {
            return true;
        }
        
        if (null == another) {
            return false;
        }
        
        // Exact class match, so a subclass instance never equals a plain VersionVo.
        if (this.getClass() != another.getClass()) {
            return false;
        }

        // Equality follows compareTo, keeping equals consistent with ordering.
        return (0 == this.compareTo((VersionVo)another));
    }
    
    @Override
    public int hashCode() {
        int result = major;
        result = 31 * result + minor;
        result = 31 * result + maintenance;
        result = 31 * result + custom;
        return result;
    }
    
    @Override
    public String toString() {
        return Integer.toString(major) + "." +
               Integer.toString(minor) + "." +
               Integer.toString(maintenance) + "." +
               Integer.toString(custom);
    }
}
