package com.almefen.bluloc.sdk.model;

import com.almefen.bluloc.sdk.utils.CommonUtils;

import java.io.Serializable;
import java.util.Map;

import lombok.Data;

/**
 * All user-visible models of data implementing this class
 * this class give the user basic info (like the href of the resource)
 */
@Data
public abstract class AbstractDataModel implements Serializable {


    /**
     * This field contains the href - the uri - of this data model.
     * this field is given to the user as an identifier of this element
     */
    protected String href;

    /**
     *  return href to this item
     * @return the referring href
     */
    public String getHref() {
        return href;
    }

    /**
     * Fixed per subclass through the constructor, e.g. 1005 for FEBluloc and 1002 for
     * FEDeviceAction.
     */
    protected long typeId;

    /**
     * generic type id different from server-side type id
     * @return type id
     */
    public long getTypeId(){
        return this.typeId;
    }

    protected long createdAt;
    /**
     * return the creation date of this element
     * @return createdAt
     */
    public long getCreatedAt() {
        return createdAt;
    }

    /**
     *  returns the last modification date of this element
     * @return lastModification
     */
    public long getLastModification() {
        return lastModification;
    }

    protected long lastModification;

    /**
     * class that represents the state of an {@link AbstractDataModel}
     */
    public enum ItemStatus {

        UNKNOWN(-1),
        /**
         * status representing that this item is active
         */
        ACTIVE(0),
        /**
         * status representing that this item is already deleted on server side, just show it to indicate that it was deleted
         */
        DELETED(1),
        /**
         * status representing that ths item is not yet approved and need manual action from a campaign manager
         */
        TOBEAPPROVED(2),
        /**
         * status representing that this items is inactive - may be reactivated
         */
        INACTIVE(3);

        private int value;

        /**
         * These numbers are what itemState stores, so changing one changes how every stored state
         * is read.
         */
        ItemStatus(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        @Override
        public String toString() {
            // Gives the number, e.g. "2" for TOBEAPPROVED, not the constant name, so valueOf()
            // cannot read it back; use getEnum(Integer.parseInt(...)).
            return String.valueOf(getValue());
        }

        /**
         * return the enum out of the use of its value
         * @param value the value of the enum
         * @return proper enum for the given value
         */
        public static ItemStatus getEnum(int value){
            for (ItemStatus v : values()) {
                if(v.getValue() == value){
                    return v;
                }
            }
            // Any value outside -1 to 3 ends here, and getState() passes the exception on.
            throw new IllegalArgumentException();
        }

    }

    /**
     * The state of this {@link AbstractDataModel} in the internal integer representation
     */
    protected int itemState =   ItemStatus.UNKNOWN.getValue();

    /**
     * the hrefs of the resources this object is related to, keyed by href type
     */
    protected Map<String, String[]> linkedHrefs;

    /**
     * Only typeId is set here; itemState starts as UNKNOWN (-1) and href, timestamps and
     * linkedHrefs keep their defaults.
     */
    public AbstractDataModel(int typeId){
        this.typeId = typeId;
    }


    /**
     * return the current {@link ItemStatus} of this object
     * @return the corresponding {@link ItemStatus}
     */
    public ItemStatus getState() {
        return ItemStatus.getEnum(itemState);
    }

    public long getId() {
        // The id is derived from href, so it depends on href having been set.
        return CommonUtils.getIdOfHref(href);
    }

    public abstract String getModelName();
    /**
     * return the state of this object in the internal integer representation
     *
     * @return the item state
     */
    public int getItemState() {
        return itemState;
    }
}
