package com.almefen.bluloc.sdk.model;

import com.almefen.bluloc.sdk.model.intern.ActionActivityEnum;
import com.almefen.bluloc.sdk.model.intern.FETypeIds;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

/**
 * this represents a action that can be done on a device
 */
public class FEDeviceAction extends AbstractDataModel {


    /**
     * the {@link ActionActivityEnum} of this action in its integer representation
     */
    private int activity;

    /**
     * The parameters that are part of this action.
     */
    private Map<String,String> parameter;

    /**
     * name of this action
     */
    private String name;

    /**
     * the bluloc this action originates from
     */
    private FEBluloc originatingBluloc;


    public static final String Link_BLULOC_CAMPAIGN_ABSTRACTACTION = "bluloc_campaign_abstract_action";
    public static final String Link_BLULOC_CLIENT_ABSTRACTACTION_TIME = "bluloc_client_abstract_action_time";
    public static final String Link_BLULOC_ABSTRACTACTION = "bluloc_bluloc_abstractaction";


    /**
     * the plain description of this action
     */
    private String plainDescription;

    /**
     * the dwellingTime of this action
     */
    private long dwellingTime;


    /**
     * the capping of this action
     */
    private int capping;

    /**
     * the interval of this action
     */
    private int intervall;

    /**
     * indicator if the action is already confirmed
     * will be false on creation
     */
    private boolean confirmed;

    /**
     * indicator if the action is already triggered
     * will be false on creation
     */
    private boolean triggered;

    /**
     * The three proximity flags start false and take part in equals and hashCode.
     */
    private boolean immediate;

    private boolean near;

    private boolean far;

    /**
     * returns the unique identifier of this action
     * @return the uuid / used to identify this action
     */
    public String getUuid() {
        return uuid;
    }

    /**
     * the uuid of this device action, randomly generated when the action is created
     */
    private String uuid;

    public static final String MODEL_NAME = "bl_bluloc_client_action";

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

    /**
     * creates a new device action object
     * @param parameter - the parameter to send to the caller of this object
     * @param type the type of this object
     * @param name the name to show up in the list of actions
     * @param plainDescription short description for this action
     * @param dwellingTime - the dwelling time of this action
     */
    public FEDeviceAction(Map<String, String> parameter, String type, String name, String plainDescription, long dwellingTime) {
        // Type id 1002 marks a device action.
        super(FETypeIds.DEVICE_ACTION_TYPE_ID);
        this.parameter = parameter;
        this.type = type;
        this.name = name;
        this.plainDescription = plainDescription;
        this.dwellingTime = dwellingTime;
        this.confirmed = false;
        this.triggered = false;
        // Each new action gets a random uuid, so two actions built from the same arguments are
        // never equal.
        createNewUUID();
    }

    /**
     * create new uuid for this device action
     */
    public void createNewUUID() {
        // Changes equals and hashCode, so do not call this while the action sits in a hash set or
        // map key.
        this.uuid = UUID.randomUUID().toString();
    }

    /**
     * the type of this action (can be anything to define if e.g. this is an url, a pdf or a android intent)
     * basically this information should help the using application to decide, what to do with this action
     */
    private String type;

    @Override
    protected boolean canEqual(Object other) {
        // BlDeviceAction does not override this, so it compares by these fields alone and its
        // actionId is ignored.
        return other instanceof FEDeviceAction;
    }

    /**
     * Inherited fields such as href, typeId, timestamps and itemState are not compared.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof FEDeviceAction)) {
            return false;
        }
        FEDeviceAction other = (FEDeviceAction) o;
        if (!other.canEqual(this)) {
            return false;
        }
        // getParameter() turns null into an empty map, so a null and an empty parameter map
        // compare equal.
        if (!Objects.equals(getParameter(), other.getParameter())) {
            return false;
        }
        if (!Objects.equals(getType(), other.getType())) {
            return false;
        }
        if (!Objects.equals(getName(), other.getName())) {
            return false;
        }
        if (!Objects.equals(getPlainDescription(), other.getPlainDescription())) {
            return false;
        }
        if (getDwellingTime() != other.getDwellingTime()
                || getCapping() != other.getCapping()
                || isTriggered() != other.isTriggered()
                || getIntervall() != other.getIntervall()
                || isConfirmed() != other.isConfirmed()
                || isImmediate() != other.isImmediate()
                || isNear() != other.isNear()
                || isFar() != other.isFar()) {
            return false;
        }
        if (!Objects.equals(getActivity(), other.getActivity())) {
            return false;
        }
        if (!Objects.equals(getOriginatingBluloc(), other.getOriginatingBluloc())) {
            return false;
        }
        return Objects.equals(getUuid(), other.getUuid());
    }

    @Override
    public int hashCode() {
        // Must use exactly the fields that equals compares; booleans add 79 for true and 97 for
        // false.
        final int prime = 59;
        int result = 1;
        result = result * prime + Objects.hashCode(getParameter());
        result = result * prime + Objects.hashCode(getType());
        result = result * prime + Objects.hashCode(getName());
        result = result * prime + Objects.hashCode(getPlainDescription());
        long dwelling = getDwellingTime();
        // Folds the long into an int: 5000 gives 5000, and 2^32 + 1 gives 1 ^ (2^32 + 1) = 2^32,
        // which casts to 0.
        result = result * prime + (int) (dwelling >>> 32 ^ dwelling);
        result = result * prime + getCapping();
        result = result * prime + (isTriggered() ? 79 : 97);
        result = result * prime + getIntervall();
        result = result * prime + (isConfirmed() ? 79 : 97);
        result = result * prime + (isImmediate() ? 79 : 97);
        result = result * prime + (isNear() ? 79 : 97);
        result = result * prime + (isFar() ? 79 : 97);
        result = result * prime + Objects.hashCode(getActivity());
        result = result * prime + Objects.hashCode(getOriginatingBluloc());
        result = result * prime + Objects.hashCode(getUuid());
        return result;
    }

    public void setCapping(int capping) {
        this.capping = capping;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }

    public void setDwellingTime(long dwellingTime) {
        this.dwellingTime = dwellingTime;
    }

    public void setFar(boolean far) {
        this.far = far;
    }

    public void setImmediate(boolean immediate) {
        this.immediate = immediate;
    }

    public void setIntervall(int intervall) {
        this.intervall = intervall;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNear(boolean near) {
        this.near = near;
    }

    public void setParameter(Map<String, String> parameter) {
        this.parameter = parameter;
    }

    public void setPlainDescription(String plainDescription) {
        this.plainDescription = plainDescription;
    }

    public void setTriggered(boolean triggered) {
        this.triggered = triggered;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getPlainDescription() {
        return plainDescription;
    }

    public long getDwellingTime() {
        return dwellingTime;
    }

    public int getCapping() {
        return capping;
    }

    public boolean isTriggered() {
        return triggered;
    }

    public int getIntervall() {
        return intervall;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public boolean isImmediate() {
        return immediate;
    }

    public boolean isNear() {
        return near;
    }

    public boolean isFar() {
        return far;
    }

    public ActionActivityEnum getActivity() {
        // activity is used as an index into values(), so each intval must equal its constant's
        // ordinal; an action never given an activity reads 0, the first constant.
        return ActionActivityEnum.values()[activity];
    }

    public void setActivity(ActionActivityEnum actionActivty) {
        this.activity = actionActivty.intval;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("name: ").append(getName());
        sb.append("\naction activity: ").append(getActivity().getActionString());
        sb.append("\n");
        sb.append("type: ").append(getType());
        sb.append("\n");
        sb.append("plainDescription: ").append(getPlainDescription() != null ? getPlainDescription() : "-");
        sb.append("\n");
        // Without an originating bluloc this prints "???/???".
        sb.append("bluloc: ").append(getOriginatingBluloc() != null ? getOriginatingBluloc().getMajor() : "???").append("/").append(getOriginatingBluloc() != null ? getOriginatingBluloc().getMinor() : "???");
        sb.append("\n");
        sb.append("parameters: ");
        String actionParameter = getStringFromActionParameter();
        // An empty result prints "-".
        sb.append(actionParameter.length() > 0 ? "\n" + actionParameter : "-");

        return sb.toString();
    }

    /**
     * set the {@link FEBluloc} corresponding to this action
     * @param bluloc that this action is coming from
     */
    public void setOriginatingBluloc(FEBluloc bluloc) {
        this.originatingBluloc = bluloc;
    }

    /**
     * get the {@link FEBluloc} from this action
     * @return the corresponsing {@link FEBluloc}
     */
    public FEBluloc getOriginatingBluloc() {
        return originatingBluloc;
    }

    //returns the action parameters as string
    public String getStringFromActionParameter() {
        String s = "";
        // An empty map gives "", which toString shows as "-".
        if (getParameter() == null || getParameter().values().size() < 1) {
            return s;
        }
        StringBuffer sb = new StringBuffer();
        Set<String> keys = getParameter().keySet();
        for (String key : keys) {
            // Null or empty keys are skipped; e.g. {"url": "x"} gives " ->url = x" plus a newline,
            // and a null value prints "null".
            if (key == null || key.length() <= 0) {
                continue;
            }
            sb.append(" ->").append(key).append(" = ").append(getParameter().get(key)).append("\n");
        }
        s = sb.toString();
        return s;
    }

    /**
     * returns the {@link Map<String, String> } which is given to the using application
     *
     * @return the action parameter
     */
    public Map<String, String> getParameter() {
        // Lazily creates and stores the map, so this never returns null and has a side effect even
        // inside equals and hashCode.
        if(parameter == null){
            parameter = new HashMap<>();
        }
        return parameter;
    }

    /**
     * create a copy of this object
     * @return a {@link FEDeviceAction} copied from this object
     */
    public FEDeviceAction copy() {
        // The new action shares this parameter map and bluloc by reference; confirmed and
        // triggered stay false, and timestamps, itemState and linkedHrefs are not copied.
        FEDeviceAction result = new FEDeviceAction(getParameter(), getType(), getName(), getPlainDescription(), getDwellingTime());
        result.setHref(getHref());
        result.setOriginatingBluloc(getOriginatingBluloc());
        // Overwrites the fresh uuid, so the copy can equal the original.
        result.setUuid(getUuid());
        result.setActivity(getActivity());
        result.setCapping(getCapping());
        result.setFar(isFar());
        result.setNear(isNear());
        result.setImmediate(isImmediate());
        result.setIntervall(getIntervall());
        return result;
    }
}
