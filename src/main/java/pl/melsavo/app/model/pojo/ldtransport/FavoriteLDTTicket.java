/*
 * Stores a saved trip choice made of an LDTProvider, a start, an end and an optional via
 * LDTLocation, and an LDTConnection. getPrefix builds from their ids a string that identifies that
 * combination.
 */
package pl.melsavo.app.model.pojo.ldtransport;

import java.io.Serializable;

public class FavoriteLDTTicket implements Serializable {
    
    LDTProvider mProvider;
    LDTLocation mStartLocation;
    LDTLocation mEndLocation;
    LDTLocation mViaLocation;
    LDTConnection mConnection = null;

    public FavoriteLDTTicket() {
    }
    
    public LDTConnection getConnection() {
        return mConnection;
    }
    
    public LDTLocation getEndLocation() {
        return mEndLocation;
    }
    
    /**
     * Joins the provider, start, end, via and connection ids with underscores, putting 0 in the
     * via position when no via location is set; for example provider 3, start 10, end 20, no via
     * and connection 7 give "3_10_20_0_7". Provider, start, end and connection must be set,
     * because each one is dereferenced.
     */
    public String getPrefix() {
        if(getViaLocation() == null) {
            return getProvider().getId()+"_"+getStartLocation().getId()+"_"+getEndLocation().getId()+"_0_"+getConnection().getId();
        }
        
        return getProvider().getId()+"_"+getStartLocation().getId()+"_"+getEndLocation().getId()+"_"+getViaLocation().getId()+"_"+getConnection().getId();
        
    }
    
    public LDTProvider getProvider() {
        return mProvider;
    }
    
    public LDTLocation getStartLocation() {
        return mStartLocation;
    }
    
    public LDTLocation getViaLocation() {
        return mViaLocation;
    }
    
    public void setConnection(LDTConnection connection) {
        this.mConnection = connection;
    }
    
    public void setEndLocation(LDTLocation location) {
        this.mEndLocation = location;
    }
    
    public void setProvider(LDTProvider provider) {
        this.mProvider = provider;
    }
    
    public void setStartLocation(LDTLocation location) {
        this.mStartLocation = location;
    }
    
    public void setViaLocation(LDTLocation location) {
        this.mViaLocation = location;
    }

    /**
     * Any argument may be null here, but getPrefix then needs every one except viaLocation to be
     * non-null.
     */
    public FavoriteLDTTicket( LDTProvider provider, LDTLocation startLocation, LDTLocation endLocation, LDTLocation viaLocation, LDTConnection connection ) {
        this.mProvider = provider;
        this.mStartLocation = startLocation;
        this.mEndLocation = endLocation;
        this.mViaLocation = viaLocation;
        this.mConnection = connection;
    }
}
