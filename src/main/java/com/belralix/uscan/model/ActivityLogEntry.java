/*
 * A persisted record of one step in the activity log, tied to a process, a vehicle and a
 * diagnostics item, that can also be passed between Android components as a Parcel. ORMLite stores
 * the annotated fields in the activity_log_entry table through its custom DAO. writeToParcel and
 * the Parcel constructor copy only some of the fields, in one fixed order. The two must stay in
 * step: a field added to one must be added at the same position in the other.
 */
package com.belralix.uscan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.uscan.control.storage.ActivityLogEntryDaoImpl;

import java.util.Date;

@DatabaseTable(tableName = "activity_log_entry", daoClass = ActivityLogEntryDaoImpl.class)
public class ActivityLogEntry implements Parcelable
{
    public enum LogEntryResultState
    {
        NotComplete,
        Scanning,
        Incomplete,
        Complete,
        Passed,
        Failed,
        Error
    }

    public enum DrawableType
    {
        Animation,
        Icon
    }

    /**
     * Stays 0 until ORMLite assigns a value when the row is inserted. It is also carried through
     * the Parcel so the receiver can identify the stored row.
     */
    @DatabaseField(generatedId = true)
    private int     id;

    @DatabaseField
    private boolean isNavigatable;

    @DatabaseField
    private boolean hasSRSLicensedCodesInResults;

    // ABS
    @DatabaseField
    private boolean hasABSLicensedCodesInResults;

    @DatabaseField
    private boolean hasManufacturerLicensedCodesInResults;

    @DatabaseField
    private Date             startDate;

    @DatabaseField
    private Date             endDate;

    @DatabaseField
    private String           drawableResourceName;

    @DatabaseField
    private DrawableType     drawableType;

    // Not persisted.
    private String           scanDisplayString;

    @DatabaseField
    private String           description;

    // State of the result (incomplete, pass, fail, etc).
    @DatabaseField
    private LogEntryResultState logEntryResultState;

    /**
     * These three foreign columns are created NOT NULL and ORMLite stores only the referenced id
     * here, so an entry needs all three set before it is saved.
     */
    @DatabaseField(foreign = true, canBeNull = false)
    private ActivityLogProcess process;

    @DatabaseField(foreign = true, canBeNull = false)
    private Vehicle          vehicle;

    // The current diagnostics item for which this entry is being maintained.
    @DatabaseField(foreign = true, canBeNull = false)
    private DiagnosticsItem  diagnosticsItem;
    
    public ActivityLogEntry()
    {
    	hasABSLicensedCodesInResults= false;
    	hasManufacturerLicensedCodesInResults = false;
    }
    
    /**
     * Reads values in exactly the order writeToParcel wrote them, starting with the process id
     * that the chained constructor consumes. Only part of the object comes back. The process is a
     * placeholder holding just its id, and the vehicle holds just its id. diagnosticsItem,
     * isNavigatable and the SRS flag keep their defaults: null, false and false.
     */
    public ActivityLogEntry(Parcel parcel)
    {
        this(parcel.readString());

        // valueOf throws IllegalArgumentException for text that is not a constant name, so both
        // ends must share the same enum constants.
        logEntryResultState = LogEntryResultState.valueOf(parcel.readString());
        drawableType = DrawableType.valueOf(parcel.readString());
        description = parcel.readString();
        scanDisplayString = parcel.readString();
        drawableResourceName = parcel.readString();
        
        startDate = new Date(parcel.readLong());
        // -1 is the marker writeToParcel uses for a null end date. Any other value, including 0,
        // becomes a Date.
        long endDateTicks = parcel.readLong();
        if (endDateTicks != -1) {
        	endDate = new Date(endDateTicks);
        }      
        // The flags travel as text. Boolean.parseBoolean returns false for anything other than a
        // case-insensitive "true", including null.
        hasABSLicensedCodesInResults = Boolean.parseBoolean(parcel.readString());
        hasManufacturerLicensedCodesInResults  = Boolean.parseBoolean(parcel.readString());
        
        vehicle = new Vehicle();
        vehicle.setId(parcel.readInt());
        id = parcel.readInt();        
    }
    
    /**
     * Gives the entry a new, unsaved ActivityLogProcess that carries only the given id. The state,
     * dates, vehicle and diagnostics item are left null.
     */
    public ActivityLogEntry(String logProcessId)
    {
        // Placeholder process: no display resource, not navigatable.
        this.process = new ActivityLogProcess(logProcessId, 0, false);
        hasABSLicensedCodesInResults= false;
        hasManufacturerLicensedCodesInResults = false;
    }
        
	public boolean getHasABSLicensedCodesInResults() {
		return hasABSLicensedCodesInResults;
	}

	public void setHasABSLicensedCodesInResults(boolean absLicensedCodesInResults) {
		this.hasABSLicensedCodesInResults = absLicensedCodesInResults;
	}

    public boolean getHasSRSLicensedCodesInResults() {
        return hasSRSLicensedCodesInResults;
    }

    public void setHasSRSLicensedCodesInResults(boolean srsLicensedCodesInResults) {
        this.hasSRSLicensedCodesInResults = srsLicensedCodesInResults;
    }

	public boolean getHasManufacturerLicensedCodesInResults() {
		return hasManufacturerLicensedCodesInResults;
	}

	public void setHasManufacturerLicensedCodesInResults(
			boolean manufacturerLicensedCodesInResults) {
		this.hasManufacturerLicensedCodesInResults = manufacturerLicensedCodesInResults;

	}
    
    public void setId(int id)
    {
        this.id = id;
    }

    public int getId()
    {
        return id;
    }
    
    public void setDrawableResourceName(String value)
    {
        drawableResourceName = value;
    }
    
    public String getDrawableResourceName()
    {
        return drawableResourceName;
    }

    public void setDrawableType(DrawableType value)
    {
        drawableType = value;    	
    }
    
    public DrawableType getDrawableType()
    {
        return drawableType;
    }

    public void setScanDisplayString(String scanDisplayString)
    {
        this.scanDisplayString = scanDisplayString;
    }

    public String getScanDisplayString()
    {
        return scanDisplayString;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getDescription()
    {
        return description;
    }

    public void setLogEntryResultState(LogEntryResultState state)
    {
        logEntryResultState = state;
    }

    public LogEntryResultState getLogEntryResultState()
    {
        return logEntryResultState;
    }

    public void setProcess(ActivityLogProcess p)
    {
        process = p;
    }

    public ActivityLogProcess getProcess()
    {
        return process;
    }

    public void setStartDate(Date date)
    {
        startDate = date;
    }

    public Date getStartDate()
    {
        return startDate;
    }

    public void setEndDate(Date date)
    {
        endDate = date;
    }

    public Date getEndDate()
    {
        return endDate;
    }

    public void setVehicle(Vehicle value)
    {
        vehicle = value;        
    }
    
    public Vehicle getVehicle()
    {
        return vehicle;
    }

    public void setDiagnosticsItem(DiagnosticsItem item)
    {
        diagnosticsItem = item;
    }

    public DiagnosticsItem getDiagnosticsItem()
    {
        return diagnosticsItem;
    }

    public boolean getIsNavigatable()
    {
        return isNavigatable;
    }
    
    public void setIsNavigatable(boolean value)
    {
        isNavigatable = value;        
    }

	@Override
	public int describeContents() {
		return 0;
	}
	
	/**
	 * process, logEntryResultState, drawableType, startDate and vehicle are dereferenced without
	 * checks, so each must be non-null before the entry is parceled. The three plain strings may
	 * be null, because writeString accepts null and readString returns it.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(process.getId());
		dest.writeString(logEntryResultState.name());
		dest.writeString(drawableType.name());
		dest.writeString(this.description);
		dest.writeString(scanDisplayString);
		dest.writeString(drawableResourceName);
		dest.writeLong(this.startDate.getTime());		
		
		// -1 marks a missing end date.
		if (this.endDate != null) {
			dest.writeLong(this.endDate.getTime());			 
		} else {
			dest.writeLong(-1);
		}
		// Written as strings to match the parseBoolean reads in the Parcel constructor.
		dest.writeString(Boolean.toString(hasABSLicensedCodesInResults));
		dest.writeString(Boolean.toString(hasManufacturerLicensedCodesInResults));
		// Only the vehicle id is sent, and the receiver rebuilds a bare Vehicle around it.
		dest.writeInt(vehicle.getId());
		dest.writeInt(id);		
	}
	
	// Required method. Used to generate parcelable instances from a receiver.
	public static final Parcelable.Creator<ActivityLogEntry> CREATOR
		= new Parcelable.Creator<ActivityLogEntry>() {
			@Override
			public ActivityLogEntry createFromParcel(Parcel source) {
				return new ActivityLogEntry(source);
			}
			
			@Override
			public ActivityLogEntry[] newArray(int size) {
				return new ActivityLogEntry[size];
			}
		};
}
