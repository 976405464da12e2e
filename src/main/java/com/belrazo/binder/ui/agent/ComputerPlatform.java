package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.ClientDevice;

/**
 * Sorts a device's OS type code into the Windows or Mac icon group. A null device matches neither,
 * and codes in neither set fall through to the adapter's cloud icon.
 */
public class ComputerPlatform {
    public static boolean isWindows(ClientDevice computer) {
        if (computer == null) {
            return false;
        }

        // OS type codes that are shown as Windows
        int os_type = computer.getOsType();
        return (os_type == 20)
                || (os_type == 30)
                || (os_type == 10)
                || (os_type == 0);
    }

    public static boolean isMac(ClientDevice computer) {
        if (computer == null) {
            return false;
        }

        return computer.getOsType() == 100;
    }
}
