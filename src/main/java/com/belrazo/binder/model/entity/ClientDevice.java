package com.belrazo.binder.model.entity;

/**
 * Model for client device entity
 */
public class ClientDevice extends BinderEntry {
    /**
     * Get device name
     * @return the Device Name
     */
    @Override
    public String getName() {
        // Reads the device's own "name" property directly rather than deferring to BinderEntry.
        return super.getStringProperty("name");
    }

    /**
     * get operation system type
     * @return the OS Type
     */
    public int getOsType() {
        // The raw os_type code is returned without mapping.
        return super.getIntProperty("os_type");
    }

    /**
     * The device's activity status
     * @return true if the device is online
     */
    public boolean isOnline() {
        return super.getBooleanProperty("is_online");
    }

    /**
     * Whether the device is protected by passcode
     * @return true if protected by passcode
     */
    public boolean hasPasscode() {
        return super.getBooleanProperty("has_passcode");
    }

    /**
     * @return the Agent ID
     */
    public String getAgentId() {
        return super.getStringProperty("agent_id");
    }
}
