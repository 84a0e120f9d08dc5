/*
 * A node in a two-level tree of diagnostics entries, stored by ORMLite in the diagnostics_item
 * table and passed between Android components as a Parcel. Children, PIDs and attributes are lazy
 * foreign collections that ORMLite fills for loaded rows. The add and remove methods update both
 * the collection and the back-link on the other object. Parceling copies only scalar fields plus
 * the ids of the category and module, in one fixed order shared by writeToParcel and the Parcel
 * constructor, so tree links, collections and upgrade info do not survive it.
 */
package com.belralix.uscan.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.belralix.leolibrary.common.LeoDTCLicenseCategory;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent.DesiredDestination;
import com.belralix.uscan.control.interfaces.TwoLevelTree;
import com.belralix.uscan.control.storage.DiagnosticsItemDaoImpl;
import com.belralix.uscan.model.DiagnosticsItemCategory.CategoryDataType;
import com.belralix.uscan.model.DiagnosticsItemCategory.CategoryType;

import java.util.Collection;

@DatabaseTable(tableName = "diagnostics_item", daoClass = DiagnosticsItemDaoImpl.class)
public class DiagnosticsItem implements Parcelable, TwoLevelTree<DiagnosticsItem>
{
    public enum DiagnosticsStatus
    {
        Complete,
        Incomplete,
        NotAvailable,
        Unknown
    }

    @DatabaseField(generatedId = true)
    private int                       id;

    @DatabaseField
    private String                    name;

    /**
     * canBeNull = false means an item must have a category before it is saved. Every constructor
     * supplies at least a placeholder one.
     */
    @DatabaseField(foreign = true, canBeNull = false)
    private DiagnosticsItemCategory   diagnosticsItemCategory;       // category of this item (like an enum)
    
    private int temporaryResourceId;		// Transient field, not persisted.

    @DatabaseField
    private String                    shortDescription;             // Name to be displayed when less info is required

    @DatabaseField
    private String                    friendlyDescription;          // description to be displayed when more info IS required
    
    /**
     * These collections are null on an item built in code until setChildren, setPIDs or
     * setAttributes supplies one. The count, array and add/remove methods dereference them, so
     * they throw NullPointerException before that. For rows loaded through ORMLite, the lazy
     * collections read from the database when iterated.
     */
    @ForeignCollectionField(eager = false)
    private Collection<DiagnosticsItem>       children;

    @ForeignCollectionField(eager = false)
    private Collection<DiagnosticsItemPID>    pids;

    @ForeignCollectionField(eager = false)
    private Collection<DiagnosticsItemAttribute> attributes;

    /**
     * foreignAutoRefresh is off here, so a loaded row fills in only the parent's id. The module
     * below is refreshed with its own fields when the item is read.
     */
    @DatabaseField(foreign = true, canBeNull = true)
    private DiagnosticsItem           parent;

    @DatabaseField(foreign = true, canBeNull = true, foreignAutoRefresh = true)
    private DiagnosticsModule         module;
    
    @DatabaseField
    private int                       severity;
    
    @DatabaseField
    private String					  licenseCategory;

    @DatabaseField
    private DiagnosticsStatus         status;

    @DatabaseField
    private DesiredDestination navigationDestination;

    @DatabaseField(canBeNull = true, foreign = true)
    private DiagnosticsItemUpgradeInfo diagnosticsItemUpgradeInfo;
    
    // Transient field, not persisted.
    private String progressMessage;

    public DiagnosticsItem()
    {
    	// Chains with an empty name, no short description and the Custom destination, using a
    	// placeholder category keyed DI_CAT_KEY_UNKNOWN.
    	this("", new DiagnosticsItemCategory("DI_CAT_KEY_UNKNOWN", -1, CategoryType.Item, CategoryDataType.DiagnosticsItem), null, DesiredDestination.Custom);
    }
    
    public DiagnosticsItem(String name, DiagnosticsItemCategory category, String shortDesc, DesiredDestination navigationDest)
    {
        this.name = name;
        this.shortDescription = shortDesc;
        this.navigationDestination = navigationDest;
        id = -1; // (Autoincrement)
        // Starting status at Unknown and licenseCategory at NA means items built through this
        // constructor can be parceled, because writeToParcel calls toString on status without a
        // null check.
        status = DiagnosticsStatus.Unknown;
        this.diagnosticsItemCategory = category;
        this.temporaryResourceId = 0;
        // Default license category.
        this.licenseCategory = LeoDTCLicenseCategory.NA.toString();
    }
    
    public DiagnosticsItem(String name, String shortDesc, DesiredDestination navigationDest)
    {
    	this(name, new DiagnosticsItemCategory("DI_CAT_KEY_UNKNOWN", -1, CategoryType.Item, CategoryDataType.DiagnosticsItem), shortDesc, navigationDest);
    }
    
    /**
     * Reads in the exact order writeToParcel writes. The category comes back as a new object
     * holding only its id. The module is always rebuilt, even when the writer had none; in that
     * case its id is "", both code indices are Integer.MIN_VALUE and the icon id is 0. children,
     * pids, attributes, parent, upgrade info and progressMessage stay null.
     */
    public DiagnosticsItem(Parcel source)
    {
    	name = source.readString();
    	diagnosticsItemCategory = new DiagnosticsItemCategory(source.readString(), -1);
    	shortDescription = source.readString();
    	friendlyDescription = source.readString();
    	severity = source.readInt();
    	
    	String moduleId = source.readString();
    	this.module = new DiagnosticsModule(moduleId);
    	// Java evaluates arguments left to right, so the first readInt is the read-codes index and
    	// the second is the erase-codes index, matching the write order.
    	this.module.setVehicleCodeIndices(source.readInt(), source.readInt());
    	this.module.setIconResourceId(source.readInt());    	
    	
    	licenseCategory = source.readString();
    	
    	// This constructor does not chain, so status has no Unknown default here. An empty string
    	// leaves it null.
    	String statusString = source.readString();
    	if (statusString.length() > 0) {
    		status = DiagnosticsStatus.valueOf(statusString);
    	}
    	
    	// The destination has no empty-string guard, so valueOf throws IllegalArgumentException
    	// for text that is not a constant name.
    	navigationDestination = DesiredDestination.valueOf(source.readString());
    	id = source.readInt();
    	temporaryResourceId = 0;
    }
    
    @Override
	public int describeContents() {
		return 0;
	}
    
    /**
     * The category, status and navigationDestination are dereferenced, so all three must be
     * non-null. A null module is written as sentinel values that the reader turns back into a bare
     * module.
     */
    @Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.name);
		dest.writeString(this.diagnosticsItemCategory.getId());
		dest.writeString(this.shortDescription);
		dest.writeString(this.friendlyDescription);
		dest.writeInt(this.severity);
		if (this.module == null)
		{
			dest.writeString("");
			dest.writeInt(Integer.MIN_VALUE);
			dest.writeInt(Integer.MIN_VALUE);
			dest.writeInt(0);
		} else {
			dest.writeString(this.module.getId());
			dest.writeInt(this.module.getReadCodesIndex());
			dest.writeInt(this.module.getEraseCodesIndex());
			dest.writeInt(this.module.getIconResourceId());
		}
		dest.writeString(this.licenseCategory);
		dest.writeString(this.status.toString());
		dest.writeString(navigationDestination.toString());
		dest.writeInt(this.id);
	}
    
    // Required method. Used to generate parcelable instances from a receiver.
  	public static final Parcelable.Creator<DiagnosticsItem> CREATOR
  		= new Parcelable.Creator<DiagnosticsItem>() {
  			@Override
  			public DiagnosticsItem createFromParcel(Parcel source) {
  				return new DiagnosticsItem(source);
  			}
  			
  			@Override
  			public DiagnosticsItem[] newArray(int size) {
  				return new DiagnosticsItem[size];
  			}
  		};
    
    public void setId(int id) {
    	this.id = id;
    }
    
    @Override
    public int getId()
    {
        return id;
    }

    /**
     * Counts only what the children collection holds. For an ORMLite lazy collection, size()
     * iterates the stored rows.
     */
    @Override
    public int getChildCount() {
    	return children.size();
    }
    
    @Override
    public DiagnosticsItem getNode()
    {
        return this;
    }    
    
    @Override
    public DiagnosticsItem getParent()
    {
        return parent;
    }
    
    public void setParent(DiagnosticsItem value) {
    	parent = value;
    }

    @Override
    public DiagnosticsItem[] getChildArray()
    {
        // Copies the children into a new array sized to the collection, so changing the array does
        // not change the tree.
        return children.toArray(new DiagnosticsItem[children.size()]);
    }    
    
    public Collection<DiagnosticsItem> getChildren()
    {
        return children;
    }
    
    public void setChildren(Collection<DiagnosticsItem> value) {
    	children = value;
    }
        
    /**
     * Keeps both sides of the link in step: the child joins this collection and its parent points
     * here. The child is not removed from a previous parent's collection.
     */
    public void addChild(DiagnosticsItem value) {
    	children.add(value);
    	value.setParent(this);
    }
    
    /**
     * The result of remove is not checked, so the child's parent is cleared even if the child was
     * not in this collection.
     */
    public void removeChild(DiagnosticsItem value) {
    	children.remove(value);
    	value.setParent(null);
    }
    
    public String getLicenseCategory() {
    	return licenseCategory;
    }
    
    public void setLicenseCategory(String value) {
    	licenseCategory = value;
    }

    public void setUpgradeInfo(DiagnosticsItemUpgradeInfo info)
    {
        diagnosticsItemUpgradeInfo = info;
    }

    public DiagnosticsItemUpgradeInfo getUpgradeInfo()
    {
        return diagnosticsItemUpgradeInfo;
    }

    public Collection<DiagnosticsItemPID> getPIDs()
    {
        return pids;
    }

    public void setPIDs(Collection<DiagnosticsItemPID> value) {
    	pids = value;
    }
    
    /**
     * Uses the same two-sided update as addChild, and removePID sets the PID's owner back to null.
     * Attributes follow the same pattern below.
     */
    public void addPID(DiagnosticsItemPID pid)
    {
        pids.add(pid);
        pid.setDiagnosticsItem(this);
    }

    public void removePID(DiagnosticsItemPID pid)
    {
        pids.remove(pid);
        pid.setDiagnosticsItem(null);
    }

    
    public Collection<DiagnosticsItemAttribute> getAttributes()
    {
        return attributes;
    }

    public void setAttributes(Collection<DiagnosticsItemAttribute> value) {
    	attributes = value;
    }
    
    public void addAttribute(DiagnosticsItemAttribute attr)
    {
        attributes.add(attr);
        attr.setDiagnosticsItem(this);
    }

    public void removeAttribute(DiagnosticsItemAttribute attr)
    {
        attributes.remove(attr);
        attr.setDiagnosticsItem(null);
    }

    public void setStatus(DiagnosticsStatus value)
    {
        status = value;
    }

    public DiagnosticsStatus getStatus()
    {
        return status;
    }

    public void setModule(DiagnosticsModule module)
    {
        this.module = module;
    }

    public DiagnosticsModule getModule()
    {
        return module;
    }
    
    public void setName(String value)
    {
        name = value;
    }
    
    public String getName()
    {
    	return name;
    }
    
    public void setShortDescription(String value)
    {
        shortDescription = value;
    }
        
    public void setFriendlyDescription(String value)
    {
    	friendlyDescription = value;
    }    
    
    public void setSeverity(int value)
    {
        severity = value;
    }
    
    public String getShortDescription()
    {
        return shortDescription;
    }

    public String getFriendlyDescription()
    {
        return friendlyDescription;
    }
    
    public int getSeverity()
    {
        return severity;
    }

    public DesiredDestination getNavigationDestination()
    {
        return navigationDestination;
    }

    public void setNavigationDestination(DesiredDestination value)
    {
        navigationDestination = value;
    }

    public void setDiagnosticsItemCategory(DiagnosticsItemCategory category)
    {
        diagnosticsItemCategory = category;
    }

    public DiagnosticsItemCategory getDiagnosticsItemCategory()
    {
        return diagnosticsItemCategory;
    }
    
    public void setTemporaryResourceId(int value)
    {
        temporaryResourceId = value;
    }
    
    public int getTemporaryResourceId()
    {
        return temporaryResourceId;
    }

    public void setProgressMessage(String value)
    {
        progressMessage = value;
    }

    public String getProgressMessage()
    {
    	return progressMessage;
    }
}
